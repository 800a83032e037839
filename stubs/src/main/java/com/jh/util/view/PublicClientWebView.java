package com.jh.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** Stand-in for the platform SDK's shared web view: a WebView with JavaScript on. */
public class PublicClientWebView extends WebView {
	public PublicClientWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
	}
}
