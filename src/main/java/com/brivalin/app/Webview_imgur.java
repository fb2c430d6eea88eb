/*
 * A single WebView, created in code, is the whole content and loads the imgur home page.
 */
package com.brivalin.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows imgur in a WebView; links stay inside it and back closes the screen.
 */
public class Webview_imgur extends Activity {
	WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		// JavaScript is switched on for the site. The plain WebViewClient keeps link loads in this
		// view instead of handing them to a browser.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl("http://imgur.com");
	}
}
