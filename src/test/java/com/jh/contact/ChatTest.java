/*
 * Drives the one-to-one chat screen against the real hub through a HubClient. History is written
 * straight into the chat table and drained first. startSingleChat or startSysmsgActivity then
 * starts the screen, and open builds it from the intent that was started. Each test waits on the
 * adapter's count, because loading, sending and receiving all finish on background tasks. Outgoing
 * packets are read through bodyOf, and incoming ones are built by message in the same nested form.
 */
package com.jh.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.AppTestCase;
import com.jh.Env;
import com.jh.HubClient;
import com.jh.contact.adapter.ChatMsgAdapter;
import com.jh.contact.util.StartActivityUtils;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.view.SoundRecordingView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The chat screen, one-to-one. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTestCase {
	/**
	 * The scene that stored history is written under and later queried with, so that it shows in
	 * this chat.
	 */
	static final String CONTACT_SCENE = "1920af7d-2aae-416c-a5e7-bcd108f91455";

	/**
	 * Builds the chat from the last intent the app started, then idles the looper so the callbacks
	 * posted during setup have run.
	 */
	static ContactDetailActivity open(Application app) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		ContactDetailActivity chat = Robolectric.buildActivity(ContactDetailActivity.class, intent).setup().get();
		Env.idle();
		return chat;
	}

	static ChatMsgAdapter adapter(Activity chat) {
		return (ChatMsgAdapter) ((ListView) chat.findViewById(R.id.contactlistview)).getAdapter();
	}

	/**
	 * A msg that starts with "[" is a nested array of arrays of objects, and the first object of
	 * the first inner array is the body. Any other msg is returned as it is.
	 */
	static String bodyOf(JSONObject packet) throws Exception {
		String msg = packet.getString("msg");
		return msg.startsWith("[") ? new JSONArray(msg).getJSONArray(0).getJSONObject(0).toString() : msg;
	}

	/**
	 * Builds the [[{...}]] form that bodyOf unpacks. The sender is always u1002, so only its own
	 * tests use it.
	 */
	static String message(String msgId, int type, String text, int soundTime) throws Exception {
		return new JSONArray().put(new JSONArray().put(new JSONObject().put("msgId", msgId).put("type", type)
				.put("fromid", "u1002").put("userName", "李四").put("message", text).put("soundtime", soundTime))).toString();
	}

	/**
	 * Sends one touch at x 10 and the given y, with the current uptime as both the down and event
	 * times.
	 */
	static void touch(View view, int action, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0));
	}

	private void storeHistory(int count) {
		List<ChatMsgEntity> history = new ArrayList<ChatMsgEntity>();
		for (int i = 1; i <= count; i++) {
			ContactDTO bob = new ContactDTO();
			bob.setUserid("u1002");
			bob.setUserAppId(appId);
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setContactDTO(bob);
			entity.setUserid("u1001");
			entity.setMsgid("h" + i);
			entity.setType(1);
			entity.setMessage("旧消息" + i);
			entity.setSceneType(CONTACT_SCENE);
			// Entries are one minute apart, oldest first. With count 12, h1 is 12 minutes old and
			// h12 is 1 minute old, so the message numbers follow their order in time.
			entity.setDate(new Date(System.currentTimeMillis() - (count - i + 1) * 60000L));
			history.add(entity);
		}
		// The insert runs as a DB task, and drainDb waits for it before the chat reads the table.
		ContactDetailHelper.getInstance(app).insert(history);
		Env.drainDb();
	}

	@Test
	public void oneToOneChatSendsReceivesPagesCopiesAndClears() throws Exception {
		storeHistory(12);
		StartActivityUtils.getInstance().startSingleChat(app, "u1002", appId, "李四", "");
		ContactDetailActivity chat = open(app);
		ChatMsgAdapter adapter = adapter(chat);
		// The first page holds the 10 newest of the 12 stored messages, so its first row is
		// message 3.
		Env.await(() -> adapter.getCount() == 10);
		assertEquals("旧消息3", adapter.getItemChat(0).getMessage());

		View pull = chat.findViewById(R.id.pull_refresh_view);
		// Down at y 10 then up at 210 is a pull far enough to load the older page. That brings the
		// count to 12 with message 1 at the top.
		touch(pull, MotionEvent.ACTION_DOWN, 10);
		touch(pull, MotionEvent.ACTION_MOVE, 200);
		touch(pull, MotionEvent.ACTION_MOVE, 210);
		touch(pull, MotionEvent.ACTION_UP, 210);
		Env.await(() -> adapter.getCount() == 12);
		assertEquals("旧消息1", adapter.getItemChat(0).getMessage());

		try (HubClient bob = new HubClient("u1002", appId)) {
			((EditText) chat.findViewById(R.id.et_chat_message)).setText("你好[微笑]");
			chat.findViewById(R.id.bt_chat_send).performClick();
			// The text reaches the other user as a PUSH_MSG packet, sent from the signed-in u1001.
			JSONObject body = new JSONObject(bodyOf(bob.next("PUSH_MSG")));
			assertEquals("你好[微笑]", body.getString("message"));
			assertEquals("u1001", body.getString("fromid"));
			// The sent message is row 12, after the 12 history rows. The test waits for its flag
			// to change, then checks that the row is laid out right to left.
			Env.await(() -> adapter.getItemChat(12).getComMeg() == 1);
			View mine = adapter.getView(12, null, (ListView) chat.findViewById(R.id.contactlistview));
			assertEquals(View.LAYOUT_DIRECTION_RTL, mine.findViewById(R.id.ll_chat_row).getLayoutDirection());

			// The reply becomes row 13: 12 history rows, plus the sent one, plus this one, give
			// 14.
			bob.send("XNS_CHAT", "SEND_MSG", "to", "u1001", "msgid", "r1", "msg", message("r1", 1, "收到", 0));
			Env.await(() -> adapter.getCount() == 14);
			assertEquals("收到", adapter.getItemChat(13).getMessage());
		}
		// Waits for every background and DB task, so that both new messages are stored before the
		// table is queried.
		Env.awaitTasks();
		assertEquals(14, ContactDetailHelper.getInstance(app).queryAdviewsChatMsg("u1001", appId, "u1002", CONTACT_SCENE, null, 50).size());

		ListView list = (ListView) chat.findViewById(R.id.contactlistview);
		// A long press on row 13 opens the menu. Its top item copies the row's text to the
		// clipboard.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 13, 13);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_top).performClick();
		assertEquals("收到", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());

		list.getOnItemLongClickListener().onItemLongClick(list, null, 13, 13);
		// Deleting needs the menu item and then the confirm button, and it empties the adapter at
		// once.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_alert_ok).performClick();
		assertEquals(0, adapter.getCount());
		// The stored rows are removed by a queued DB task, so the DB is drained before each check
		// until the query comes back empty.
		Env.await(() -> {
			try {
				Env.drainDb();
				return ContactDetailHelper.getInstance(app).queryAdviewsChatMsg("u1001", appId, "u1002", CONTACT_SCENE, null, 50).isEmpty();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	public void messagesArrivingWhileScrolledUpRaiseTheUnreadBadge() throws Exception {
		storeHistory(10);
		StartActivityUtils.getInstance().startSingleChat(app, "u1002", appId, "李四", "");
		ContactDetailActivity chat = open(app);
		Env.await(() -> adapter(chat).getCount() == 10);
		ListView list = (ListView) chat.findViewById(R.id.contactlistview);
		// Scrolls to the top, so the two messages that arrive next are counted as unread rather
		// than scrolled into view.
		list.setSelection(0);
		TextView badge = (TextView) chat.findViewById(R.id.bt_to_bottom);
		try (HubClient bob = new HubClient("u1002", appId)) {
			bob.send("XNS_CHAT", "SEND_MSG", "to", "u1001", "msgid", "b1", "msg", message("b1", 1, "一", 0));
			bob.send("XNS_CHAT", "SEND_MSG", "to", "u1001", "msgid", "b2", "msg", message("b2", 1, "二", 0));
			Env.await(() -> adapter(chat).getCount() == 12);
		}
		assertEquals(View.VISIBLE, badge.getVisibility());
		// Two messages arrive while the list is scrolled up, so the badge reads "2".
		assertEquals("2", badge.getText().toString());
	}

	@Test
	public void voiceMessagesAreRecordedSentReceivedAndPlayed() throws Exception {
		StartActivityUtils.getInstance().startSingleChat(app, "u1002", appId, "李四", "");
		ContactDetailActivity chat = open(app);
		ChatMsgAdapter adapter = adapter(chat);
		// Recording needs the audio permission. The input-type button swaps the text field for the
		// hold-to-talk button.
		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
		chat.findViewById(R.id.iv_input_type).performClick();
		View talk = chat.findViewById(R.id.bt_hold_to_talk);
		assertEquals(View.VISIBLE, talk.getVisibility());
		SoundRecordingView recorder = (SoundRecordingView) chat.findViewById(R.id.recordingview);

		touch(talk, MotionEvent.ACTION_DOWN, 5);
		Env.idle();
		// Releasing with no time gone by yields the too-short toast, and no message is added.
		touch(talk, MotionEvent.ACTION_UP, 5);
		Env.idle();
		assertEquals("说话时间太短", ShadowToast.getTextOfLatestToast());
		assertEquals(0, adapter.getCount());

		try (HubClient bob = new HubClient("u1002", appId)) {
			touch(talk, MotionEvent.ACTION_DOWN, 5);
			Env.idle();
			// Writes four bytes to the recorder's path so that a file exists to upload. Moving the
			// clock on 3 seconds makes the sent soundtime 3.
			Files.write(new File(recorder.getAudioPath()).toPath(), new byte[] { 1, 2, 3, 4 });
			ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
			touch(talk, MotionEvent.ACTION_UP, 5);
			JSONObject body = new JSONObject(bodyOf(bob.next("PUSH_MSG")));
			assertEquals(2, body.getInt("type"));
			assertEquals(3, body.getInt("soundtime"));
			assertTrue(body.getString("message").startsWith("http"));

			String url = Env.upload("v.amr", new byte[] { 5, 6, 7 });
			// A voice message, type 2, with the address of a file uploaded to the file server. The
			// wait ends once the app has downloaded it and set the local path.
			bob.send("XNS_CHAT", "SEND_MSG", "to", "u1001", "msgid", "v1", "msg", message("v1", 2, url, 4));
			Env.await(() -> adapter.getCount() == 2 && adapter.getItemChat(1).getLocalPath() != null);
		}
		ChatMsgEntity voice = adapter.getItemChat(1);
		assertTrue(new File(voice.getLocalPath()).exists());
		assertFalse(voice.isRead());
		// Registers a 4000 ms length for the downloaded file so that the shadow media player can
		// play it. Clicking the row marks it read and changes its text to start with "■".
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getLocalPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
		ListView list = (ListView) chat.findViewById(R.id.contactlistview);
		View row = adapter.getView(1, null, list);
		row.findViewById(R.id.tv_chat_content).performClick();
		assertTrue(voice.isRead());
		assertTrue(((TextView) adapter.getView(1, null, list).findViewById(R.id.tv_chat_content)).getText().toString().startsWith("■"));
	}

	@Test
	public void picturesArePickedSentAndShown() throws Exception {
		StartActivityUtils.getInstance().startSingleChat(app, "u1002", appId, "李四", "");
		ContactDetailActivity chat = open(app);
		ChatMsgAdapter adapter = adapter(chat);
		File picked = new File(app.getCacheDir(), "picked.png");
		// Copies the app icon into the cache to serve as the picked picture.
		Files.write(picked.toPath(), Files.readAllBytes(new File("src/main/res/drawable/icon.png").toPath()));
		try (HubClient bob = new HubClient("u1002", appId)) {
			chat.findViewById(R.id.iv_input_picture).performClick();
			// Item 0 of the picture dialog starts a GET_CONTENT pick. Its result carries the
			// file's URI, and the picture goes out as type 3.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
			shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
			JSONObject body = new JSONObject(bodyOf(bob.next("PUSH_MSG")));
			assertEquals(3, body.getInt("type"));
			assertTrue(body.getString("message").startsWith("http"));

			String url = Env.upload("p.png", Files.readAllBytes(picked.toPath()));
			bob.send("XNS_CHAT", "SEND_MSG", "to", "u1001", "msgid", "p1", "msg", message("p1", 3, url, 0));
			Env.await(() -> adapter.getCount() == 2 && adapter.getItemChat(1).getLocalPath() != null);
		}
		// A received picture row shows the image view and hides the text view.
		View row = adapter.getView(1, null, (ListView) chat.findViewById(R.id.contactlistview));
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_chat_picture).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.tv_chat_content).getVisibility());
	}

	@Test
	public void systemMessagesOpenFromTheirStarter() throws Exception {
		// A notice is stored under the system_msg user and scene, which is where
		// startSysmsgActivity reads from.
		ContactDTO system = new ContactDTO();
		system.setUserid("system_msg");
		system.setUserAppId(appId);
		ChatMsgEntity notice = new ChatMsgEntity();
		notice.setContactDTO(system);
		notice.setUserid("u1001");
		notice.setMsgid("s1");
		notice.setType(1);
		notice.setMessage("系统维护通知");
		notice.setSceneType("system_msg");
		notice.setDate(new Date());
		ContactDetailHelper.getInstance(app).insert(notice);
		Env.drainDb();

		ContactDetailActivity.startSysmsgActivity(app);
		ContactDetailActivity chat = open(app);
		Env.await(() -> adapter(chat).getCount() == 1);
		assertEquals("系统维护通知", adapter(chat).getItemChat(0).getMessage());
		assertEquals("系统消息", chat.getSupportActionBar().getTitle());
	}
}
