/*
 * Checks the ad web page from click to close. startHtmlActivityOnClickAd picks the page title from
 * the ad's URL and adds no intent for a null ad. The page then loads the URL, sending the encoded
 * application context as a header only for store addresses. It shows a retry view on a main-frame
 * error, reloads the URL when that view is clicked, and on back goes back in the web history
 * before it finishes the activity.
 */
package com.jh.advertisement.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jh.AppTestCase;
import com.jh.advertisement.view.R;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.market.contact.activity.HomePagerActivity;
import com.jh.paymentcomponentinterface.model.CusTomTable;
import com.jinhe.publicAdvertisementInterface.bean.AdvertiseResponseDTO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The ad web page. */
@RunWith(RobolectricTestRunner.class)
public class CustomHtmlUrlActivityTest extends AppTestCase {
	private String store;
	private HomePagerActivity home;

	@Before
	public void setUp() {
		home = Robolectric.buildActivity(HomePagerActivity.class).setup().get();
		// Store addresses start with the BTPAddress setting, and the title and header checks
		// depend on this prefix.
		store = AppSystem.getInstance().getSetting("BTPAddress") + "Mobile/CommodityList?appId=s1&commodityIds=";
	}

	private Intent click(String url) {
		// A null URL passes a null ad, and the next assertion expects that no activity was
		// started.
		AdvertiseResponseDTO ad = url == null ? null : new Gson().fromJson("{ADId:'ad1',URL:'" + url + "'}", AdvertiseResponseDTO.class);
		CustomHtmlUrlActivity.startHtmlActivityOnClickAd(home, ad, 1, "author");
		return shadowOf(home).getNextStartedActivity();
	}

	private static String title(Intent intent) {
		return ((CusTomTable) intent.getSerializableExtra("custom")).getName();
	}

	@Test
	public void theAdPageIsTitledFromItsAddressLoadsGoesBackAndRetries() {
		// Two comma-separated ids get the list title, one id gets the detail title, and any other
		// host gets the generic promotion title.
		assertEquals("商品列表", title(click(store + "c1,c2")));
		assertEquals("推广", title(click("http://elsewhere/ad")));
		assertNull(click(null));
		Intent one = click(store + "c1");
		assertEquals("商品详情", title(one));

		CustomHtmlUrlActivity page = Robolectric.buildActivity(CustomHtmlUrlActivity.class, one).setup().get();
		assertEquals("商品详情", ((TextView) page.findViewById(R.id.custom_title)).getText().toString());
		assertNull(page.getSupportActionBar());
		WebView web = (WebView) page.findViewById(R.id.custom_webview);
		assertEquals(store + "c1", shadowOf(web).getLastLoadedUrl());
		Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
		// The store page must carry the encoded ContextDTO header. The page for another host,
		// checked at the end, must not.
		assertEquals(ContextDTO.getEncodedString(), headers.get("ApplicationContext"));

		// Simulates a main-frame load failure so the error path in the page's WebViewClient runs.
		shadowOf(web).getWebViewClient().onReceivedError(web, new WebResourceRequest() {
			public Uri getUrl() {
				return Uri.parse(store + "c1");
			}

			public boolean isForMainFrame() {
				return true;
			}

			public boolean isRedirect() {
				return false;
			}

			public boolean hasGesture() {
				return false;
			}

			public String getMethod() {
				return "GET";
			}

			public Map<String, String> getRequestHeaders() {
				return headers;
			}
		}, new WebResourceError() {
			public int getErrorCode() {
				return -2;
			}

			public CharSequence getDescription() {
				return "host lookup";
			}
		});
		View failed = page.findViewById(R.id.custom_content_loading_faild);
		assertEquals(View.VISIBLE, failed.getVisibility());
		// Loading a blank page first means the URL check after the click can only pass if the
		// retry reloaded the store address.
		web.loadUrl("about:blank");
		failed.performClick();
		assertEquals(View.GONE, failed.getVisibility());
		assertEquals(store + "c1", shadowOf(web).getLastLoadedUrl());

		// Finishing the load hides the loading view.
		shadowOf(web).getWebViewClient().onPageFinished(web, store + "c1");
		assertEquals(View.GONE, page.findViewById(R.id.custom_content_loading).getVisibility());
		// With history, back calls goBack once and leaves the page open. Without history, back
		// finishes the activity.
		shadowOf(web).setCanGoBack(true);
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(page.isFinishing());
		shadowOf(web).setCanGoBack(false);
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());

		CustomHtmlUrlActivity ad = Robolectric.buildActivity(CustomHtmlUrlActivity.class, click("http://elsewhere/ad")).setup().get();
		assertNull(shadowOf((WebView) ad.findViewById(R.id.custom_webview)).getLastAdditionalHttpHeaders().get("ApplicationContext"));
	}
}
