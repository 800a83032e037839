/*
 * Shows a web page inside a PublicClientWebView with a title bar, a loading spinner and a retry
 * panel, for ad links, store pages and order lists. The URL to load comes from WebSpUtil, while
 * the intent supplies only the title, so launchers such as startHtmlActivityOnClickAd and
 * gotoMyOrderHtml save it there first. A JS bridge object is built through BrateBex, falling back
 * to WebJsBaseFactory. Its callback drives the loading and failure views, tracks currentUrl and
 * arms a one-shot timer. The back button and the back key follow one rule: payment pages ask the
 * bridge for a confirmation dialog, and other pages step back in history or close.
 */
package com.jh.advertisement.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.advertisement.manager.AdvertiseOperateManager;
import com.jh.advertisement.view.R;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.hardware.HardwareInfo;
import com.jh.common.login.ILoginService;
import com.jh.brateBex.BrateBex;
import com.jh.paymentcomponentinterface.callback.IPublicClientWebViewCallback;
import com.jh.paymentcomponentinterface.model.CusTomTable;
import com.jh.paymentcomponentinterface.model.StorePayData;
import com.jh.util.GsonUtil;
import com.jh.util.callback.WebJsBaseFactory;
import com.jh.util.view.PublicClientWebView;
import com.jh.utils.UrlResolution;
import com.jh.utils.WebSpUtil;
import com.jinhe.publicAdvertisementInterface.bean.AdsSubmitRequestDTO;
import com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class CustomHtmlUrlActivity extends BaseCollectActivity {
	// Titles chosen in startHtmlActivityOnClickAd: adTitle for URLs off the BTP server, storeTitle
	// for one commodity id and storeTitles for several.
	private static final String adTitle = "推广";
	private static final String storeTitle = "商品详情";
	private static final String storeTitles = "商品列表";
	protected PublicClientWebView publicWebView;
	private Context context;
	private Button returnBtn;
	private TextView title;
	private Animation loadAnimation;
	private String currentUrl;
    // Payment page prefixes; currentUrl is compared with both, ignoring case, to decide whether
    // leaving needs a confirmation dialog.
    private String paymentUrl = AddressConfig.getInstance().getAddress("BTPAddress") + "Mobile/Payment";
    private String paymentHYLUrl = AddressConfig.getInstance().getAddress("BTPAddress") + "Mobile/PaymentHYL";
    private LinearLayout loadingLL;
    private LinearLayout loadFail;
    // Holds the ApplicationContext header built in initWebView; headersFor hands it out only for
    // BTP server URLs.
    private HashMap<String, String> extraHeaders;
	private String notifyUrl;
	// One-shot task built in initData and scheduled five seconds after the first full page load;
	// hasStartTimer keeps this instance from scheduling it twice.
	TimerTask oclock;
	private boolean hasStartTimer = false;
	// Replaced by a fresh Timer in onPause after cancelling, which drops a pending run of oclock;
	// hasStartTimer stays true, so the task is not scheduled again.
	Timer timer = new Timer();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_content_ads_new);
		context = this;
		// Only the name from this extra is used, for the title; the extra must be present or
		// title.setText below throws.
		CusTomTable data = (CusTomTable) getIntent().getSerializableExtra("custom");
		loadingLL = (LinearLayout) this.findViewById(R.id.custom_content_loading);
		loadingLL.setVisibility(View.VISIBLE);
		loadFail = (LinearLayout) findViewById(R.id.custom_content_loading_faild);
		loadAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_anim);
		ImageView loadImageView = (ImageView) findViewById(R.id.custom_content_loading_image);
		loadImageView.startAnimation(loadAnimation);
		TextView returnTv = (TextView) findViewById(R.id.custom_return_home);
		returnTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		returnBtn = (Button) findViewById(R.id.custom_return);
		returnBtn.setVisibility(View.VISIBLE);

		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving a payment page goes to the bridge's createBackPaymentDialog; the dialog
				// is shown only when the call returns an AlertDialog, otherwise the page stays as
				// it is.
				if (!TextUtils.isEmpty(currentUrl) && (currentUrl.toUpperCase().startsWith(
						paymentHYLUrl.toUpperCase()) || currentUrl.toUpperCase().startsWith(
						paymentUrl.toUpperCase()))) {
                    Method method = BrateBex.newInstance().getMethod(
                            "com.jh.util.callback.WebJsBaseFactory", "createBackPaymentDialog", Context.class);
                    Object resultObj = BrateBex.newInstance().execute(webjsobj,
                            method, CustomHtmlUrlActivity.this);
                    if (resultObj != null && resultObj instanceof AlertDialog) {
                        ((AlertDialog) resultObj).show();
                    }
				} else {
					boolean result = publicWebView.canGoBack();
					if (result) {
						publicWebView.goBack();
					} else {
						finish();
					}
				}
			}
		});
		title = (TextView) findViewById(R.id.custom_title);
		title.setText(data.getName());
		publicWebView = (PublicClientWebView) findViewById(R.id.custom_webview);
        // Runs after publicWebView is found because it hands the view to the bridge, and before
        // initData so the callback is attached before the first load starts.
        initFactory();
		publicWebView.setVisibility(View.VISIBLE);
		loadFail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Retries currentUrl, which holds the last finished page or the saved URL,
				// re-enabling JavaScript and showing the spinner until the callback reports again.
				if (publicWebView != null) {
					try {
						publicWebView.getSettings().setJavaScriptEnabled(true);
						publicWebView.loadUrl(currentUrl, headersFor(currentUrl));
						publicWebView.setVisibility(View.VISIBLE);
						loadingLL.setVisibility(View.VISIBLE);
						loadFail.setVisibility(View.GONE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		// Hook for subclasses, called before the first load; empty here.
		setUploadChromeClient();
		initData();
	}

	/**
	 * 处理上传webView
	 */
	protected void setUploadChromeClient() {
	}

	private Object webjsobj;
    // First tries a WebJsFactory constructed by class name through BrateBex and wires in the
    // callback and view by reflective calls. If that yields null, a WebJsBaseFactory is created
    // directly. Either way, webjsobj is later called reflectively by WebJsBaseFactory method
    // names.
    private void initFactory(){
        IPublicClientWebViewCallback publicClientWebViewCallback = new IPublicClientWebViewCallback() {

            @Override
            public void saveGoldPayData(String s) {
                // Saves the store app id from the pay-data JSON; an empty id leaves the earlier
                // value in place.
                StorePayData data = GsonUtil.parseMessage(s, StorePayData.class);
                String appId = data.getAppId();
                if (!TextUtils.isEmpty(appId)) {
                    WebSpUtil.getInstance().setCustom_appId(data.getAppId());
                }
            }

            @Override
            public void setModifyInfo(String memberKey, String changeValue) {
                // Resets the payment-origin status and records this activity class, with type
                // customhtml, as the origin; neither argument is used.
                WebSpUtil.getInstance().clearPayFromStatus();
                WebSpUtil.getInstance().setPayFromName(CustomHtmlUrlActivity.class.getName());
                WebSpUtil.getInstance().setPayFromType("customhtml");
            }

            @Override
            public void gotoMyOrderHtml() {
                // Reopens this activity class with CLEAR_TOP on the user's order list. The URL and
                // name go into WebSpUtil because initWebView loads from there, while the extra
                // supplies the title.
                Intent myIntent = new Intent();
                myIntent.setClassName(CustomHtmlUrlActivity.this, CustomHtmlUrlActivity.this.getClass().getName());
                CusTomTable customTables = new CusTomTable();
                String url = AddressConfig.getInstance().getAddress("BTPAddress") + "Mobile/MyOrderList?user=" + ILoginService.getIntance().getLoginUserId();
                String name = "我的订单";
                customTables.setHrefUrl(url);
                customTables.setName(name);
                myIntent.putExtra("custom",customTables);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                WebSpUtil.getInstance().setCustom_url(url);
                WebSpUtil.getInstance().setCustom_name(name);
                startActivity(myIntent);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                // Hides the web view and spinner and shows the tap-to-retry panel set up in
                // onCreate.
                publicWebView.setVisibility(View.GONE);
                loadingLL.setVisibility(View.GONE);
                loadFail.setVisibility(View.VISIBLE);
            }

            @Override
            public void notifyJoin(String billCode) {

            }

            @Override
            public void shareGame() {

            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                // The finished URL becomes currentUrl, which the back handling and the retry panel
                // use.
                currentUrl = s;
                loadingLL.setVisibility(View.GONE);
                publicWebView.setVisibility(View.VISIBLE);
            }

            @Override
            public void loadProgressFull(WebView webView) {
                publicWebView.setVisibility(View.VISIBLE);
                try {
                    // Only the first full load schedules oclock, five seconds later; any exception
                    // from scheduling is printed and ignored.
                    if(!hasStartTimer){
                        timer.schedule(oclock , 5000);
                        hasStartTimer = true;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void loadProgressHalf(WebView webView) {
                // The spinner is hidden once loading reaches half, before the page finishes.
                loadingLL.setVisibility(View.GONE);
            }

            @Override
            public void addJavascriptInterfaceExt(WebView webView) {

            }
        };
        Constructor<?> constructor = BrateBex.newInstance().getConstructor("com.jh.paymentcomponent.webcomonent.manager.WebJsFactory", Context.class);
        webjsobj = BrateBex.newInstance().getInstance(constructor, this);
        if (webjsobj != null){
            Method  method= BrateBex.newInstance().getMethod("com.jh.util.callback.WebJsBaseFactory","setCallback", IPublicClientWebViewCallback.class);
            BrateBex.newInstance().execute(webjsobj, method, publicClientWebViewCallback);
            Method  update= BrateBex.newInstance().getMethod("com.jh.util.callback.WebJsBaseFactory","setWebView", WebView.class);
            BrateBex.newInstance().execute(webjsobj, update, publicWebView);
        }else {
            WebJsBaseFactory webjs = new WebJsBaseFactory(this);
            webjs.setCallback(publicClientWebViewCallback);
            webjs.setWebView(publicWebView);
            webjsobj = webjs;
        }
    }

	/**
	 * 带请求头加载保存的地址
	 */
	private void initWebView() {
        // The header map is rebuilt on each call and carries ContextDTO's encoded string as
        // ApplicationContext.
        extraHeaders = new HashMap<String, String>();
        extraHeaders.put("ApplicationContext", ContextDTO.getEncodedString());
        // Loads the URL saved in WebSpUtil and seeds currentUrl with it, so back handling and
        // retry work before the first page finishes.
        publicWebView.loadUrl(WebSpUtil.getInstance().getCustom_url(), headersFor(WebSpUtil.getInstance().getCustom_url()));
		currentUrl = WebSpUtil.getInstance().getCustom_url();
	}

	/** The session header goes to the app's own server alone. */
	private Map<String, String> headersFor(String url) {
		// Example: a store URL that begins with the BTPAddress value gets the ApplicationContext
		// header, while a URL on another host, or null, gets an empty map.
		return url != null && url.startsWith(AddressConfig.getInstance().getAddress("BTPAddress")) ? extraHeaders : new HashMap<String, String>();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Mirrors the return button: payment pages get the bridge's confirmation dialog, and other
		// pages go back in history or finish. The key is always reported as handled, so the
		// default close never also runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!TextUtils.isEmpty(currentUrl) && (currentUrl.toUpperCase().startsWith(
					paymentHYLUrl.toUpperCase()) || currentUrl.toUpperCase().startsWith(
					paymentUrl.toUpperCase()))) {
                Method method = BrateBex.newInstance().getMethod(
                        "com.jh.util.callback.WebJsBaseFactory", "createBackPaymentDialog", Context.class);
                Object resultObj = BrateBex.newInstance().execute(webjsobj,
                        method, this);
                if (resultObj != null && resultObj instanceof AlertDialog) {
                    ((AlertDialog) resultObj).show();
                }
			} else {
				boolean result = publicWebView.canGoBack();
				if (result) {
					publicWebView.goBack();
				} else {
					finish();
				}
			}
			handled = true;
		} else {
			// Other keys keep their default handling.
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A cancelled Timer cannot take new tasks, hence the fresh one.
		timer.cancel();
		timer = new Timer();
	}
	// Opens this activity for a clicked ad; a null advertiseBean does nothing. For a URL on the
	// BTP server, the query decides the title: commodityIds=12,34 splits into two ids and gives
	// storeTitles, commodityIds=12 gives storeTitle, and appId is kept as the store app id. Any
	// other URL gets adTitle.
	public static void startHtmlActivityOnClickAd(Context context,AdvertiseResponseDTO advertiseBean,int adActionType, String authorId){
		if(advertiseBean != null) {
			// The anonymous flag is the negation of the login state, so it is true when no user is
			// logged in.
			AdsSubmitRequestDTO adsSubmitBean = new  AdsSubmitRequestDTO(CustomHtmlUrlActivity.getAdDeviceId(context),
					advertiseBean.getADId(),AppSystem.getInstance().getAppId(),adActionType,ContextDTO.getUserId(),
					!ILoginService.getIntance().isUserLogin(),authorId,1);
			List<AdsSubmitRequestDTO> adsSubmitInfos = new ArrayList<AdsSubmitRequestDTO>();
			adsSubmitInfos.add(adsSubmitBean);
			CusTomTable customTable = new CusTomTable();
			String url = advertiseBean.getURL();
			String name = "";
			String storeAppId = "";
			if (!TextUtils.isEmpty(url) && url.startsWith(AddressConfig.getInstance().getAddress("BTPAddress"))) {
				Map<String, String> mapRequest = UrlResolution.URLRequest(url);
				for (String strRequestKey : mapRequest.keySet()) {
					// Keys match ignoring case; a value with no comma, even an empty one, splits
					// into one element and gives storeTitle.
					if(strRequestKey.equalsIgnoreCase("commodityIds")){
						String commodityId = mapRequest.get(strRequestKey);
						String[] commodityIdS = commodityId.split(",");
						if (commodityIdS.length == 1) {
							name = storeTitle;
						} else if (commodityIdS.length > 1) {
							name = storeTitles;
						}
					}
					if(strRequestKey.equalsIgnoreCase("appId")){
						storeAppId = mapRequest.get(strRequestKey);
					}
				}
			} else {
				name = adTitle;
			}
			customTable.setName(name);
			customTable.setHrefUrl(url);
			Intent intent = new Intent(context, CustomHtmlUrlActivity.class);
			intent.putExtra("custom", customTable);
			context.startActivity(intent);
			// clearCustom first drops values left by an earlier page, so only this ad's URL, name
			// and app id remain for initWebView to read.
			WebSpUtil.getInstance().clearCustom();
			WebSpUtil.getInstance().setCustom_url(customTable.getHrefUrl());
			WebSpUtil.getInstance().setCustom_name(customTable.getName());
			WebSpUtil.getInstance().setCustom_appId(storeAppId);
		}
	}
	private static String getAdDeviceId(Context context){
		HardwareInfo hardwareinfo = new HardwareInfo(context);
		// Joins the device id and MAC address with an underscore, as in id_mac.
		return hardwareinfo.getDeviceId() + "_" + hardwareinfo.getMacAddress();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 1 asks the bridge's notifyView to refresh. If it returns false the page
		// is reloaded instead, and a non-Boolean result does nothing.
		if (resultCode == 1) {
			notifyWebView();
		}
	}

	private void notifyWebView() {
        Method method = BrateBex.newInstance().getMethod(
                "com.jh.util.callback.WebJsBaseFactory", "notifyView");
        Object resultObj = BrateBex.newInstance().execute(webjsobj,
                method);
        if (resultObj != null && resultObj instanceof Boolean) {
            boolean result = (Boolean) resultObj;
            if(!result){
                publicWebView.reload();
            }
        }
	}

	private void initData() {
		initWebView();
		// Runs on the timer thread and sends message 0 to AdvertiseOperateManager's handler only
		// when that handler exists.
		oclock = new TimerTask() {
			public void run() {
				if (AdvertiseOperateManager.getInstance().handler != null) {
					AdvertiseOperateManager.getInstance().handler.sendEmptyMessage(0);
				}
			}
		};
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posts the bridge's destory call on publicWebView to the UI thread, skipped when webjsobj
        // is unset.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webjsobj != null){
                    Method  methodRemove= BrateBex.newInstance().getMethod("com.jh.util.callback.WebJsBaseFactory","destory",WebView.class);
                    BrateBex.newInstance().execute(webjsobj, methodRemove, publicWebView);
                }
            }
        });

    }
}
