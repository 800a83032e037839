/*
 * Drives the advertiser list and advertiser chat with ads pushed through a hub client, using a
 * dialog-activity shadow. push() sends ads and polls the detail table until all of them are
 * stored, so each test starts from stored data. The first test checks that the list shows one row
 * per advertiser with its latest ad, that opening a row marks it read, that deleting removes its
 * session and ads, and that a session handed in by intent adds no duplicate. The second checks
 * chat paging (10 rows, then 12), one gold toast per ad that is not repeated on reopening, and the
 * status codes of text, picture and offline replies.
 */
package com.jh.market.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.AppTestCase;
import com.jh.Env;
import com.jh.HubClient;
import com.jh.ShadowDialogActivity;
import com.jh.contact.adapter.SessionAdapter;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.market.R;
import com.jh.market.adapter.AdChatAdapter;
import com.jh.market.contact.activity.AdvertisiterChatActivity;
import com.jh.market.contact.activity.AdvertisiterListActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The advertiser list and the advertiser chat. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDialogActivity.class, instrumentedPackages = "com.jh.market.contact.activity")
public class AdsTest extends AppTestCase {
	/**
	 * Scene id the ads are filed under.
	 */
	private static final String AD_SCENE = "20e19515-81a9-4e43-9c62-5fb3dd4e3895";

	/** Pushes ads from an advertiser and waits until the app stored the last one. */
	private void push(String advertiser, int count, int gold) throws Exception {
		// Connects as the advertiser; each PUSH_AD targets u1001, carries message id advertiser+i
		// (shopA1, shopA2, ...) and sends its content as a JSON string.
		try (HubClient shop = new HubClient(advertiser, appId)) {
			for (int i = 1; i <= count; i++) {
				shop.send("XNS_PUSH", "PUSH_AD", "to", "u1001", "content", new JSONObject().put("msgid", advertiser + i)
						.put("userName", advertiser + "店").put("type", 1).put("gold", gold)
						.put("content", new JSONArray().put(new JSONObject().put("text", advertiser + "优惠" + i))).toString());
			}
			// Drains inside each poll and wraps the checked exception, since the lambda cannot
			// throw it; limit 50 is above every count used.
			Env.await(() -> {
				try {
					Env.drainDb();
					return ContactDetailHelper.getInstance(app).queryAdviewsChatMsg("u1001", appId, advertiser, AD_SCENE, null, 50)
							.size() == count;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
		}
	}

	@Test
	public void theAdvertiserListShowsEachSendersLastAdMarksReadAndDeletes() throws Exception {
		// shopA sends two ads and shopB one, both with no gold.
		push("shopA", 2, 0);
		push("shopB", 1, 0);
		Intent intent = new Intent(app, AdvertisiterListActivity.class).putExtra("scene_type", AD_SCENE);
		AdvertisiterListActivity list = Robolectric.buildActivity(AdvertisiterListActivity.class, intent).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.lv_contacts);
		Env.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		List<NewlyContactsDto> advertisers = ((SessionAdapter) rows.getAdapter()).getAdapterListData();
		// Row order is not fixed, so shopA is picked by id.
		NewlyContactsDto shopA = advertisers.get(advertisers.get(0).getOthersideuserid().equals("shopA") ? 0 : 1);
		// shopA's latest ad is the second one pushed.
		assertEquals("shopA优惠2", shopA.getMsgContent());

		// Marking the session read happens after the chat is started, so the read flag is polled.
		rows.performItemClick(null, advertisers.indexOf(shopA), 0);
		Intent chat = shadowOf(list).getNextStartedActivity();
		assertEquals("shopA", ((ContactDTO) chat.getSerializableExtra("ContactDTO")).getUserid());
		Env.await(() -> {
			try {
				return NewlyContactsHelper.getInstance(app).queryAdviewsList("u1001", AD_SCENE).stream()
						.anyMatch(ad -> ad.getOthersideuserid().equals("shopA") && ad.isRead());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});

		// Long-press and confirm: one row remains, the table keeps one ad session and shopA's ads
		// are gone.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, advertisers.indexOf(shopA), 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_alert_ok).performClick();
		assertEquals(1, rows.getAdapter().getCount());
		Env.drainDb();
		assertEquals(1, NewlyContactsHelper.getInstance(app).queryAdviewsList("u1001", AD_SCENE).size());
		assertTrue(ContactDetailHelper.getInstance(app).queryAdviewsChatMsg("u1001", appId, "shopA", AD_SCENE, null, 10).isEmpty());

		NewlyContactsDto shopB = new NewlyContactsDto();
		shopB.setOthersideuserid("shopB");
		shopB.setSceneType(AD_SCENE);
		AdvertisiterListActivity early;
		// Holds the helper's monitor while the activity is set up and handed shopB's session, so
		// any synchronized helper work waits until after the intent; the list must still end with
		// one row.
		synchronized (NewlyContactsHelper.getInstance(app)) {
			ActivityController<AdvertisiterListActivity> opening = Robolectric.buildActivity(AdvertisiterListActivity.class, intent).setup();
			opening.newIntent(new Intent(intent).putExtra("session", shopB));
			early = opening.get();
		}
		ListView earlyRows = (ListView) early.findViewById(R.id.lv_contacts);
		Env.await(() -> earlyRows.getAdapter() != null);
		// Lets queued tasks finish so the count is final.
		Env.awaitTasks();
		assertEquals(1, earlyRows.getAdapter().getCount());
	}

	@Test
	public void theAdvertiserChatPagesClaimsGoldOnceAndSendsReplies() throws Exception {
		// Twelve ads each worth 5 gold; the last message id is shopC12.
		push("shopC", 12, 5);
		ContactDTO shop = new ContactDTO();
		shop.setUserid("shopC");
		shop.setName("shopC店");
		shop.setMsgId("shopC12");
		Intent intent = new Intent(app, AdvertisiterChatActivity.class).putExtra("ContactDTO", shop).putExtra("scene_type", AD_SCENE);
		AdvertisiterChatActivity chat = Robolectric.buildActivity(AdvertisiterChatActivity.class, intent).setup().get();
		ListView list = (ListView) chat.findViewById(R.id.lv_ad_chat);
		AdChatAdapter adapter = (AdChatAdapter) list.getAdapter();
		// The first page holds 10 of the 12 ads, and each shown ad raises one gold toast reading
		// "+5".
		Env.await(() -> adapter.getCount() == 10);
		Env.await(() -> ShadowToast.shownToastCount() == 10);
		Toast gold = ShadowToast.getLatestToast();
		assertEquals("+5", ((TextView) gold.getView().findViewById(R.id.goldnum_tv)).getText().toString());

		// Scrolls to the top so the pull gesture can load older rows.
		list.setSelection(0);
		Env.await(() -> list.getFirstVisiblePosition() == 0);
		View pull = chat.findViewById(R.id.pull_refresh_view);
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 200 },
				{ MotionEvent.ACTION_MOVE, 210 }, { MotionEvent.ACTION_UP, 210 } }) {
			// MotionEvent.obtain(downTime, eventTime, action, x, y, metaState): x stays 10 while y
			// goes 10, 200, 210, 210.
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], 10, step[1], 0));
		}
		// The two older ads load at the top, so shopC優惠1 is now at index 0.
		Env.await(() -> adapter.getCount() == 12);
		assertEquals("shopC优惠1", adapter.getItemChat(0).getMessage());

		// Reopening shows 10 rows again, all stored read, and no new toast appears, so gold is
		// claimed once.
		AdvertisiterChatActivity again = Robolectric.buildActivity(AdvertisiterChatActivity.class, intent).setup().get();
		Env.await(() -> ((ListView) again.findViewById(R.id.lv_ad_chat)).getAdapter().getCount() == 10);
		Env.drainDb();
		assertTrue(((AdChatAdapter) ((ListView) again.findViewById(R.id.lv_ad_chat)).getAdapter()).getItemChat(9).isRead());
		assertEquals(10, ShadowToast.shownToastCount());

		((EditText) chat.findViewById(R.id.et_chat_message)).setText("想了解");
		chat.findViewById(R.id.bt_chat_send).performClick();
		// The reply is appended after the 12 ads; status 1 marks it sent.
		ChatMsgEntity reply = adapter.getItemChat(12);
		Env.await(() -> reply.getComMeg() == 1);

		File picture = new File(app.getCacheDir(), "reply.png");
		// Copies the app icon into the cache as the picture to send.
		Files.write(picture.toPath(), Files.readAllBytes(new File("src/main/res/drawable/icon.png").toPath()));
		chat.findViewById(R.id.iv_input_picture).performClick();
		// Picks the first dialog item, then returns the picture's Uri as the picker result; the
		// reply counts as done once its image is an http URL.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		ChatMsgEntity pictureReply = adapter.getItemChat(13);
		Env.await(() -> pictureReply.getComMeg() == 1 && pictureReply.getImg().startsWith("http"));

		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the send fail with status 2 and a no-network toast.
		shadowOf(network).setActiveNetworkInfo((NetworkInfo) null);
		((EditText) chat.findViewById(R.id.et_chat_message)).setText("离线");
		chat.findViewById(R.id.bt_chat_send).performClick();
		ChatMsgEntity offline = adapter.getItemChat(14);
		Env.await(() -> offline.getComMeg() == 2);
		Env.await(() -> app.getString(R.string.nonet).equals(ShadowToast.getTextOfLatestToast()));
		Env.drainDb();
		// The newest three stored rows come back oldest first: text reply 1, picture 1, offline 2.
		List<ChatMsgEntity> stored = ContactDetailHelper.getInstance(app).queryAdviewsChatMsg("u1001", appId, "shopC", AD_SCENE, null, 3);
		assertEquals(1, stored.get(0).getComMeg());
		assertEquals(1, stored.get(1).getComMeg());
		assertEquals(2, stored.get(2).getComMeg());
	}
}
