/*
 * Full-screen viewer for one picture named by the "bigPic" extra. A value starting with "http" is
 * handed to ImageLoader to fetch and show. Anything else is decoded as a local file. A tap
 * anywhere on the image finishes the screen.
 */
package com.norranex.driver;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.norranex.tools.ImageLoader;

/**
 * The report's photo full size: "bigPic" is a file on the device or an http address. A tap
 * closes it.
 */
public class BigImgUI extends CommonActivity {

	ImageView bigImg;
	String bigPic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.big_img);

		bigImg = (ImageView) findViewById(R.id.big_img);
		bigImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		bigPic = getIntent().getStringExtra("bigPic");
		// A missing or empty extra leaves the view blank.
		if (bigPic != null && bigPic.length() > 0) {
			if (bigPic.startsWith("http")) {
				ImageLoader imageLoader = new ImageLoader(this);
				imageLoader.DisplayImage(bigPic, this, bigImg);
			} else {
				// A path that cannot be decoded yields null and leaves the view empty rather than
				// failing.
				Bitmap bitmap = BitmapFactory.decodeFile(bigPic);
				if (bitmap != null) {
					bigImg.setImageBitmap(bitmap);
				}
			}
		}

		NorraNexApplication.getInstance().addActivity(this);
	}
}
