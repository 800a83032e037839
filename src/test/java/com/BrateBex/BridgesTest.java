/*
 * Exercises the reflection bridges under Robolectric in the running app that AppTestCase signs in
 * as u1001. The first test checks that the contact bridge resolves to this app's classes and that
 * notification settings change only for the signed-in user. It also checks that a chat message
 * sent from u1002 through HubClient reaches the remind callback and that news then reports a new
 * message. The second test checks that bridges to components the app lacks return null, false or
 * empty.
 */
package com.BrateBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.RelativeLayout;

import com.jh.AppTestCase;
import com.jh.Env;
import com.jh.HubClient;
import com.jh.common.app.application.AppSystem;
import com.jh.contact.ContactDetailActivity;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.StartActivityUtils;
import com.jh.normalwebcomponent.ShareReflectionNormal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The reflection bridges: those aimed at this app reach it, the others give their defaults. */
@RunWith(RobolectricTestRunner.class)
public class BridgesTest extends AppTestCase {

	@Test
	public void bridgesToThisAppReachTheirTargets() throws Exception {
		assertTrue(ContactReflection.hasContact());
		assertTrue(ContactReflection.getCCStartChatInterfaceInstance() instanceof StartActivityUtils);
		Intent system = ContactReflection.getContactDetailIntent(app);
		assertEquals(ContactDetailActivity.class.getName(), system.getComponent().getClassName());
		// The contact detail intent opens the system-message scene, not a chat with a user.
		assertEquals("system_msg", system.getStringExtra("scene_type"));

		ContactReflection.executeSetNotificationSoundAndSetNotificationVibrate(false);
		AdvertiseSetting setting = AdvertiseSetting.getInstance();
		// Turning sound and vibration off changes only the signed-in user u1001 and also hides its
		// notifications; u1002 keeps sound and vibration on.
		assertFalse(setting.isNotifySound("u1001") || setting.isNotifyVibrate("u1001") || setting.isNotifyShow("u1001"));
		assertTrue(setting.isNotifySound("u1002") && setting.isNotifyVibrate("u1002"));
		AdvertisementReflection.setRootActivity(Robolectric.buildActivity(Activity.class).get());
		// The root activity set through the advertisement bridge is stored in AdvertiseSetting as
		// the home page class name.
		assertEquals(Activity.class.getName(), setting.getHomePaper());

		final List<String> reminded = new ArrayList<String>();
		ContactReflection.setIContactRemindCallback(() -> reminded.add("new"));
		// Checked before sending, so the final assertTrue shows that the sent message caused the
		// change.
		assertFalse(ContactReflection.hasNewMessageInNews());
		try (HubClient bob = new HubClient("u1002", AppSystem.getInstance().getAppId())) {
			bob.send("XNS_CHAT", "SEND_MSG", "to", "u1001", "msgid", "m1", "msg", new JSONArray().put(new JSONArray()
					.put(new JSONObject().put("msgId", "m1").put("type", 1).put("fromid", "u1002").put("message", "在吗"))).toString());
			// Waits for the callback to record a reminder before try-with-resources closes bob's
			// connection.
			Env.await(() -> !reminded.isEmpty());
		}
		assertTrue(ContactReflection.hasNewMessageInNews());
	}

	@Test
	public void bridgesToAbsentComponentsGiveTheirDefaults() {
		assertTrue(GoldReflection.executeGetNoUserEarns(app).isEmpty());
		assertFalse(GoldReflection.hasGold());
		assertNull(GoldReflection.newInstanceGetNoUserEarnTask(app, null));
		assertFalse(SquareReflction.hasSquareMessage(app));
		assertNull(AccountManagerReflection.getAccountManagerActivityClass());
		assertNull(JHMarketReflection.getJHMarketActivityClass());
		assertNull(PaymentReflection.executeSetCallBack("http://localhost/", app, null));
		assertFalse(AdvertisementReflection.hasAdvertisement());
		assertNull(ShareReflection.executeGetShareContentForNews("u", "t", "c", "m", "i"));
		assertNull(ShareReflectionNormal.reflectShareView(null, app));
		assertFalse(ShareReflection.executeCheckSupportShare(new RelativeLayout(app)));
		assertFalse(ShareReflectionNormal.executeCheckSupportShare(new RelativeLayout(app)));
	}
}
