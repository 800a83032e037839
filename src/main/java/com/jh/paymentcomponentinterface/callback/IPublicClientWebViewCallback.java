/*
 * Callback contract for a public-client web view: the host receives load progress, errors and page
 * completion, and handles actions the page asks for, such as title changes, sharing and adding
 * script interfaces.
 */
package com.jh.paymentcomponentinterface.callback;

import android.webkit.WebView;

public interface IPublicClientWebViewCallback {
    void setModifyInfo(String title, String header);
    void loadProgressHalf(WebView webView);
    void loadProgressFull(WebView webView);
    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
    void onPageFinished(WebView webView, String url);
    void gotoMyOrderHtml();
    void shareGame();
    void notifyJoin(String appName);
    void saveGoldPayData(String url);
    void addJavascriptInterfaceExt(WebView webView);
}
