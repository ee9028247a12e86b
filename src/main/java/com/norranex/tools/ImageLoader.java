/*
 * Shows a remote picture in an ImageView through AsyncImageLoader, using the view's tag to keep a
 * late load from overwriting a newer request.
 */
package com.norranex.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageLoader {

	private AsyncImageLoader loader;

	public ImageLoader(Context context) {
		loader = new AsyncImageLoader(context);
	}

	/**
	 * Tags the view with the url and shows the picture there, at once when it is cached, else
	 * once AsyncImageLoader has loaded it, and then only if the view's tag still names the url.
	 */
	public void DisplayImage(final String url, final Activity activity,
			final ImageView imageView) {
		// Set before loading, so if the view is reused for another URL in the meantime, the old
		// callback finds a different tag and does nothing.
		imageView.setTag(url);
		Drawable cached = loader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				if (imageUrl.equals(imageView.getTag())) {
					imageView.setImageDrawable(imageDrawable);
				}
			}
		});
		if (cached != null) {
			imageView.setImageDrawable(cached);
		}
	}
}
