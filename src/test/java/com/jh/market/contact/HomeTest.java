/*
 * Drives HomePagerActivity under Robolectric as user u1003. Each test first seeds sessions: stored
 * chats, an ad pushed over a HubClient connection, or a chat sent by another user. It then opens
 * the home, waits until the named rows are listed, and acts on the lv_news list. Rows are found by
 * their shown name through row. Every position passed to the ListView is that data index plus one,
 * because the list carries a header that sessions unwraps.
 */
package com.jh.market.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.AppTestCase;
import com.jh.Env;
import com.jh.HubClient;
import com.jh.contact.ContactDetailActivity;
import com.jh.contact.adapter.SessionAdapter;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.market.R;
import com.jh.market.contact.activity.AdvertisiterListActivity;
import com.jh.market.contact.activity.CSMessageActivity;
import com.jh.market.contact.activity.HomePagerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The message home and the customer-service assistant. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestCase {
	/**
	 * Scene type of the one-to-one chats seeded here; the delete test queries it afterwards to
	 * prove the u1002 session and its messages are gone.
	 */
	private static final String CONTACT_SCENE = "1920af7d-2aae-416c-a5e7-bcd108f91455";
	/**
	 * Scene type of the chat seeded from u1001; the assistant's customer list must hand it on in
	 * the chat intent.
	 */
	private static final String PRE_SALE = "3a1e5c7d-1b2c-4d3e-8f4a-5b6c7d8e9f01";
	/**
	 * Scene type the assistant row must put in its intent's scene_type extra.
	 */
	private static final String ASSISTANT = "8239b3e5-1875-e97d-718e-f148cb510b58";

	/**
	 * Every send and query in these tests is addressed to this account.
	 */
	@Override
	protected String user() {
		return "u1003";
	}

	/**
	 * Builds a chat payload as an array holding one array with one message of type 1, e.g.
	 * chat("u1002", "n1", "新消息", "") gives
	 * [[{"msgId":"n1","type":1,"fromid":"u1002","userName":"u1002",...,"sceneType":""}]]. userName
	 * equals the sender id, so row can find the session under "u1002".
	 */
	static String chat(String from, String msgId, String text, String sceneType) throws Exception {
		return new JSONArray().put(new JSONArray().put(new JSONObject().put("msgId", msgId).put("type", 1)
				.put("fromid", from).put("userName", from).put("message", text).put("sceneType", sceneType))).toString();
	}

	/**
	 * The list has a header, so its adapter is a HeaderViewListAdapter; the SessionAdapter holding
	 * the rows' data sits inside it.
	 */
	private static SessionAdapter sessions(HomePagerActivity home) {
		return (SessionAdapter) ((HeaderViewListAdapter) ((ListView) home.findViewById(R.id.lv_news)).getAdapter()).getWrappedAdapter();
	}

	/**
	 * Returns the data index of the first row showing name, or -1. Square rows (non-null squareId)
	 * show their square name and other rows their contact name, so both kinds are matched by what
	 * the user sees.
	 */
	private static int row(HomePagerActivity home, String name) {
		List<NewlyContactsDto> rows = sessions(home).getAdapterListData();
		for (int i = 0; i < rows.size(); i++) {
			String shown = rows.get(i).getSquareId() == null ? rows.get(i).getName() : rows.get(i).getSquareName();
			if (name.equals(shown)) {
				return i;
			}
		}
		return -1;
	}

	/** Opens the home and waits until it shows the rows named. */
	private HomePagerActivity openHome(String... names) {
		// setup() takes the activity through create, start and resume, so the list is loading when
		// the waits begin.
		HomePagerActivity home = Robolectric.buildActivity(HomePagerActivity.class).setup().get();
		for (String name : names) {
			// Waits for each name in turn; rows come in asynchronously, so the taps below would
			// miss rows not yet listed.
			Env.await(() -> row(home, name) >= 0);
		}
		return home;
	}

	/**
	 * Clicks the row and returns the intent it started. Robolectric's getNextStartedActivity takes
	 * that intent off the queue, so consecutive taps each see their own intent.
	 */
	private Intent tap(HomePagerActivity home, String name) {
		ListView list = (ListView) home.findViewById(R.id.lv_news);
		// Position is index + 1 to skip the header; a missing name gives -1 + 1 = 0, which is the
		// header itself.
		list.performItemClick(null, row(home, name) + 1, 0);
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void theHomeListsEverySessionKindAndEachRowOpensItsScreen() throws Exception {
		store("u1002", CONTACT_SCENE, "你好");
		store("system_msg", "system_msg", "维护通知");
		store("u1001", PRE_SALE, "请问价格");
		try (HubClient shop = new HubClient("shop1", appId)) {
			shop.send("XNS_PUSH", "PUSH_AD", "to", "u1003", "content", new JSONObject().put("userName", "商家").put("type", 1)
					.put("content", new JSONArray().put(new JSONObject().put("text", "优惠"))).toString());
			// The ad push is asynchronous; waiting for its unread mark ensures the ad row ("红包")
			// exists before the home loads.
			Env.await(() -> NewlyContactsHelper.getInstance(app).hasNotReadMsg("u1003", "20e19515-81a9-4e43-9c62-5fb3dd4e3895"));
		}
		// The three square rows are awaited alongside the seeded ones; none of them is created in
		// this test.
		HomePagerActivity home = openHome("u1002", "红包", "系统消息", "客服助手", "群聊", "体育", "新闻讨论");

		// A contact chat opens the chat screen, the ad row the ad list, the system row passes its
		// scene, and a square row passes its name.
		assertEquals(ContactDetailActivity.class.getName(), tap(home, "u1002").getComponent().getClassName());
		assertEquals(AdvertisiterListActivity.class.getName(), tap(home, "红包").getComponent().getClassName());
		assertEquals("system_msg", tap(home, "系统消息").getStringExtra("scene_type"));
		assertEquals("新闻讨论", tap(home, "新闻讨论").getStringExtra("squareName"));

		// The chat seeded from u1001 is reached through the assistant row, not as a row of its
		// own.
		Intent assistant = tap(home, "客服助手");
		assertEquals(CSMessageActivity.class.getName(), assistant.getComponent().getClassName());
		assertEquals(ASSISTANT, assistant.getStringExtra("scene_type"));
		CSMessageActivity service = Robolectric.buildActivity(CSMessageActivity.class, assistant).setup().get();
		ListView customers = (ListView) service.findViewById(R.id.lv_cs_messages);
		// The assistant's customer list has no header, so position 0 below is its single entry.
		Env.await(() -> customers.getAdapter().getCount() == 1);
		customers.performItemClick(null, 0, 0);
		Intent chat = shadowOf(service).getNextStartedActivity();
		// The chat intent carries the customer as a serialized ContactDTO and keeps the pre-sale
		// scene.
		assertEquals("u1001", ((ContactDTO) chat.getSerializableExtra("ContactDTO")).getUserid());
		assertEquals(PRE_SALE, chat.getStringExtra("scene_type"));
	}

	@Test
	public void rowsArePinnedDeletedRefreshedAndTheEmptyViewShows() throws Exception {
		store("u1002", CONTACT_SCENE, "你好");
		HomePagerActivity home = openHome("新闻讨论", "体育", "u1002");
		ListView list = (ListView) home.findViewById(R.id.lv_news);

		// The long-click listener is called directly; the dialog it opens is then taken from
		// ShadowDialog, and tv_top toggles pinning.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row(home, "体育") + 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_top).performClick();
		// Pinning moves 体育 to the top and records a top time under its square id.
		assertEquals(0, row(home, "体育"));
		assertTrue(AdvertiseSetting.getInstance().getSquareTopTime("u1003", "5d4c3b2a-0002-4e5f-8a9b-0c1d2e3f4a5b") > 0);
		// Position 1 is the first data row, now the pinned 体育; the same tv_top unpins it.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_top).performClick();
		// Looked up again, as unpinning may change the order.
		assertFalse(sessions(home).getAdapterListData().get(row(home, "体育")).isTop());

		try (HubClient bob = new HubClient("u1002", appId)) {
			bob.send("XNS_CHAT", "SEND_MSG", "to", "u1003", "msgid", "n1", "msg", chat("u1002", "n1", "新消息", ""));
			// Waits for the new text to reach the u1002 row; the row is looked up on every poll
			// because it can move as it updates.
			Env.await(() -> "新消息".equals(sessions(home).getAdapterListData().get(row(home, "u1002")).getMsgContent()));
		}
		assertFalse(sessions(home).getAdapterListData().get(row(home, "u1002")).isRead());

		// Always deletes the top row, each time through a fresh dialog whose delete label is
		// checked, until the adapter is empty.
		while (sessions(home).getCount() > 0) {
			list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
			TextView delete = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete);
			assertEquals("删除", delete.getText().toString());
			delete.performClick();
		}
		// With no sessions left, the empty view rl_no_message is shown.
		assertEquals(View.VISIBLE, home.findViewById(R.id.rl_no_message).getVisibility());
		Env.drainDb();
		// Deleting the row must also remove the session record and its stored chat messages in the
		// contact scene.
		assertNull(NewlyContactsHelper.getInstance(app).queryLast("u1003", CONTACT_SCENE));
		assertTrue(ContactDetailHelper.getInstance(app).queryAdviewsChatMsg("u1003", appId, "u1002", CONTACT_SCENE, null, 10).isEmpty());
	}
}
