/*
 * Feeds packets from a HubClient connection into the app signed in as u1001, then checks what
 * reaches the app's listeners and its database. One-to-one chats go to a MessageControler
 * observer, square messages to a SquareMessageHandler observer, and ads to a MessageManager
 * handler. Observer appends into the test's own observed list. message and batch build the chat
 * payloads. Each test awaits the asynchronous delivery before asserting on stores, usually after
 * Env.drainDb.
 */
package com.jh.market.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.jh.AppTestCase;
import com.jh.Env;
import com.jh.HubClient;
import com.jh.contact.ContactDetailActivity;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.service.MessageControler;
import com.jh.contact.service.MessageObserver;
import com.jh.contact.task.GetOnlineUserInfoTask;
import com.jh.contact.task.ICallBack;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.SquareMessageHandler;
import com.jh.market.callback.AdvertiseMessageHandler;
import com.jh.market.callback.MessageManager;
import com.jh.publicContactinterface.model.MessageBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest extends AppTestCase {
	private static final String CONTACT_SCENE = "1920af7d-2aae-416c-a5e7-bcd108f91455";
	private static final String AD_SCENE = "20e19515-81a9-4e43-9c62-5fb3dd4e3895";
	private static final String SPORT = "5d4c3b2a-0002-4e5f-8a9b-0c1d2e3f4a5b";
	/**
	 * JUnit creates a new test instance per test, so this list starts empty in each test.
	 */
	private final List<MessageBody> observed = new ArrayList<MessageBody>();

	/**
	 * Records every body it is handed and always returns false.
	 */
	private final class Observer implements MessageObserver {
		@Override
		public boolean onMessage(List<MessageBody> news) {
			observed.addAll(news);
			return false;
		}
	}

	/**
	 * One message from u1002 with the given type; type 7 is used below for a message that must not
	 * be observed.
	 */
	private static String message(String msgId, int type, String text) throws Exception {
		return new JSONObject().put("msgId", msgId).put("type", type).put("fromid", "u1002").put("userName", "李四")
				.put("message", text).toString();
	}

	/**
	 * Wraps messages into one inner array inside an outer one, e.g. batch(m2, m3) gives
	 * [[{m2},{m3}]]. Parsing each string first nests objects, not quoted strings.
	 */
	private static String batch(String... messages) throws Exception {
		JSONArray inner = new JSONArray();
		for (String m : messages) {
			inner.put(new JSONObject(m));
		}
		return new JSONArray().put(inner).toString();
	}

	private boolean observed(String msgId) {
		for (MessageBody body : observed) {
			if (msgId.equals(body.getMsgId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts up to 50 stored messages between u1001 and u1002 in the contact scene, after draining
	 * pending database work.
	 */
	private int storedChats() throws Exception {
		Env.drainDb();
		return ContactDetailHelper.getInstance(app).queryAdviewsChatMsg("u1001", appId, "u1002", CONTACT_SCENE, null, 50).size();
	}

	@Test
	public void oneToOneMessagesAreStoredObservedAndDeduplicated() throws Exception {
		MessageControler.getInstance().addObserver(new Observer());
		try (HubClient bob = new HubClient("u1002", appId)) {
			bob.send("XNS_CHAT", "SEND_MSG", "to", "u1001", "msgid", "m1", "msg", batch(message("m1", 1, "你好")));
			Env.await(() -> observed("m1"));
			Env.awaitTasks();
			assertEquals(1, storedChats());
			// The first message also creates the latest-contacts entry whose other side is the
			// sender.
			assertEquals("u1002", NewlyContactsHelper.getInstance(app).query("u1001", CONTACT_SCENE).get(0).getOthersideuserid());

			// Same msgId again as a duplicate, then a two-message batch under outer msgid "x",
			// then m4.
			bob.send("XNS_CHAT", "SEND_MSG", "to", "u1001", "msgid", "m1", "msg", batch(message("m1", 1, "你好")));
			bob.send("XNS_CHAT", "SEND_MSG", "to", "u1001", "msgid", "x", "msg", batch(message("m2", 1, "ok"), message("m3", 7, "?")));
			bob.send("XNS_CHAT", "SEND_MSG", "to", "u1001", "msgid", "m4", "msg", batch(message("m4", 1, "last")));
			// The hub writes packets to a connection in order, so m4 is the last of these to
			// arrive.
			Env.await(() -> observed("m4"));
		}
		// Only m1 and m4 are observed: the repeated m1 is dropped, and so are both messages of the
		// "x" batch.
		assertEquals(2, observed.size());
		assertFalse(observed("m2"));
		Env.awaitTasks();
		// The stored count matches the two observed messages.
		assertEquals(2, storedChats());
	}

	@Test
	public void squarePushesAreStoredForJoinedSquaresOnly() throws Exception {
		// u1001 begins as a member of the square whose id is the app id.
		assertTrue(AdvertiseSetting.getInstance().isJoinedSquare("u1001", appId));
		SquareMessageHandler.getInstance().addObserver(new Observer());
		try (HubClient bob = new HubClient("u1002", appId)) {
			bob.send("XNS_SQUARE_MSG", "JOIN_SQUARE", "squareid", SPORT);
			// ret "1" means the hub knows the square and has added u1002 to its members.
			assertEquals("1", bob.next("JOIN_SQUARE").getString("ret"));
			bob.send("XNS_SQUARE_MSG", "JOIN_SQUARE", "squareid", appId);
			bob.next("JOIN_SQUARE");
			// The app learns of u1001's membership in SPORT asynchronously. The local flag is then
			// cleared, so SPORT pushes should be ignored on the app's side although the hub still
			// sends them.
			Env.await(() -> AdvertiseSetting.getInstance().isJoinedSquare("u1001", SPORT));
			AdvertiseSetting.getInstance().setIsJoinedSquare("u1001", SPORT, false);

			bob.send("XNS_SQUARE_MSG", "SEND_MSG", "squareid", SPORT, "msgid", "s1", "msg", message("s1", 1, "比赛"));
			bob.send("XNS_SQUARE_MSG", "SEND_MSG", "squareid", appId, "msgid", "s2", "msg", message("s2", 1, "大家好"));
			// The hub answers each square send in order; this first answer is for s1 and reports
			// u1002 as a member.
			assertEquals("1", bob.next("SEND_MSG").getString("ret"));
			Env.await(() -> observed("s2"));
		}
		// s1 from SPORT was dropped while s2 from the app's own square was observed.
		assertFalse(observed("s1"));
		Env.drainDb();
		// Exactly one square message, s2, is stored for the app's square, and none for SPORT.
		Env.await(() -> ContactDetailHelper.getInstance(app).querySquareChatMsg("u1001", appId, null, 10).size() == 1);
		assertEquals(0, ContactDetailHelper.getInstance(app).querySquareChatMsg("u1001", SPORT, null, 10).size());
	}

	@Test
	public void adPushesAreStoredOnce() throws Exception {
		final List<AdvertiseMessageDto> ads = new ArrayList<AdvertiseMessageDto>();
		// Records every ad handed to the app's handlers; returning true is what this handler
		// answers for each ad.
		MessageManager.getInstance().addHandler(new AdvertiseMessageHandler() {
			@Override
			public boolean hasMessage(AdvertiseMessageDto dto) {
				ads.add(dto);
				return true;
			}
		});
		// The ad carries its own msgid, so the hub keeps it instead of making a random one.
		String ad = new JSONObject().put("msgid", "ad1").put("userName", "商家").put("type", 1)
				.put("content", new JSONArray().put(new JSONObject().put("text", "优惠").put("url", "http://shop/"))).toString();
		try (HubClient shop = new HubClient("shop1", appId)) {
			shop.send("XNS_PUSH", "PUSH_AD", "to", "u1001", "content", ad);
			Env.await(() -> ads.size() == 1);
			Env.drainDb();
			// A repeat of ad1, then the same ad renamed ad2.
			shop.send("XNS_PUSH", "PUSH_AD", "to", "u1001", "content", ad);
			shop.send("XNS_PUSH", "PUSH_AD", "to", "u1001", "content", ad.replace("ad1", "ad2"));
			Env.await(() -> ads.size() == 2);
		}
		// The second ad handed over is ad2, so the repeated ad1 was not passed on.
		assertEquals("ad2", ads.get(1).getMsgid());
		Env.drainDb();
		assertEquals("优惠", NewlyContactsHelper.getInstance(app).queryLastAdviews("u1001", AD_SCENE).getMsgContent());
		// The hub marks each ad with the pushing connection's user as Id, so both stored ads are
		// found under shop1.
		assertEquals(2, ContactDetailHelper.getInstance(app).queryAdviewsChatMsg("u1001", appId, "shop1", AD_SCENE, null, 10).size());
	}

	@Test
	public void onlineUsersComeBackWithTheirInfos() throws Exception {
		final List<List<ContactDTO>> answers = new ArrayList<List<ContactDTO>>();
		final List<String> failures = new ArrayList<String>();
		// Built with a null first argument; only the callback outcomes below are checked.
		new GetOnlineUserInfoTask(null, new ICallBack<List<ContactDTO>>() {
			@Override
			public void success(List<ContactDTO> users) {
				answers.add(users);
			}

			@Override
			public void fail(List<ContactDTO> users) {
				failures.add("fail");
			}
		});
		try (HubClient bob = new HubClient("u1002", appId)) {
			bob.send("XNS_ONLINE", "GET_ONLINE", "userid", "u1002", "appid", appId);
			// Waiting for the hub's answer proves u1002's connection is signed in on the hub,
			// since it handles a connection's lines in order.
			bob.next("GET_ONLINE");
			GetOnlineUserInfoTask.getOnlineUserNum(app);
			Env.await(() -> answers.size() == 1);
		}
		// One online user comes back, with the name u1002 sends in its messages.
		assertEquals(1, answers.get(0).size());
		assertEquals("李四", answers.get(0).get(0).getName());
		// Advancing the main looper by 16 seconds runs any delayed work; a success must not be
		// followed by a late fail callback.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		assertTrue(failures.isEmpty());
	}

	@Test
	public void aMessageArrivingInTheBackgroundIsNotified() throws Exception {
		// Marks the app as not in front, which TestNewsApplication otherwise sets on start.
		Env.inFront(false);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		try (HubClient bob = new HubClient("u1002", appId)) {
			bob.send("XNS_CHAT", "SEND_MSG", "to", "u1001", "msgid", "n1", "msg", batch(message("n1", 1, "在吗")));
			Env.await(() -> shadowOf(manager).size() == 1);
		}
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		// The notification's title is the sender's userName and its text the message.
		assertEquals("李四", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("在吗", notification.extras.getString(Notification.EXTRA_TEXT));
		// Opening the chat screen must clear the notification.
		Robolectric.buildActivity(ContactDetailActivity.class, ContactDetailActivity.getStartIntent(app)).setup();
		assertEquals(0, shadowOf(manager).size());
	}
}
