/*
 * The public page: SplashActivity's toolbar and drawer, whose login item lets a guest sign in,
 * around a WebView that shows the charity's page from the server.
 */
package com.dalviria.swcindore;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class WebViewActivity extends SplashActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        ((FrameLayout) findViewById(R.id.act_front_content)).addView(webView);
        webView.loadUrl(Urls.HOME);
    }
}
