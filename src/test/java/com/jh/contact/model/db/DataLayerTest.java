/*
 * Exercises the SQLite helpers and the AdvertiseSetting store directly under a plain Application,
 * without the app's own startup. setUp resets state with Env.reset and logs in as "me", and chat()
 * builds the text message from a given sender in the contact scene that most tests feed in. Where
 * a helper's work is queued, the test calls Env.drainDb before reading back, and the getAllSquare
 * and getAllScenes callbacks fill their lists only during that drain; the NewlyContactsHelper
 * tests read straight after inserting. schema() collects each table's column names so a freshly
 * created database can be compared with one upgraded from version 1.
 */
package com.jh.contact.model.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.text.SpannableString;

import com.google.gson.Gson;
import com.jh.Env;
import com.jh.common.app.application.AppSystem;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.domain.SceneDTO;
import com.jh.contact.domain.SquareDTO;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.common.login.ILoginService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/** The data layer alone: the app itself is not started. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataLayerTest {
	/**
	 * Id logged in for every test and stored as the owning user of each row.
	 */
	private static final String ME = "me";
	/**
	 * Scene id the chat() rows are filed under.
	 */
	private static final String CONTACT_SCENE = "1920af7d-2aae-416c-a5e7-bcd108f91455";
	/**
	 * Scene id used for the advertiser messages.
	 */
	private static final String AD_SCENE = "20e19515-81a9-4e43-9c62-5fb3dd4e3895";
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Env.reset(app);
		// Logging in after the reset gives each test the same "me" user.
		ILoginService.getIntance().login(ME, ME);
	}

	/**
	 * Every message gets user app id "app", so detail queries for these rows must pass "app" as
	 * the app id.
	 */
	private static ChatMsgEntity chat(String msgId, String from, long time, String text) {
		ContactDTO contact = new ContactDTO();
		contact.setUserid(from);
		contact.setName(from);
		contact.setUserAppId("app");
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setContactDTO(contact);
		entity.setUserid(ME);
		entity.setMsgid(msgId);
		entity.setDate(new Date(time));
		entity.setMessage(text);
		entity.setType(ChatMsgEntity.CHAT_MSG_TYPE_TEXT);
		entity.setSceneType(CONTACT_SCENE);
		return entity;
	}

	/**
	 * TreeMap of TreeSets, so two schemas compare equal whatever the table or column order.
	 */
	private Map<String, TreeSet<String>> schema() {
		Map<String, TreeSet<String>> tables = new TreeMap<>();
		// Opens the file directly; flags 0 is SQLiteDatabase.OPEN_READWRITE and does not create
		// the file, so it must already exist.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(ContactBaseHelper.DB_NAME).getPath(), null, 0);
		// Skips SQLite's own tables and android_metadata, which the framework adds to every
		// database.
		Cursor t = db.rawQuery("select name from sqlite_master where type='table' and name not like 'sqlite_%' and name != 'android_metadata'", null);
		while (t.moveToNext()) {
			// LIMIT 0 returns no rows, but the cursor still knows the column names.
			Cursor c = db.rawQuery("select * from " + t.getString(0) + " limit 0", null);
			tables.put(t.getString(0), new TreeSet<>(Arrays.asList(c.getColumnNames())));
			c.close();
		}
		t.close();
		db.close();
		return tables;
	}

	@Test
	public void createdSchemaEqualsSchemaUpgradedFromVersion1() {
		// Opening writable triggers creation; closing releases the file so it can be read and then
		// deleted.
		SceneDBHelper.getInstance(app).getWritableDatabase().close();
		Map<String, TreeSet<String>> created = schema();
		app.deleteDatabase(ContactBaseHelper.DB_NAME);

		SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(ContactBaseHelper.DB_NAME), null);
		v1.execSQL("CREATE TABLE contacts(_id INTEGER PRIMARY KEY AUTOINCREMENT, logined_userid VARCHAR, from_id VARCHAR,"
				+ " user_name VARCHAR, head_url VARCHAR, user_account VARCHAR, location VARCHAR, scene_type VARCHAR, is_normal INTEGER)");
		v1.execSQL("CREATE TABLE contactdetail(_id INTEGER PRIMARY KEY AUTOINCREMENT, logined_userid VARCHAR, from_id VARCHAR,"
				+ " chat_date VARCHAR, message TEXT, type INTEGER, is_read INTEGER, is_read_nc INTEGER, sound_time INTEGER,"
				+ " isshow INTEGER, is_commeg INTEGER, img VARCHAR, ad_url VARCHAR, message_type INTEGER, localPath VARCHAR,"
				+ " msgid VARCHAR, upload_guid VARCHAR, status INTEGER, scene_type VARCHAR, isourself INTEGER)");
		v1.execSQL("CREATE TABLE newlycontacts(_id INTEGER PRIMARY KEY AUTOINCREMENT, logined_userid varchar, from_id varchar,"
				+ " msg_id varchar, head_url varchar, user_name varchar, img varchar, url varchar, msg_content varchar,"
				+ " sound varchar, isread INTEGER, type INTEGER, msg_type INTEGER, scene_type VARCHAR, chat_date varchar)");
		// Version 1 makes the helper upgrade from 1 instead of creating the tables.
		v1.setVersion(1);
		v1.close();
		Env.reset(app);
		SceneDBHelper.getInstance(app).getWritableDatabase().close();

		assertEquals(created, schema());
		// Because the two maps are equal, these columns and tables also came out of the upgrade
		// path, not just the create path.
		assertTrue(created.get("contactdetail").containsAll(Arrays.asList("square_id", "user_app_id", "head_url")));
		assertTrue(created.containsKey("square_table") && created.containsKey("contact_scene"));
	}

	@Test
	public void detailIsInsertedThenUpdatedByMsgid() throws Exception {
		ContactDetailHelper detail = ContactDetailHelper.getInstance(app);
		detail.insert(chat("m1", "bob", 1000, "hello"));
		detail.insert(chat("m1", "bob", 1000, "hello again"));
		Env.drainDb();

		List<ChatMsgEntity> rows = detail.queryAdviewsChatMsg(ME, "app", "bob", CONTACT_SCENE, null, 10);
		assertEquals(1, rows.size());
		assertEquals("hello again", rows.get(0).getMessage());
		assertEquals("bob", rows.get(0).getContactDTO().getUserid());

		ChatMsgEntity heard = chat("m2", "bob", 2000, "heard");
		heard.setRead(true);
		detail.insert(heard);
		Env.drainDb();
		// Expected true only at time 2000, where the row inserted as read sits, and false at 1000.
		assertTrue(detail.findUReadAudio(ME, "bob", "bob", 2000));
		assertFalse(detail.findUReadAudio(ME, "bob", "bob", 1000));

		// Two ads share msgid "a1", so only the later text "new price" is expected to remain.
		for (String text : new String[] { "sale", "new price" }) {
			// Gson's fromJson reads leniently, which accepts the single quotes and unquoted keys.
			AdvertiseMessageDto ad = new Gson().fromJson("{loginUserId:'me',fromid:'shop',msgid:'a1',content:[{text:'" + text + "'}]}",
					AdvertiseMessageDto.class);
			ad.setSceneType(AD_SCENE);
			ad.setDate(new Date(3000));
			detail.insertAdviewsChatMsg(ad);
		}
		Env.drainDb();
		// Ads are looked up under AppSystem's app id rather than "app", which is where the test
		// expects them stored.
		rows = detail.queryAdviewsChatMsg(ME, AppSystem.getInstance().getAppId(), "shop", AD_SCENE, null, 10);
		assertEquals(1, rows.size());
		assertEquals("new price", rows.get(0).getMessage());
	}

	@Test
	public void chatPagesHoldOnlyOlderRowsOldestFirst() throws Exception {
		ContactDetailHelper detail = ContactDetailHelper.getInstance(app);
		List<ChatMsgEntity> all = new ArrayList<>();
		for (int i = 1; i <= 5; i++) {
			ChatMsgEntity entity = chat("m" + i, "bob", i * 60000L, "text" + i);
			entity.setSquareId("sq");
			all.add(entity);
		}
		detail.insert(all);
		Env.drainDb();

		// Before minute 4 with limit 2 gives the two nearest older rows, m2 and m3, returned
		// oldest first.
		List<ChatMsgEntity> page = detail.queryAdviewsChatMsg(ME, "app", "bob", CONTACT_SCENE, new Date(4 * 60000L), 2);
		assertEquals(Arrays.asList("m2", "m3"), Arrays.asList(page.get(0).getMsgid(), page.get(1).getMsgid()));
		// Before minute 2 only m1 is older, so the page holds one row despite limit 10.
		page = detail.querySquareChatMsg(ME, "sq", new Date(2 * 60000L), 10);
		assertEquals(1, page.size());
		assertEquals("m1", page.get(0).getMsgid());
		// With a null date the newest three, m3..m5, come back oldest first.
		page = detail.querySquareChatMsg(ME, "sq", null, 3);
		assertEquals("m3", page.get(0).getMsgid());
		assertEquals("m5", page.get(2).getMsgid());
	}

	@Test
	public void sessionsAreUpsertedByTheirKeyOrBySquare() throws Exception {
		NewlyContactsHelper sessions = NewlyContactsHelper.getInstance(app);
		sessions.insert(chat("m1", "bob", 1000, "first"));
		sessions.insert(chat("m2", "bob", 2000, "second"));
		ChatMsgEntity otherScene = chat("m3", "bob", 3000, "elsewhere");
		otherScene.setSceneType("scene-x");
		sessions.insert(otherScene);
		ChatMsgEntity square1 = chat("m4", "ann", 4000, "in square");
		square1.setSquareId("sq");
		ChatMsgEntity square2 = chat("m5", "carl", 5000, "later in square");
		square2.setSquareId("sq");
		sessions.insert(square1);
		sessions.insert(square2);

		// m1 and m2 from bob in the contact scene share one session showing "second"; m3 in
		// "scene-x" is separate.
		List<NewlyContactsDto> contactRows = sessions.query(ME, CONTACT_SCENE);
		assertEquals(1, contactRows.size());
		assertEquals("second", contactRows.get(0).getMsgContent());
		assertEquals(1, sessions.query(ME, "scene-x").size());
		List<NewlyContactsDto> squares = sessions.querySquareNewlyContacts(ME);
		assertEquals(1, squares.size());
		assertEquals("later in square", squares.get(0).getMsgContent());

		// User app id "app2" gives bob a second session, while update() changes the "app" one to
		// "edited", leaving the set {edited, other app}.
		ChatMsgEntity otherApp = chat("m6", "bob", 6000, "other app");
		otherApp.getContactDTO().setUserAppId("app2");
		sessions.insert(otherApp);
		sessions.update(chat("m7", "bob", 7000, "edited"));
		List<String> texts = new ArrayList<>();
		for (NewlyContactsDto row : sessions.query(ME, CONTACT_SCENE)) {
			texts.add(row.getMsgContent());
		}
		assertEquals(new TreeSet<>(Arrays.asList("edited", "other app")), new TreeSet<>(texts));
	}

	@Test
	public void contactsKeepTheirPlaceAndMessagesSerializeAndCompare() throws Exception {
		ContactDTO contact = new ContactDTO();
		contact.setUserid("bob");
		contact.setSceneType(CONTACT_SCENE);
		contact.setLatitude(30.5f);
		contact.setLongitude(114.25f);
		ContactDBHelper.getInstance(app).insertAll(ME, Arrays.asList(contact));
		Env.drainDb();
		ContactDTO read = ContactDBHelper.getInstance(app).getUserInfoByID(ME, "bob");
		assertEquals(30.5f, read.getLatitude(), 0);
		assertEquals(114.25f, read.getLongitude(), 0);

		ChatMsgEntity entity = chat("m1", "bob", 1000, "[微笑]");
		entity.setSpannableString(new SpannableString("[微笑]"));
		entity.setMessageImage(new SoftReference<Bitmap>(null));
		// The test passes only if writeObject copes with the spannable and bitmap reference
		// fields.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(entity);

		NewlyContactsDto one = new NewlyContactsDto();
		one.setOthersideuserid("bob");
		one.setSceneType(CONTACT_SCENE);
		one.setSpannableString(new SpannableString("[微笑]"));
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(one);
		// A clone is expected to compare equal to its source.
		assertTrue(one.equals(one.clone()));
	}

	@Test
	public void sessionReadTopLastAndServiceQueries() throws Exception {
		NewlyContactsHelper sessions = NewlyContactsHelper.getInstance(app);
		sessions.insert(chat("m1", "bob", 1000, "old"));
		sessions.insert(chat("m2", "dan", 9000, "new"));
		ChatMsgEntity service = chat("m3", "clerk", 5000, "service");
		service.setSceneType("scene-cs");
		sessions.insert(service);
		ChatMsgEntity own = chat("m4", "boss", 6000, "own scene");
		own.setSceneType("scene-mine");
		sessions.insert(own);
		AdvertiseSetting.getInstance().setUserSceneType(ME, "scene-mine");

		NewlyContactsDto last = sessions.queryLast(ME, CONTACT_SCENE);
		assertEquals("dan", last.getOthersideuserid());
		assertFalse(last.isRead());
		// updateRead and updateIsTop must persist, since the re-query below builds a new object
		// from the table.
		sessions.updateRead(last);
		last.setTop(true);
		last.setTopTime(new Date(7000));
		sessions.updateIsTop(last);
		NewlyContactsDto reread = sessions.queryLast(ME, CONTACT_SCENE);
		assertTrue(reread.isRead() && reread.isTop());
		assertEquals(7000, reread.getTopTime().getTime());

		// Only clerk's "scene-cs" session is expected; the contact-scene rows and the scene set
		// through setUserSceneType are left out.
		List<NewlyContactsDto> cs = sessions.queryCS(ME);
		assertEquals(1, cs.size());
		assertEquals("clerk", cs.get(0).getOthersideuserid());

		// No ad session exists yet, so the last-ad query returns null.
		assertNull(sessions.queryLastAdviews(ME, AD_SCENE));
		AdvertiseMessageDto ad = new Gson().fromJson("{loginUserId:'me',fromid:'shop',msgid:'a1',content:[{text:'sale'}]}",
				AdvertiseMessageDto.class);
		ad.setSceneType(AD_SCENE);
		ad.setDate(new Date(8000));
		sessions.insertAdviewsList(ad);
		assertEquals("sale", sessions.queryLastAdviews(ME, AD_SCENE).getMsgContent());
	}

	@Test
	public void squaresScenesAndSettingsAreKept() {
		SquareDBHelper squares = SquareDBHelper.getInstance(app);
		SquareDTO square = new SquareDTO();
		square.setSquareId("sq");
		square.setSquareName("Square");
		square.setWelcome("hi");
		squares.addAllSquare(Arrays.asList(square));
		final List<List<SquareDTO>> readSquares = new ArrayList<>();
		squares.getAllSquare(ME, new QueryCallBack<List<SquareDTO>>() {
			@Override
			public void finish(Object obj) {
				readSquares.add(getData());
			}
		});
		SceneDBHelper scenes = SceneDBHelper.getInstance(app);
		SceneDTO scene = new SceneDTO();
		scene.setSceneType("scene-cs");
		scene.setSceneName("Service");
		scenes.insertAll(Arrays.asList(scene));
		// Set before the read is queued, so the read sees the flag set.
		scenes.updateHeadUrlFlag("scene-cs", true);
		final List<List<SceneDTO>> readScenes = new ArrayList<>();
		scenes.getAllScenes(new QueryCallBack<List<SceneDTO>>() {
			@Override
			public void finish(Object obj) {
				readScenes.add(getData());
			}
		});
		// One drain runs the queued writes and both queries, filling the two callback lists.
		Env.drainDb();

		assertEquals("Square", readSquares.get(0).get(0).getSquareName());
		assertEquals("hi", readSquares.get(0).get(0).getWelcome());
		// Finds the stored scene through indexOf, which relies on SceneDTO equality matching the
		// read copy.
		SceneDTO read = readScenes.get(0).get(readScenes.get(0).indexOf(scene));
		assertEquals("Service", read.getSceneName());
		assertTrue(read.isHasGetUserHead());

		AdvertiseSetting setting = AdvertiseSetting.getInstance();
		setting.setIsSquareNotifySound(ME, "sq", false);
		setting.setIsJoinedSquare(ME, "sq", true);
		assertFalse(setting.isSquareNotifySound(ME, "sq"));
		// Only the pair (me, sq) changed: other squares and other users keep sound on and joined
		// off.
		assertTrue(setting.isSquareNotifySound(ME, "other"));
		assertTrue(setting.isSquareNotifySound("you", "sq"));
		assertTrue(setting.isJoinedSquare(ME, "sq"));
		assertFalse(setting.isJoinedSquare("you", "sq"));
	}
}
