/*
 * Callback contract a web-view host implements: it receives page events (progress, errors, finish,
 * URL loading) and carries out page-requested actions such as payment, recharge, sharing and
 * contact, while a few methods return data to the page side.
 */
package com.jh.paymentcomponentinterface.callback;

import android.webkit.WebView;

public interface IWebViewCallback {
	void update();

	void shareGame();

	void notifyJoin(String appName);

	void GoldInfo(String id);

	void gotoRecharge(String info);

	void getGold(String id);

	void cashPay(String id, String num);

	void storeAlipay(String resCode);

	void showGoldWithCount(String count);

	void onReceivedError(WebView webview, int errCode, String descrip, String failingUrl);

	void onPageFinished(WebView webview, String url);

	void startContact(String sourceType, String info);

	void goldPay(String url);

	boolean queryNetStatus();

	void onProgressChanged(WebView webView, int newProgress);

	void addJavascriptInterfaceExt(WebView webview);

	void share(String type, String descrip);

	String getUserId_2();

	/**
	 * Unlike most methods here, this returns a value, so the implementer decides the outcome for
	 * each URL.
	 */
	boolean shouldOverrideUrlLoading(WebView webView, String url);
	void loadApp(String text);
}
