package com.jh.util.callback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jh.paymentcomponentinterface.callback.IPublicClientWebViewCallback;

/**
 * Stand-in for the platform SDK's bridge between a web page and the app: it tells the callback
 * about the page's loading, progress and errors, and offers the dialog shown when leaving a payment
 * page.
 */
public class WebJsBaseFactory {
	private final Context context;
	private IPublicClientWebViewCallback callback;

	public WebJsBaseFactory(Context context) {
		this.context = context;
	}

	public void setCallback(IPublicClientWebViewCallback callback) {
		this.callback = callback;
	}

	public void setWebView(WebView webView) {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				callback.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				if (request.isForMainFrame()) {
					callback.onReceivedError(view, error.getErrorCode(), String.valueOf(error.getDescription()),
							request.getUrl().toString());
				}
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				if (progress == 100) {
					callback.loadProgressFull(view);
				} else if (progress >= 50) {
					callback.loadProgressHalf(view);
				}
			}
		});
		callback.addJavascriptInterfaceExt(webView);
	}

	/** The dialog asking whether to leave an unfinished payment; leaving closes the page. */
	public AlertDialog createBackPaymentDialog(final Context dialogContext) {
		return new AlertDialog.Builder(dialogContext).setMessage("支付尚未完成，确定离开吗？")
				.setNegativeButton("继续支付", null)
				.setPositiveButton("离开", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialogContext instanceof Activity) {
							((Activity) dialogContext).finish();
						}
					}
				}).create();
	}

	/** Tells the page a payment came back; false when the page has to be loaded again. */
	public Boolean notifyView() {
		return Boolean.FALSE;
	}

	public void destory(WebView webView) {
		webView.destroy();
	}
}
