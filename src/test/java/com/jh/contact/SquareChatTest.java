/*
 * Drives the square chat screens under Robolectric, with a hub client acting as a second user, to
 * check history paging, sending and receiving, saving and removing the square, the per-square
 * remind toggles and the square list order. setUp waits until user u1001 counts as joined to NEWS,
 * so every test starts joined; the first test quits on purpose so that opening the chat has to
 * join again. The helpers build the JSON body a square message carries and read the stored squares
 * synchronously. The AdvertiseSetting singleton is the shared state the tests read and write for
 * u1001.
 */
package com.jh.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.jh.AppTestCase;
import com.jh.Env;
import com.jh.HubClient;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.contact.adapter.ChatMsgAdapter;
import com.jh.contact.domain.SquareDTO;
import com.jh.contact.model.db.QueryCallBack;
import com.jh.contact.model.db.SquareDBHelper;
import com.jh.contact.task.QuitSquareTask;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.StartActivityUtils;
import com.jh.contact.view.ContactDetailView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Square chats, their remind settings and the square list. */
@RunWith(RobolectricTestRunner.class)
public class SquareChatTest extends AppTestCase {
	/**
	 * Square id that the chat, the hub messages, the stored squares and the remind settings are
	 * all keyed on.
	 */
	private static final String NEWS = "5d4c3b2a-0001-4e5f-8a9b-0c1d2e3f4a5b";
	private AdvertiseSetting setting;

	@Before
	public void setUp() {
		// Singleton, so values written in one test can be seen by the next unless something resets
		// them.
		setting = AdvertiseSetting.getInstance();
		// Blocks until u1001 is joined; the first test needs a joined square to quit from.
		Env.await(() -> setting.isJoinedSquare("u1001", NEWS));
	}

	/**
	 * The message id appears both in the hub envelope ("msgid") and inside this body; type 1 and
	 * sender u1002 are fixed for every message the tests send.
	 */
	private static String body(String msgId, String text) throws Exception {
		return new JSONObject().put("msgId", msgId).put("type", 1).put("fromid", "u1002").put("userName", "李四")
				.put("message", text).toString();
	}

	/**
	 * getAllSquare reports through a callback, so the list is filled only once the database work
	 * has run.
	 */
	private List<SquareDTO> storedSquares() {
		final List<SquareDTO> squares = new ArrayList<SquareDTO>();
		SquareDBHelper.getInstance(app).getAllSquare("u1001", new QueryCallBack<List<SquareDTO>>() {
			@Override
			public void finish(Object obj) {
				squares.addAll(getData());
			}
		});
		// Runs the queued database work, including the callback; without it the returned list
		// could still be empty.
		Env.drainDb();
		return squares;
	}

	@Test
	public void squareChatLoadsHistorySendsReceivesAndKeepsItsContact() throws Exception {
		// Quits first so that opening the chat must rejoin, which makes the three messages below
		// history rather than live pushes.
		ConcurrenceExcutor.getInstance().appendTask(new QuitSquareTask("u1001", NEWS, null));
		Env.await(() -> !setting.isJoinedSquare("u1001", NEWS));
		// try-with-resources closes bob's hub connection even when an assertion fails.
		try (HubClient bob = new HubClient("u1002", appId)) {
			bob.send("XNS_SQUARE_MSG", "JOIN_SQUARE", "squareid", NEWS);
			bob.next("JOIN_SQUARE");
			// Sends old1..old3 while u1001 is out of the square; each next() waits for the hub's
			// SEND_MSG reply before the next send.
			for (int i = 1; i <= 3; i++) {
				bob.send("XNS_SQUARE_MSG", "SEND_MSG", "squareid", NEWS, "msgid", "old" + i, "msg", body("old" + i, "早" + i));
				bob.next("SEND_MSG");
			}

			// The name passed here reappears in the welcome text checked below.
			StartActivityUtils.getInstance().startGroupChat(app, NEWS, "新闻讨论");
			ContactDetailActivity chat = ChatTest.open(app);
			ChatMsgAdapter adapter = ChatTest.adapter(chat);
			ContactDetailView detail = (ContactDetailView) chat.findViewById(R.id.contactdetail);
			// Waits for both the rejoin and the loading dialog to close, so the row count below is
			// final.
			Env.await(() -> setting.isJoinedSquare("u1001", NEWS) && !detail.getProgressDialog().isShowing());
			// Only the welcome row shows: the three old messages appear only after a pull.
			assertEquals(1, adapter.getCount());
			assertEquals("欢迎来到新闻讨论", adapter.getItemChat(0).getMessage());
			View pull = chat.findViewById(R.id.pull_refresh_view);
			// Down at y=10, moves to 200 and 210, up at 210: a drag long enough to load history,
			// giving 4 rows (3 old + welcome).
			ChatTest.touch(pull, MotionEvent.ACTION_DOWN, 10);
			ChatTest.touch(pull, MotionEvent.ACTION_MOVE, 200);
			ChatTest.touch(pull, MotionEvent.ACTION_MOVE, 210);
			ChatTest.touch(pull, MotionEvent.ACTION_UP, 210);
			Env.await(() -> adapter.getCount() == 4);
			// History is placed oldest first, so old1's text sits at index 0.
			assertEquals("早1", adapter.getItemChat(0).getMessage());
			ListView list = (ListView) chat.findViewById(R.id.contactlistview);
			// Long-press on row 0, then delete and confirm; the test expects every row gone, not
			// just the pressed one.
			list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
			ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.bt_alert_ok).performClick();
			assertEquals(0, adapter.getCount());

			((EditText) chat.findViewById(R.id.et_chat_message)).setText("大家好");
			chat.findViewById(R.id.bt_chat_send).performClick();
			// The "msg" field is itself a JSON string, so it is parsed a second time to reach the
			// text.
			JSONObject push = bob.next("PUSH_MSG");
			assertEquals(NEWS, push.getString("squareid"));
			assertEquals("大家好", new JSONObject(push.getString("msg")).getString("message"));

			// A live message from bob; the count of 2 is the sent text plus this one.
			bob.send("XNS_SQUARE_MSG", "SEND_MSG", "squareid", NEWS, "msgid", "new1", "msg", body("new1", "欢迎"));
			Env.await(() -> adapter.getCount() == 2);
			assertEquals("欢迎", adapter.getItemChat(1).getMessage());

			// The same menu item toggles: the first click stores the square, the second removes
			// it, and each toast is awaited before the table is read.
			shadowOf(chat).clickMenuItem(R.id.menu_add_del);
			Env.await(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(NEWS, storedSquares().get(0).getSquareId());
			shadowOf(chat).clickMenuItem(R.id.menu_add_del);
			Env.await(() -> "移除成功".equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(storedSquares().isEmpty());

			// With receiving turned off, leaving the chat is expected to quit the square.
			setting.setReceiveSquareMsg("u1001", NEWS, false);
			chat.onBackPressed();
			Env.await(() -> !setting.isJoinedSquare("u1001", NEWS));
		}
	}

	/**
	 * "no-such-square" is refused, so the chat hides its detail view and shows reload; a click
	 * hides reload at once while retrying, and it returns when the retry also fails.
	 */
	@Test
	public void aRefusedJoinIsRetriedThenOffersReload() {
		StartActivityUtils.getInstance().startGroupChat(app, "no-such-square", "没有");
		ContactDetailActivity chat = ChatTest.open(app);
		View reload = chat.findViewById(R.id.rl_reload);
		Env.await(() -> reload.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, chat.findViewById(R.id.contactdetail).getVisibility());
		reload.performClick();
		assertEquals(View.GONE, reload.getVisibility());
		Env.await(() -> reload.getVisibility() == View.VISIBLE);
	}

	/**
	 * All three toggles start on; switching new-message off clears vibrate and tone and stores all
	 * three as off for NEWS only, while appId's sound setting stays on.
	 */
	@Test
	public void remindSettingsAreKeptPerSquareAndNewMessageLeadsTheOthers() {
		Intent intent = new Intent(app, RemindSettingActivity.class).putExtra("squareId", NEWS);
		RemindSettingActivity remind = Robolectric.buildActivity(RemindSettingActivity.class, intent).setup().get();
		ToggleButton newMessage = (ToggleButton) remind.findViewById(R.id.new_message_toggle);
		ToggleButton vibrate = (ToggleButton) remind.findViewById(R.id.vibrat_toggle);
		ToggleButton tone = (ToggleButton) remind.findViewById(R.id.message_tone_toggle);
		assertTrue(newMessage.isChecked() && vibrate.isChecked() && tone.isChecked());
		newMessage.performClick();
		assertFalse(vibrate.isChecked() || tone.isChecked());
		assertFalse(setting.isSquareNotifyShow("u1001", NEWS) || setting.isSquareNotifySound("u1001", NEWS)
				|| setting.isSquareNotifyVibrate("u1001", NEWS));
		// Settings are kept per square id, so appId used as a square id keeps its default.
		assertTrue(setting.isSquareNotifySound("u1001", appId));

		// A fresh activity reads back the stored values, proving they persisted.
		remind = Robolectric.buildActivity(RemindSettingActivity.class, intent).setup().get();
		assertFalse(((ToggleButton) remind.findViewById(R.id.new_message_toggle)).isChecked());
		// Turning new-message back on and then vibrate off must store vibrate off while tone stays
		// on.
		remind.findViewById(R.id.new_message_toggle).performClick();
		remind.findViewById(R.id.vibrat_toggle).performClick();
		remind = Robolectric.buildActivity(RemindSettingActivity.class, intent).setup().get();
		assertFalse(((ToggleButton) remind.findViewById(R.id.vibrat_toggle)).isChecked());
		assertTrue(((ToggleButton) remind.findViewById(R.id.message_tone_toggle)).isChecked());
		assertFalse(setting.isSquareNotifyVibrate("u1001", NEWS));
	}

	/**
	 * With NEWS stored, the list shows two rows: the default square keyed by appId first, then
	 * NEWS at position 1.
	 */
	@Test
	public void theSquareListShowsTheDefaultSquareFirstAndOpensAChat() {
		SquareDTO news = new SquareDTO();
		news.setSquareId(NEWS);
		news.setSquareName("新闻讨论");
		SquareDBHelper.getInstance(app).addAllSquare(Arrays.asList(news));
		Env.drainDb();
		SquareListActivity list = Robolectric.buildActivity(SquareListActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.grouplist);
		Env.await(() -> rows.getAdapter().getCount() == 2);
		assertEquals(appId, ((SquareDTO) rows.getAdapter().getItem(0)).getSquareId());
		// Clicking position 1 must start ContactDetailActivity with NEWS as its "squareid" extra.
		rows.performItemClick(null, 1, 1);
		Intent chat = shadowOf(list).getNextStartedActivity();
		assertEquals(NEWS, chat.getStringExtra("squareid"));
		assertEquals(ContactDetailActivity.class.getName(), chat.getComponent().getClassName());
	}
}
