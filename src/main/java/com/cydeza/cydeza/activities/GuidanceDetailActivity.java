package com.cydeza.cydeza.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cydeza.cydeza.R;

/**
 * Shows the guidance note whose URL comes as the "url" extra; links open in the same view.
 */
public class GuidanceDetailActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guidance_detail);
        WebView webView = (WebView) findViewById(R.id.activity_guidance_detail_webview);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
