/*
 * Shows a portrait-only screen that loads a remote page into a transparent WebView under a custom
 * header. onCreate builds the view and wires the back button to close the screen. onResume applies
 * the portrait lock again each time the screen returns, and onDestroy hides and releases the
 * WebView.
 */
package com.norranex.driver;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * 关于我们
 * 
 */
public class AboutUs extends CommonActivity{

    private WebView mWebView;

    private Handler mHandler = new Handler();

    /**
     * The view is hidden before destroy releases the WebView, so mWebView must not be used after
     * this point.
     */
    protected void onDestroy() {
        super.onDestroy();
        mWebView.setVisibility(View.GONE);
        mWebView.destroy();
    }

    protected void onResume() {
        // This check runs before super.onResume, so the portrait lock is applied on every return
        // to the screen and not only when it is first created.
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the platform rejects
        // the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about_us);
        
        TextView tvHeaderTitle = (TextView) findViewById(R.id.tvHeaderTitle);
        tvHeaderTitle.setText("关于安途");
        
        mWebView = (WebView) findViewById(R.id.webview);
        // Transparent, so the layout background shows through the page.
        mWebView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        mWebView.loadUrl("http://www.antu.example/index.php/AppConfig/aboutUs");
        
        TextView back_btn = (TextView) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        NorraNexApplication.getInstance().addActivity(this);
    }
}
