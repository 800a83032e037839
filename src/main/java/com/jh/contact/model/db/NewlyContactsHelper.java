/*
 * Keeps one summary row per conversation for a logged-in user in the SQLite table newlycontacts,
 * and reads those rows back as NewlyContactsDto objects. Writers turn chat messages, DTOs, group
 * topics or ad messages into ContentValues through initValue or initValueAdviews, then upsert
 * them: they count the rows that match a key and update when the count is above zero, otherwise
 * insert. A row is keyed by logined_userid plus square_id when a square id is present, and
 * otherwise by logined_userid, user_app_id, from_id and scene_type. Readers filter by user and
 * scene_type and map each cursor row back, parsing chat_date with the same DatePattern used to
 * write it. All data methods are synchronized on the one shared instance, and each call gets the
 * database from getWritableDatabase.
 */
package com.jh.contact.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jh.common.app.application.AppSystem;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.domain.ReturnTopicDTO;
import com.jh.contact.model.NewlyContactsTable;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.Constants;
import com.jh.contact.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewlyContactsHelper extends ContactBaseHelper {
	/**
	 * Format of the chat_date text column. Every writer formats with it and every reader parses
	 * with it, so rows written under another pattern would not match what the readers parse. The
	 * fields are fixed-width and run from year down to milliseconds, so sorting the text
	 * descending, as queryLast and queryCS do, also sorts by time.
	 */
	private final String DatePattern = "yyyy-MM-dd HH:mm:ss:SSS";
	/**
	 * Single shared instance, created on the first getInstance call and returned by every later
	 * call.
	 */
	private static NewlyContactsHelper newlyContactsHelper;
	
	private NewlyContactsHelper(Context context) {
		super(context);
	}

	/**
	 * Lazily creates the shared helper on first use; later calls ignore their context argument and
	 * return the same object.
	 */
	public static NewlyContactsHelper getInstance(Context context) {
		if (newlyContactsHelper == null) {
			// The application context is passed so the long-lived helper does not keep the
			// caller's own context, for example an Activity, alive.
			newlyContactsHelper = new NewlyContactsHelper(
					context.getApplicationContext());
		}
		return newlyContactsHelper;
	}

	/**
	 * Delegates table creation to ContactBaseHelper unchanged.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		super.onCreate(db);
	}

	/**
	 * Delegates schema upgrades to ContactBaseHelper unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onUpgrade(db, oldVersion, newVersion);
	}

	/**
	 * 根据userid和squareid获取群聊欢迎语
	 *
	 * @param userId
	 * @param squareId
	 * @return
	 */
	public synchronized String getGroupChatWelDes(String userId, String squareId) {
		// Stays an empty string when no row matches or the query throws SQLException. A matching
		// row whose salutatory is NULL makes the result null.
		String str = "";
		SQLiteDatabase database = getWritableDatabase();
		String sql = "select salutatory  from newlycontacts where logined_userid=? and square_id = ? ";
		String[] selectionArgs = new String[] { userId, squareId };
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, selectionArgs);
			if (cursor != null) {
				// Only the first matching row is read; any further rows for the same user and
				// square are ignored.
				if (cursor.moveToFirst()) {
					str = cursor.getString(cursor
							.getColumnIndex("salutatory"));
				}
			}
		} catch (SQLException e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		database.close();
		return str;
	}

	/**
	 * 插入群信息
	 *
	 * @param list
	 * @param userId
	 */
	public synchronized void insertGroupChatInfo(List<ReturnTopicDTO> list,
			String userId) {
		// A null or empty list returns before the database is opened.
		if (list == null || list.size() <= 0) {
			return;
		}
		SQLiteDatabase database = getWritableDatabase();
		// Each topic is upserted on its own, keyed by the user plus the topic id stored as
		// square_id.
		for (ReturnTopicDTO chatDto : list) {
			String sql = "select * from newlycontacts where logined_userid=? and square_id = ? ";
			String[] selectionArgs = new String[] { userId, chatDto.getId() };
			Cursor cursor = null;
			// Stays 0 if the count query throws SQLException, so the topic is then inserted as a
			// new row.
			int count = 0;
			try {
				cursor = database.rawQuery(sql, selectionArgs);
				count = cursor.getCount();
			} catch (SQLException e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// Only the group columns are written. On update, the other columns of an existing row,
			// such as message content, isread and is_top, keep their values. On insert, they take
			// the table defaults.
			ContentValues cv = new ContentValues();
			cv.put("square_appid", chatDto.getAppId());
			cv.put("square_id", chatDto.getId());
			cv.put("square_name", chatDto.getName());
			cv.put("head_url", chatDto.getIcon());
			cv.put("salutatory", chatDto.getWel());
			cv.put("logined_userid", userId);
			if (count > 0) {
				String whereClause = "logined_userid=? and square_id = ? ";
				// selectionArgs holds the user and square id in the same order as the
				// placeholders, so it serves as the where arguments too.
				database.update("newlycontacts", cv, whereClause,
						selectionArgs);
			} else {
				database.insert("newlycontacts", null, cv);
			}
		}
		database.close();
	}

	/**
	 * 添加新的联系人
	 *
	 * @param chatMsgEntity
	 * @throws Exception
	 */
	public synchronized void insert(ChatMsgEntity chatMsgEntity)
			throws Exception {
		// The database is opened before the contact check, so a message without a ContactDTO
		// writes nothing.
		SQLiteDatabase database = getWritableDatabase();
		ContactDTO contactDTO = chatMsgEntity.getContactDTO();

		if (contactDTO != null) {
			// Default key for a one-to-one conversation: user, app id of the contact, contact id
			// and scene type.
			String sql = "select * from newlycontacts where logined_userid=? and user_app_id=? and from_id=? and scene_type = ? ";
			String squareId = chatMsgEntity.getSquareId();
			String[] selectionArgs = new String[] {
					chatMsgEntity.getUserid(),
					chatMsgEntity.getContactDTO().getUserAppId(),
					contactDTO.getUserid(),
					chatMsgEntity.getSceneType()
					};
			// A non-empty square id switches to the group key. For example, with square id "s1",
			// any row of this user with square_id "s1" matches, whatever its from_id or
			// scene_type.
			if (!TextUtils.isEmpty(squareId)) {
				sql = "select * from newlycontacts where logined_userid=? and square_id = ? ";
				selectionArgs = new String[] {
						chatMsgEntity.getUserid(), chatMsgEntity.getSquareId() };
			}
			Cursor cursor = null;
			try {
				cursor = database.rawQuery(sql, selectionArgs);
				// Existing row: overwrite it with the full values from initValue. No row: insert a
				// new one.
				if (cursor.getCount() > 0) {
					String sceneType = chatMsgEntity.getSceneType();
					// The update uses the same key as the count query above, so it hits the rows
					// that were counted.
					String whereClause = "logined_userid=? and user_app_id=? and from_id=? and scene_type = ? ";
					selectionArgs = new String[] {
							chatMsgEntity.getUserid(), chatMsgEntity.getContactDTO().getUserAppId(), contactDTO.getUserid(),sceneType};

					if (!TextUtils.isEmpty(squareId)) {
						// In the group case sceneType is reused to carry the square id as the
						// second where argument.
						sceneType = squareId;
						whereClause = "logined_userid=? and square_id = ? ";
						selectionArgs = new String[] {
								chatMsgEntity.getUserid(),
								sceneType };
					}
					int updateCount = database.update("newlycontacts", initValue(chatMsgEntity),
							whereClause, selectionArgs);
					if (updateCount <= 0) {
						cursor.close();
					}
				} else {
					// The insert writes all columns that initValue(ChatMsgEntity) sets; is_top,
					// top_time and salutatory are left at their defaults.
					database.insert("newlycontacts", null,
							initValue(chatMsgEntity));
				}
			} catch (SQLException e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			database.close();
		}
	}

	/**
	 * 添加新的联系人信息(拆分)
	 *
	 * @param NewlyContactsDtos
	 */
	public synchronized void insert(List<NewlyContactsDto> NewlyContactsDtos) {
		// Only null returns early; an empty list still opens and closes the database.
		if (NewlyContactsDtos == null) {
			return;
		}
		SQLiteDatabase database = getWritableDatabase();
		String tableName = "newlycontacts";
		String sql = "select * from " + tableName
				+ " where logined_userid=? and user_app_id=? and from_id=? and scene_type = ? ";
		String whereClause = "logined_userid=? and user_app_id=? and from_id=? and scene_type = ? ";
		// Each DTO is matched only by the four-column key; unlike insert(ChatMsgEntity), a square
		// id does not change the key here.
		for (NewlyContactsDto NewlyContactsDto : NewlyContactsDtos) {
			String[] selectionArgs = new String[] {
					NewlyContactsDto.getLoginUserId(),
					NewlyContactsDto.getUserAppId(),
					NewlyContactsDto.getOthersideuserid(),
					NewlyContactsDto.getSceneType()};
			// The cursor is used only for its count.
			Cursor cursor = database.rawQuery(sql, selectionArgs);
			int count = cursor.getCount();
			cursor.close();
			if (count > 0) {
				database.update(tableName,
						initValue(NewlyContactsDto), whereClause, selectionArgs);
			} else {
				database.insert(tableName, null, initValue(NewlyContactsDto));
			}
		}
		database.close();
	}

	/**
	 * 添加广告超市消息
	 *
	 * @param advertiseMessage
	 */
	public synchronized void insertAdviewsList(
			AdvertiseMessageDto advertiseMessage) {
		if (advertiseMessage == null) {
			return;
		}
		SQLiteDatabase database = getWritableDatabase();
		// Ad rows are keyed by user, from_id and scene_type only. user_app_id is not part of the
		// key, and initValueAdviews fills it from AppSystem.
		String sql = "select * from newlycontacts where logined_userid=?"
				+ " and from_id=? and scene_type = ? ";
		String tableName = "newlycontacts";
		String where = "logined_userid=? and from_id=? and scene_type = ? ";
		String[] selectionArgs = new String[] {
				advertiseMessage.getLoginUserId(),
				advertiseMessage.getFromid(),
				advertiseMessage.getSceneType()};
		// The cursor is used only for its count.
		Cursor cursor = database.rawQuery(sql, selectionArgs);
		int count = cursor.getCount();
		cursor.close();
		// Update-or-insert with the ad values; initValueAdviews reads the first content item, so
		// an ad message with an empty content list fails here.
		if (count > 0) {
			database.update(tableName,
					initValueAdviews(advertiseMessage), where, selectionArgs);
		} else {
			database.insert(tableName, null,
					initValueAdviews(advertiseMessage));
		}
		database.close();
	}

	/**
	 * Upserts one NewlyContactsDto with initValue, choosing the key the same way
	 * insert(ChatMsgEntity) does: the group key when the DTO has a square id, otherwise the
	 * four-column key.
	 */
	public synchronized void updateAdviewsList(NewlyContactsDto advertiseMessage){
		if (advertiseMessage == null) {
			return;
		}
		String squareId = advertiseMessage.getSquareId();
		SQLiteDatabase database = getWritableDatabase();
		String sql = "select * from newlycontacts where logined_userid=? and user_app_id=?"
				+ " and from_id=? and scene_type = ? ";
		String tableName = "newlycontacts";
		String where = "logined_userid=? and user_app_id=? and from_id=? and scene_type = ? ";
		String[] selectionArgs = new String[] {
				advertiseMessage.getLoginUserId(),
				advertiseMessage.getUserAppId(),
				advertiseMessage.getOthersideuserid(),
				advertiseMessage.getSceneType()};
		// A non-empty square id replaces both the count query and the update key with user plus
		// square_id.
		if (!TextUtils.isEmpty(squareId)) {
			sql = "select * from newlycontacts where logined_userid=? and square_id=? ";
			where = "logined_userid=? and square_id=?  ";
			selectionArgs = new String[] { advertiseMessage.getLoginUserId(), advertiseMessage.getSquareId() };
		}
		Cursor cursor = database.rawQuery(sql, selectionArgs);
		int count = cursor.getCount();
		cursor.close();
		// Update or insert, based on the count of rows matching the chosen key.
		if (count > 0) {
			database.update(tableName, initValue(advertiseMessage), where, selectionArgs);
		} else {
			database.insert(tableName, null, initValue(advertiseMessage));
		}
		database.close();
	}

	/**
	 * Marks one conversation row as read and stamps its chat_date from the DTO. Only these two
	 * columns change. The row is matched by the group key when a square id is set, otherwise by
	 * the four-column key.
	 */
	public synchronized void updateRead(NewlyContactsDto NewlyContactsDto) {
		SQLiteDatabase database = getWritableDatabase();
		String tableName = "newlycontacts";
		String whereClause = "logined_userid=? and user_app_id=? and from_id=? and scene_type = ?";
		String[] whereArgs = new String[] {
				NewlyContactsDto.getLoginUserId(),
				NewlyContactsDto.getUserAppId(),
				NewlyContactsDto.getOthersideuserid(),
				NewlyContactsDto.getSceneType()};
		//更新是否读过标记
		NewlyContactsDto.setRead(true);

		// The square id is checked after the four-column arguments are built, so it overrides them
		// when present.
		String squareId = NewlyContactsDto.getSquareId();
		if (!TextUtils.isEmpty(squareId)) {
			whereClause = "logined_userid=? and square_id=? ";
			whereArgs = new String[] { NewlyContactsDto.getLoginUserId(), NewlyContactsDto.getSquareId() };
		}
		ContentValues cv = new ContentValues();
		// Always 1, because setRead(true) ran on the DTO just above; the caller's DTO is also left
		// marked as read.
		cv.put("isread", NewlyContactsDto.isRead() ? 1 : 0);
		// The DTO's date becomes the row's chat_date, which moves the row in the date-ordered
		// queries such as queryLast and queryCS.
		cv.put("chat_date", DateUtil.SimpleDateFormat(DatePattern, NewlyContactsDto.getDate()));
		database.update(tableName, cv, whereClause, whereArgs);
		database.close();
	}

	/**
	 * 更新会话是否置顶
	 *
	 * @param NewlyContactsDto
	 */
	public synchronized void updateIsTop(NewlyContactsDto NewlyContactsDto) {
		// Writes only is_top and top_time. The key is the group key when the DTO has a square id,
		// otherwise the four-column key.
		SQLiteDatabase database = getWritableDatabase();
		String tableName = "newlycontacts";
		String squareId = NewlyContactsDto.getSquareId();
		String whereClause ="logined_userid=? and user_app_id=? and from_id=? and scene_type = ?";
		String[]whereArgs = new String[] {
				 NewlyContactsDto.getLoginUserId(),
				 NewlyContactsDto.getUserAppId(),
				 NewlyContactsDto.getOthersideuserid(),
				 NewlyContactsDto.getSceneType()};

		if (!TextUtils.isEmpty(squareId)) {
			 whereClause = "logined_userid=? and square_id = ?";
			 whereArgs = new String[] {
					 NewlyContactsDto.getLoginUserId(), NewlyContactsDto.getSquareId() };

		}
		ContentValues cv = new ContentValues();
		cv.put("is_top", NewlyContactsDto.isTop() ? 1 : 0);
		// getTopTime must be non-null. It is stored as epoch milliseconds, which the readers turn
		// back into a Date only when the stored value is above 0.
		cv.put("top_time", NewlyContactsDto.getTopTime().getTime());
		database.update(tableName, cv, whereClause, whereArgs);
		database.close();
	}

	/**
	 * 更新新的联系人信息
	 *
	 * @param NewlyContactsDtos
	 */
	public synchronized void update(List<NewlyContactsDto> NewlyContactsDtos) {
		// Update-only: a DTO with no matching row is not inserted, and the square id is never used
		// as the key here.
		if (NewlyContactsDtos == null) {
			return;
		}
		SQLiteDatabase database = getWritableDatabase();
		String tableName = "newlycontacts";
		String whereClause = "logined_userid=? and user_app_id=? and from_id=? and scene_type = ? ";
		for (NewlyContactsDto NewlyContactsDto : NewlyContactsDtos) {

			String[]whereArgs = new String[] {
					NewlyContactsDto.getLoginUserId(),
					NewlyContactsDto.getUserAppId(),
					NewlyContactsDto.getOthersideuserid(),
					NewlyContactsDto.getSceneType()};

			// Each DTO overwrites all columns that initValue sets; is_top, top_time and salutatory
			// are not among them, so they are kept.
			database.update(tableName, initValue(NewlyContactsDto), whereClause,
					whereArgs);
		}
		database.close();
	}

	/**
	 * 将广告消息内容转到NewlyContacts表，做初始化
	 */
	private ContentValues initValueAdviews(AdvertiseMessageDto AdvertiseMessage) {
		// Maps an ad message onto the shared table columns. Its first content item supplies img,
		// url and msg_content.
		ContentValues cv = new ContentValues();
		cv.put("logined_userid", AdvertiseMessage.getLoginUserId());
		cv.put("from_id", AdvertiseMessage.getFromid());
		cv.put("isread", AdvertiseMessage.isRead() ? 1 : 0);
		cv.put("head_url", AdvertiseMessage.getIconPath());
		cv.put("user_name", AdvertiseMessage.getUserName());
		// type is written as the fixed value 2 for every ad row, whatever the message holds.
		cv.put("type", 2);
		cv.put("msg_id", AdvertiseMessage.getMsgid());

		// Only the first content item is stored. The content list must be non-empty, or this line
		// throws.
		AdvertiseMessageDto.MessageDetal desc = AdvertiseMessage.getContent().get(0);// 广告消息集合
		cv.put("img", desc.getImg());
		cv.put("url", desc.getUrl());
		cv.put("msg_content", desc.getText());

		cv.put("chat_date",
				DateUtil.SimpleDateFormat(DatePattern, AdvertiseMessage.getDate()));
		cv.put("scene_type", AdvertiseMessage.getSceneType());
		// user_app_id comes from the running app's id in AppSystem, not from the message.
		cv.put("user_app_id", AppSystem.getInstance().getAppId());
		cv.put("msg_type", AdvertiseMessage.getType());
		return cv;
	}

	/**
	 * 把值放入NewlyContacts
	 *
	 * @param NewlyContactsDto
	 * @return
	 */
	private ContentValues initValue(NewlyContactsDto NewlyContactsDto) {
		// Copies every DTO field into its column, including the square fields. A null field is
		// written as NULL, so an update through these values clears that column. is_top, top_time
		// and salutatory are never set here, so updates keep them.
		ContentValues cv = new ContentValues();
		cv.put("logined_userid", NewlyContactsDto.getLoginUserId());
		cv.put("from_id", NewlyContactsDto.getOthersideuserid());
		cv.put("isread", NewlyContactsDto.isRead() ? 1 : 0);
		cv.put("head_url", NewlyContactsDto.getHeadsculpture());
		cv.put("user_name", NewlyContactsDto.getName());
		cv.put("type", NewlyContactsDto.getType());
		cv.put("msg_id", NewlyContactsDto.getMsgId());
		cv.put("img", NewlyContactsDto.getImg());
		cv.put("url", NewlyContactsDto.getUrl());
		cv.put("sound", NewlyContactsDto.getSound());
		cv.put("msg_content", NewlyContactsDto.getMsgContent());
		cv.put("msg_type", NewlyContactsDto.getMsgType());
		cv.put("chat_date",
				DateUtil.SimpleDateFormat(DatePattern, NewlyContactsDto.getDate()));
		cv.put("scene_type", NewlyContactsDto.getSceneType());
		cv.put("square_appid", NewlyContactsDto.getSquareAppId());
		cv.put("square_id", NewlyContactsDto.getSquareId());
		cv.put("square_name", NewlyContactsDto.getSquareName());
		cv.put("user_app_id", NewlyContactsDto.getUserAppId());
		return cv;
	}

	/**
	 * 把值放入NewlyContacts
	 *
	 * @param chatMsgEntity
	 * @return
	 */
	private ContentValues initValue(ChatMsgEntity chatMsgEntity) {
		// contactDTO is dereferenced below, so the message must carry a ContactDTO.
		ContactDTO contactDTO = chatMsgEntity.getContactDTO();
		ContentValues cv = new ContentValues();
		cv.put("head_url", contactDTO.getUrl());
		cv.put("user_name", contactDTO.getName());
		cv.put("isread", chatMsgEntity.isRead() ? 1 : 0);
		cv.put("chat_date",
				DateUtil.SimpleDateFormat(DatePattern, chatMsgEntity.getDate()));
		cv.put("msg_type", chatMsgEntity.getType());
		// The row is an ad row only for an ad message; every other message is stored as a contact
		// row.
		int type = NewlyContactsTable.TYPE_CONTACT;
		int messageType = chatMsgEntity.getMessageType();
		if (messageType == ChatMsgEntity.TYPE_AD) {
			type = NewlyContactsTable.TYPE_AD;
		} else {
			type = NewlyContactsTable.TYPE_CONTACT;
		}
		// Only one content column is filled, chosen by message type, and the other two are left
		// out of the values. After a picture and then a text message, the row's old img stays, but
		// readers choose the column from msg_type and ignore it. Any other type writes no content
		// at all.
		int msgType = chatMsgEntity.getType();
		String message = chatMsgEntity.getMessage();

		// 1: 文本, 2: 语音, 3: 图片
		if (msgType == ChatMsgEntity.CHAT_MSG_TYPE_TEXT) {
			cv.put("msg_content", message);
		} else if (msgType == ChatMsgEntity.CHAT_MSG_TYPE_AUDIO) {
			cv.put("sound", message);
		} else if (msgType == ChatMsgEntity.CHAT_MSG_TYPE_PIC) {
			cv.put("img", message);
		}

		// Key columns are written too, so an update can rewrite the key itself, for example the
		// scene_type of a group row matched only by square id.
		cv.put("logined_userid", chatMsgEntity.getUserid());
		cv.put("from_id", contactDTO.getUserid());
		cv.put("type", type);
		cv.put("scene_type", chatMsgEntity.getSceneType());
		cv.put("square_appid", chatMsgEntity.getSquareAppId());
		cv.put("square_id", chatMsgEntity.getSquareId());
		cv.put("square_name", chatMsgEntity.getSquareName());
		// user_app_id comes from the contact, matching the value used in the one-to-one key.
		cv.put("user_app_id", contactDTO.getUserAppId());
		return cv;
	}

	/**
	 * 使用userid查找所有的新的联系人
	 *
	 * @param
	 * @return
	 */
	public synchronized List<NewlyContactsDto> query(String userid, String sceneType)
			throws Exception {
		// Returns the one-to-one rows of one scene type: rows whose square_id is NULL or empty.
		// They come back unordered, and the list is empty when none match.
		List<NewlyContactsDto> contactsDtos = new ArrayList<NewlyContactsDto>();
		SQLiteDatabase database = getWritableDatabase();
		String sql = "select * from newlycontacts where logined_userid=? and scene_type=? and ( square_id is null or square_id = '' )";
		String[] selectionArgs = new String[] { userid, sceneType };
		Cursor cursor = database.rawQuery(sql, selectionArgs);
		while (cursor.moveToNext()) {
			NewlyContactsDto contactsDto = new NewlyContactsDto();
			contactsDto.setDate(DateUtil.SimpleDateFormatToDate(
					DatePattern,
					cursor.getString(cursor.getColumnIndex("chat_date"))));
			contactsDto.setHeadsculpture(cursor.getString(cursor
					.getColumnIndex("head_url")));
			// isread is true only when the stored value is exactly 1.
			contactsDto.setRead(cursor.getInt(cursor.getColumnIndex("isread")) == 1 ? true
					: false);
			contactsDto.setName(cursor.getString(cursor
					.getColumnIndex("user_name")));
			String othersideuserid = cursor.getString(cursor
					.getColumnIndex("from_id"));
			contactsDto.setOthersideuserid(othersideuserid);

			contactsDto.setMsgType(cursor.getInt(cursor
					.getColumnIndex("msg_type")));
			contactsDto.setType(cursor.getInt(cursor.getColumnIndex("type")));
			contactsDto.setTop(cursor.getInt(cursor
					.getColumnIndex("is_top")) == 1 ? true : false);
			long topTime = cursor.getLong(cursor
					.getColumnIndex("top_time"));
			// A top_time of 0 leaves the DTO's top time unset, so an unpinned row has no Date.
			if (topTime > 0) {
				contactsDto.setTopTime(new Date(topTime));
			}
			contactsDto.setLoginUserId(cursor.getString(cursor
					.getColumnIndex("logined_userid")));
			contactsDto.setSceneType(cursor.getString(cursor
					.getColumnIndex("scene_type")));
			contactsDto.setSquareId(cursor.getString(cursor
					.getColumnIndex("square_id")) );
			contactsDto.setSquareAppId(cursor.getString(cursor
					.getColumnIndex("square_appid")) );
			contactsDto.setUserAppId(cursor.getString(cursor
					.getColumnIndex("user_app_id")));
			// The preview column is chosen by msg_type. Text is cut to its first 50 characters, so
			// a 120-character message yields characters 0 to 49. Other types leave all three
			// preview fields unset.
			int msgType = contactsDto.getMsgType();
			if (msgType == ChatMsgEntity.CHAT_MSG_TYPE_TEXT) {
				String msgContent = cursor.getString(cursor
						.getColumnIndex("msg_content"));
				if (!TextUtils.isEmpty(msgContent) && msgContent.length() > 50) {
					msgContent = msgContent.substring(0, 50);
				}
				contactsDto.setMsgContent(msgContent);
			} else if (msgType == ChatMsgEntity.CHAT_MSG_TYPE_AUDIO) {
				String sound = cursor.getString(cursor
						.getColumnIndex("sound"));
				contactsDto.setSound(sound);
			} else if (msgType == ChatMsgEntity.CHAT_MSG_TYPE_PIC) {
				String imgUrl = cursor.getString(cursor
						.getColumnIndex("img"));
				contactsDto.setImg(imgUrl);
			}
			
			contactsDtos.add(contactsDto);
		}
		// A failure while mapping is not caught, so the cursor and database stay open when the
		// exception leaves the method.
		cursor.close();
		database.close();
		return contactsDtos;
	}

	/**
	 * 查询群聊会话
	 *
	 * @param userid
	 * @return
	 * @throws Exception
	 */
	public synchronized List<NewlyContactsDto> querySquareNewlyContacts(
			String userid) throws Exception {
		// Returns only group rows, those with a non-empty square_id, in no particular order. These
		// are the rows that insertGroupChatInfo and the group key write.
		List<NewlyContactsDto> contactsDtos = new ArrayList<NewlyContactsDto>();
		SQLiteDatabase database = getWritableDatabase();
		String sql = "select * from newlycontacts where logined_userid=? and square_id is not null and square_id != '' ";
		String[] selectionArgs = new String[] { userid };
		Cursor cursor = database.rawQuery(sql, selectionArgs);
		while (cursor.moveToNext()) {
			NewlyContactsDto contactsDto = new NewlyContactsDto();
			// Unlike the other readers, this one never fails on the date. An empty or unparseable
			// chat_date becomes the current time, so a group created by insertGroupChatInfo
			// without any message still gets a date.
			String tm = cursor
					.getString(cursor.getColumnIndex("chat_date"));
			if(!TextUtils.isEmpty(tm)){
				try {
					contactsDto.setDate(DateUtil.SimpleDateFormatToDate(
							DatePattern, tm));
				} catch (Exception e) {
					contactsDto.setDate(new Date());
				}
			}else{
				contactsDto.setDate(new Date());
			}
			
			contactsDto.setHeadsculpture(cursor.getString(cursor
					.getColumnIndex("head_url")));
			contactsDto.setRead(cursor.getInt(cursor.getColumnIndex("isread")) == 1 ? true
					: false);
			contactsDto.setName(cursor.getString(cursor
					.getColumnIndex("user_name")));
			String othersideuserid = cursor.getString(cursor
					.getColumnIndex("from_id"));
			contactsDto.setOthersideuserid(othersideuserid);
			contactsDto.setMsgType(cursor.getInt(cursor
					.getColumnIndex("msg_type")));
			contactsDto.setType(cursor.getInt(cursor.getColumnIndex("type")));
			contactsDto.setTop(cursor.getInt(cursor
					.getColumnIndex("is_top")) == 1 ? true : false);
			long topTime = cursor.getLong(cursor
					.getColumnIndex("top_time"));
			if (topTime > 0) {
				contactsDto.setTopTime(new Date(topTime));
			}
			contactsDto.setLoginUserId(cursor.getString(cursor
					.getColumnIndex("logined_userid")));
			contactsDto.setSceneType(cursor.getString(cursor
					.getColumnIndex("scene_type")));

			int msgType = contactsDto.getMsgType();
			if (msgType == ChatMsgEntity.CHAT_MSG_TYPE_TEXT) {
				String msgContent = cursor.getString(cursor
						.getColumnIndex("msg_content"));
				if (!TextUtils.isEmpty(msgContent) && msgContent.length() > 50) {
					msgContent = msgContent.substring(0, 50);
				}
				contactsDto.setMsgContent(msgContent);
			} else if (msgType == ChatMsgEntity.CHAT_MSG_TYPE_AUDIO) {
				String sound = cursor.getString(cursor
						.getColumnIndex("sound"));
				contactsDto.setSound(sound);
			} else if (msgType == ChatMsgEntity.CHAT_MSG_TYPE_PIC) {
				String imgUrl = cursor.getString(cursor
						.getColumnIndex("img"));
				contactsDto.setImg(imgUrl);
			}
			// Group rows also carry the welcome text and square name; user_app_id is not read for
			// them.
			contactsDto.setWelcomeDes(cursor.getString(cursor
					.getColumnIndex("salutatory")));
			contactsDto.setSquareId(cursor.getString(cursor
					.getColumnIndex("square_id")));
			contactsDto.setSquareAppId(cursor.getString(cursor
					.getColumnIndex("square_appid")));
			contactsDto.setSquareName(cursor.getString(cursor
					.getColumnIndex("square_name")));
			contactsDtos.add(contactsDto);
		}
		cursor.close();
		database.close();
		return contactsDtos;
	}

	/**
	 * 返回最后一条新的联系人
	 *
	 * @param userid
	 * @param sceneType
	 * @return
	 */
	public synchronized NewlyContactsDto queryLast(String userid, String sceneType)
			throws Exception {
		// Stays null when the user has no row for the scene type.
		NewlyContactsDto contactsDto = null;
		SQLiteDatabase database = getWritableDatabase();
		// Newest row first, by the chat_date text; the limit is bound as the string "1", so at
		// most one row is returned. Group rows are not excluded.
		String sql = "select * from newlycontacts where logined_userid=? and scene_type=? order by chat_date  desc limit ? ";
		String[] selectionArgs = new String[] { userid, sceneType, "1" };
		Cursor cursor = database.rawQuery(sql, selectionArgs);
		// The loop body runs at most once because of the limit.
		while (cursor.moveToNext()) {
			contactsDto = new NewlyContactsDto();
			contactsDto.setDate(DateUtil.SimpleDateFormatToDate(
					DatePattern,
					cursor.getString(cursor.getColumnIndex("chat_date"))));
			contactsDto.setHeadsculpture(cursor.getString(cursor
					.getColumnIndex("head_url")));
			contactsDto.setRead(cursor.getInt(cursor.getColumnIndex("isread")) == 1 ? true
					: false);
			contactsDto.setName(cursor.getString(cursor
					.getColumnIndex("user_name")));
			String othersideuserid = cursor.getString(cursor
					.getColumnIndex("from_id"));
			contactsDto.setOthersideuserid(othersideuserid);
			contactsDto.setMsgType(cursor.getInt(cursor
					.getColumnIndex("msg_type")));
			contactsDto.setType(cursor.getInt(cursor.getColumnIndex("type")));
			contactsDto.setLoginUserId(cursor.getString(cursor
					.getColumnIndex("logined_userid")));
			contactsDto.setTop(cursor.getInt(cursor
					.getColumnIndex("is_top")) == 1 ? true : false);
			long topTime = cursor.getLong(cursor
					.getColumnIndex("top_time"));
			if (topTime > 0) {
				contactsDto.setTopTime(new Date(topTime));
			}
			contactsDto.setSceneType(cursor.getString(cursor
					.getColumnIndex("scene_type")));
			contactsDto.setSquareId(cursor.getString(cursor
					.getColumnIndex("square_id")));
			contactsDto.setSquareAppId(cursor.getString(cursor
					.getColumnIndex("square_appid")));

			contactsDto.setUserAppId(cursor.getString(cursor
					.getColumnIndex("user_app_id")));

			int msgType = contactsDto.getMsgType();
			if (msgType == ChatMsgEntity.CHAT_MSG_TYPE_TEXT) {
				String msgContent = cursor.getString(cursor
						.getColumnIndex("msg_content"));
				if (!TextUtils.isEmpty(msgContent) && msgContent.length() > 50) {
					msgContent = msgContent.substring(0, 50);
				}
				contactsDto.setMsgContent(msgContent);
			} else if (msgType == ChatMsgEntity.CHAT_MSG_TYPE_AUDIO) {
				String sound = cursor.getString(cursor
						.getColumnIndex("sound"));
				contactsDto.setSound(sound);
			} else if (msgType == ChatMsgEntity.CHAT_MSG_TYPE_PIC) {
				String imgUrl = cursor.getString(cursor
						.getColumnIndex("img"));
				contactsDto.setImg(imgUrl);
			}
		}
		cursor.close();
		database.close();
		return contactsDto;
	}

	/**
	 * 查询公共号最新消息
	 *
	 * @param userid
	 * @return
	 */
	public synchronized List<NewlyContactsDto> queryCS(String userid)
			throws Exception {
		List<NewlyContactsDto> newlyContactsDtos = new ArrayList<NewlyContactsDto>();
		SQLiteDatabase database = getWritableDatabase();
		// The user's own scene type, from AdvertiseSetting, is excluded along with the contact, ad
		// and sys scene types.
		String userSceneType = AdvertiseSetting.getInstance().getUserSceneType(userid);
		// Keeps only non-group rows whose scene_type is none of the four bound values, newest
		// chat_date first.
		String sql = "select * from newlycontacts where logined_userid=? and scene_type!=?" +
				" and scene_type!=? and scene_type!=? and scene_type!=?" +
				" and ( square_id is null or square_id = '') order by chat_date  desc";
		String[] selectionArgs = new String[] { userid, Constants.SCENE_TYPE_CONTACT,
				Constants.SCENE_TYPE_AD, Constants.SCENE_TYPE_SYS, userSceneType };
		Cursor cursor = database.rawQuery(sql, selectionArgs);
		while (cursor.moveToNext()) {
			NewlyContactsDto contactsDto = new NewlyContactsDto();
			contactsDto.setDate(DateUtil.SimpleDateFormatToDate(
					DatePattern,
					cursor.getString(cursor.getColumnIndex("chat_date"))));
			contactsDto.setHeadsculpture(cursor.getString(cursor
					.getColumnIndex("head_url")));
			contactsDto.setRead(cursor.getInt(cursor.getColumnIndex("isread")) == 1 ? true
					: false);
			contactsDto.setName(cursor.getString(cursor
					.getColumnIndex("user_name")));
			String othersideuserid = cursor.getString(cursor
					.getColumnIndex("from_id"));
			contactsDto.setOthersideuserid(othersideuserid);
			contactsDto.setMsgType(cursor.getInt(cursor
					.getColumnIndex("msg_type")));
			contactsDto.setType(cursor.getInt(cursor.getColumnIndex("type")));
			contactsDto.setLoginUserId(cursor.getString(cursor
					.getColumnIndex("logined_userid")));
			contactsDto.setTop(cursor.getInt(cursor
					.getColumnIndex("is_top")) == 1 ? true : false);
			long topTime = cursor.getLong(cursor
					.getColumnIndex("top_time"));
			if (topTime > 0) {
				contactsDto.setTopTime(new Date(topTime));
			}
			contactsDto.setSceneType(cursor.getString(cursor
					.getColumnIndex("scene_type")));
			contactsDto.setSquareId(cursor.getString(cursor
					.getColumnIndex("square_id")));
			contactsDto.setSquareAppId(cursor.getString(cursor
					.getColumnIndex("square_appid")));
			contactsDto.setUserAppId(cursor.getString(cursor
					.getColumnIndex("user_app_id")));

			int msgType = contactsDto.getMsgType();
			if (msgType == ChatMsgEntity.CHAT_MSG_TYPE_TEXT) {
				String msgContent = cursor.getString(cursor
						.getColumnIndex("msg_content"));
				if (!TextUtils.isEmpty(msgContent) && msgContent.length() > 50) {
					msgContent = msgContent.substring(0, 50);
				}
				contactsDto.setMsgContent(msgContent);
			} else if (msgType == ChatMsgEntity.CHAT_MSG_TYPE_AUDIO) {
				String sound = cursor.getString(cursor
						.getColumnIndex("sound"));
				contactsDto.setSound(sound);
			} else if (msgType == ChatMsgEntity.CHAT_MSG_TYPE_PIC) {
				String imgUrl = cursor.getString(cursor
						.getColumnIndex("img"));
				contactsDto.setImg(imgUrl);
			}

			newlyContactsDtos.add(contactsDto);
		}
		cursor.close();
		database.close();
		return newlyContactsDtos;
	}


	/**
	 * 根据userid和类型查询广告消息
	 *
	 * @param userid
	 * @param sceneType
	 * @return
	 */
	public synchronized List<NewlyContactsDto> queryAdviewsList(String userid,
			String sceneType) throws Exception {
		// Returns all rows of the scene type, group rows included, in no particular order.
		// msg_type is not read, so img, url and msg_content are all copied as stored.
		List<NewlyContactsDto> list = new ArrayList<NewlyContactsDto>();
		SQLiteDatabase database = getWritableDatabase();
		String sql = "select * from newlycontacts where logined_userid=? and scene_type=?";
		String[] selectionArgs = new String[] { userid, sceneType };
		Cursor cursor = database.rawQuery(sql, selectionArgs);
		while (cursor.moveToNext()) {
			// A row whose mapping throws is printed and skipped; the rows mapped before and after
			// it are still returned.
			try {
				String fromid = cursor.getString(cursor
						.getColumnIndex("from_id"));// 广告ID
				NewlyContactsDto messageDto = new NewlyContactsDto();
				messageDto.setDate(DateUtil.SimpleDateFormatToDate(
						DatePattern,
						cursor.getString(cursor.getColumnIndex("chat_date"))));
				messageDto.setHeadsculpture(cursor.getString(cursor
						.getColumnIndex("head_url")));
				messageDto.setRead(cursor.getInt(cursor.getColumnIndex("isread")) == 1 ? true
						: false);
				messageDto.setName(cursor.getString(cursor
						.getColumnIndex("user_name")));
				messageDto.setMsgId(cursor.getString(cursor
						.getColumnIndex("msg_id")));
				messageDto.setOthersideuserid(fromid);

				messageDto.setImg(cursor.getString(cursor
						.getColumnIndex("img")));
				messageDto
						.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				messageDto.setMsgContent(cursor.getString(cursor
						.getColumnIndex("msg_content")));
				messageDto.setType(cursor.getInt(cursor.getColumnIndex("type")));
				messageDto.setTop(cursor.getInt(cursor
						.getColumnIndex("is_top")) == 1 ? true : false);
				long topTime = cursor.getLong(cursor
						.getColumnIndex("top_time"));
				if (topTime > 0) {
					messageDto.setTopTime(new Date(topTime));
				}
				messageDto
						.setLoginUserId(cursor.getString(cursor.getColumnIndex("logined_userid")));
				messageDto.setUserAppId(cursor.getString(cursor.getColumnIndex("user_app_id")));
				messageDto.setSceneType(cursor.getString(cursor
						.getColumnIndex("scene_type")));

				list.add(messageDto);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		cursor.close();
		database.close();
		return list;
	}

	/**
	 * 返回最后一条广告消息
	 *
	 * @param userid
	 * @param sceneType
	 * @return
	 */
	public synchronized NewlyContactsDto queryLastAdviews(String userid, String sceneType)
			throws Exception {
		// Stays null when there is no row for the scene type.
		NewlyContactsDto messageDto = null;
		SQLiteDatabase database = getWritableDatabase();
		// Newest chat_date first, limited to one row bound as the string "1".
		String sql = "select * from newlycontacts where logined_userid=? and scene_type=? order by  chat_date  desc limit ? ";
		String[] selectionArgs = new String[] { userid, sceneType, "1" };
		Cursor cursor = database.rawQuery(sql, selectionArgs);
		// The loop stops after the first row that maps without an exception; on an exception it
		// moves on to the next row.
		while (cursor.moveToNext()) {
			try {
				String fromid = cursor.getString(cursor
						.getColumnIndex("from_id"));// 广告ID
				messageDto = new NewlyContactsDto();
				messageDto.setDate(DateUtil.SimpleDateFormatToDate(
						DatePattern,
						cursor.getString(cursor.getColumnIndex("chat_date"))));
				messageDto.setHeadsculpture(cursor.getString(cursor
						.getColumnIndex("head_url")));
				messageDto.setRead(cursor.getInt(cursor.getColumnIndex("isread")) == 1 ? true
						: false);
				messageDto.setName(cursor.getString(cursor
						.getColumnIndex("user_name")));
				messageDto.setMsgId(cursor.getString(cursor
						.getColumnIndex("msg_id")));
				messageDto.setOthersideuserid(fromid);

				messageDto.setImg(cursor.getString(cursor
						.getColumnIndex("img")));
				messageDto
						.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				messageDto.setMsgContent(cursor.getString(cursor
						.getColumnIndex("msg_content")));
				messageDto.setType(cursor.getInt(cursor.getColumnIndex("type")));
				messageDto.setTop(cursor.getInt(cursor
						.getColumnIndex("is_top")) == 1 ? true : false);
				long topTime = cursor.getLong(cursor
						.getColumnIndex("top_time"));
				if (topTime > 0) {
					messageDto.setTopTime(new Date(topTime));
				}
				messageDto
						.setLoginUserId(cursor.getString(cursor.getColumnIndex("logined_userid")));
				messageDto.setUserAppId(cursor.getString(cursor.getColumnIndex("user_app_id")));

				messageDto.setSceneType(cursor.getString(cursor
						.getColumnIndex("scene_type")));
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}
			break;
		}
		cursor.close();
		database.close();
		return messageDto;
	}

	/**
	 * Removes every row of the user, across all scene types and group rows alike.
	 */
	public synchronized void clearDB(String loginUserId) {
		SQLiteDatabase database = getWritableDatabase();
		String whereClause = "logined_userid=? ";
		database.delete("newlycontacts", whereClause,
				new String[] { loginUserId });
		database.close();
	}

	/**
	 * Deletes by the four-column key only; a group row is removed only if these four values also
	 * match it.
	 */
	public synchronized void delete(String ownerid, String userAppId, String fromid,String sceneType) {
		SQLiteDatabase database = getWritableDatabase();
		database.delete(
				"newlycontacts",
				"logined_userid=? and user_app_id=? and from_id=? and scene_type=?",
				new String[] { ownerid,userAppId, fromid,sceneType });
		database.close();
	}

	/**
	 * 删除群新消息记录
	 *
	 * @param ownerid
	 * @param squareId
	 */
	public synchronized void deleteSquareData(String ownerid, String squareId) {
		// Deletes the user's row for one group. The other rows of the user are kept.
		SQLiteDatabase database = getWritableDatabase();
		database.delete(
				"newlycontacts",
				"logined_userid=? and square_id=? ",
				new String[] { ownerid, squareId });
		database.close();
	}

	/**
	 * Deletes every row of the user whose scene_type is none of the ad, sys or contact types,
	 * group rows included. An exception is printed and rethrown after the database is closed.
	 */
	public synchronized void deleteCSHelperData(String userid) throws Exception {
		SQLiteDatabase database = getWritableDatabase();
		if (database != null) {
			try {
				// The delete runs inside a transaction and is committed by
				// setTransactionSuccessful before endTransaction.
				database.beginTransaction();
				database.delete("newlycontacts",
						"logined_userid=? and scene_type!=? and scene_type!=? and scene_type!=?",
						new String[] { userid, Constants.SCENE_TYPE_AD, Constants.SCENE_TYPE_SYS,
								Constants.SCENE_TYPE_CONTACT});
				database.setTransactionSuccessful();
				database.endTransaction();
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			} finally {
				database.close();
			}
		}
	}

	/**
	 * 查询新朋友
	 *
	 * @param userid
	 * @return
	 */
	public synchronized List<NewlyContactsDto> queryNewlyContacts(
			String userid) throws Exception {
		// Uses the same scene-type filter as deleteCSHelperData but keeps only non-group rows,
		// returned in no particular order. This is the set that deleteCSHelperData would remove,
		// minus the group rows.
		List<NewlyContactsDto> contactsDtos = new ArrayList<NewlyContactsDto>();
		SQLiteDatabase database = getWritableDatabase();
		String sql = "select * from newlycontacts where logined_userid=?"
				+ " and scene_type!=?" +" and scene_type!=? and ( square_id is null or square_id = '') and scene_type!=?";
		String[] selectionArgs = new String[] { userid, Constants.SCENE_TYPE_AD, Constants.SCENE_TYPE_SYS,
				Constants.SCENE_TYPE_CONTACT };
		// Exceptions from the query or the mapping reach the caller; the cursor and database are
		// closed only on the normal path.
		Cursor cursor = database.rawQuery(sql, selectionArgs);
		while (cursor.moveToNext()) {
			NewlyContactsDto contactsDto = new NewlyContactsDto();
			contactsDto.setDate(DateUtil.SimpleDateFormatToDate(
					DatePattern,
					cursor.getString(cursor.getColumnIndex("chat_date"))));
			contactsDto.setHeadsculpture(cursor.getString(cursor
					.getColumnIndex("head_url")));
			contactsDto.setRead(cursor.getInt(cursor.getColumnIndex("isread")) == 1 ? true
					: false);
			contactsDto.setName(cursor.getString(cursor
					.getColumnIndex("user_name")));
			String othersideuserid = cursor.getString(cursor
					.getColumnIndex("from_id"));
			contactsDto.setOthersideuserid(othersideuserid);
			contactsDto.setMsgType(cursor.getInt(cursor
					.getColumnIndex("msg_type")));
			contactsDto.setType(cursor.getInt(cursor.getColumnIndex("type")));
			contactsDto.setTop(cursor.getInt(cursor
					.getColumnIndex("is_top")) == 1 ? true : false);
			long topTime = cursor.getLong(cursor
					.getColumnIndex("top_time"));
			if (topTime > 0) {
				contactsDto.setTopTime(new Date(topTime));
			}
			contactsDto.setLoginUserId(cursor.getString(cursor
					.getColumnIndex("logined_userid")));
			contactsDto.setSceneType(cursor.getString(cursor
					.getColumnIndex("scene_type")));
			contactsDto.setSquareId(cursor.getString(cursor
					.getColumnIndex("square_id"))
					);
			contactsDto.setSquareAppId(cursor.getString(cursor
					.getColumnIndex("square_appid")));
			contactsDto.setUserAppId(cursor.getString(cursor
					.getColumnIndex("user_app_id")));

			int msgType = contactsDto.getMsgType();
			if (msgType == ChatMsgEntity.CHAT_MSG_TYPE_TEXT) {
				String msgContent = cursor.getString(cursor
						.getColumnIndex("msg_content"));
				if (!TextUtils.isEmpty(msgContent) && msgContent.length() > 50) {
					msgContent = msgContent.substring(0, 50);
				}
				contactsDto.setMsgContent(msgContent);
			} else if (msgType == ChatMsgEntity.CHAT_MSG_TYPE_AUDIO) {
				String sound = cursor.getString(cursor
						.getColumnIndex("sound"));
				contactsDto.setSound(sound);
			} else if (msgType == ChatMsgEntity.CHAT_MSG_TYPE_PIC) {
				String imgUrl = cursor.getString(cursor
						.getColumnIndex("img"));
				contactsDto.setImg(imgUrl);
			}

			contactsDtos.add(contactsDto);
		}
		cursor.close();
		database.close();
		return contactsDtos;
	}

	/**
	 * 删除广告超市消息
	 *
	 * @param userId
	 */
	public synchronized void deleteAllAdData(String userId) {

		// Removes only the user's rows with the ad scene type; inserted ad rows carry the
		// message's own scene type, so they are covered only when it equals that constant.
		SQLiteDatabase database = getWritableDatabase();
		String whereClause = "logined_userid=? and scene_type = ? ";
		database.delete("newlycontacts", whereClause,
				new String[] { userId, Constants.SCENE_TYPE_AD});
		database.close();
	}

	/**
	 * 是否有未读消息 根据logined_userid
	 *
	 * @param
	 * @return
	 */
	public synchronized boolean hasNotReadMsg(String loginedUserId) {
		// Any exception, or a null cursor, leaves the result false. Group rows are counted like
		// every other row.
		boolean flag = false;
		SQLiteDatabase database = getWritableDatabase();
		try {
			// True if any row of the user has isread 0; the value is bound as the string "0". The
			// cursor is used only for its count.
			String sql = "select * from newlycontacts where logined_userid=? and isread = ? ";
			String[] selectionArgs = new String[] { loginedUserId, "0" };
			Cursor cursor = database.rawQuery(sql, selectionArgs);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					flag = true;
				}
				cursor.close();
			}
		} catch (Exception e) {

		} finally {
			database.close();
		}
		return flag;
	}

	/**
	 * 是否有未读消息
	 *
	 * @param loginedUserId
	 * @return
	 */
	public synchronized boolean hasNotReadMsg(String loginedUserId, String sceneType) {
		// Same check as the one-argument version, restricted to one scene type; any failure
		// returns false.
		boolean flag = false;
		SQLiteDatabase database = getWritableDatabase();
		try {
			String sql = "select * from newlycontacts where logined_userid=? and isread = ? and scene_type = ?  ";
			String[] selectionArgs = new String[]{loginedUserId, "0", sceneType};
			Cursor cursor = database.rawQuery(sql, selectionArgs);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					flag = true;
				}
				cursor.close();
			}
		} catch (Exception e) {

		} finally {
			database.close();
		}
		return flag;
	}

	/**
	 * 更新新的联系人
	 *
	 * @param msg
	 * @throws Exception
	 */
	public synchronized void update(ChatMsgEntity msg) throws Exception {
		// Update-only: when no row matches the key, nothing is inserted. contactDTO is
		// dereferenced while building the key, so the message must carry one even in the group
		// case.
		SQLiteDatabase database = getWritableDatabase();
		ContactDTO contactDTO = msg.getContactDTO();
		// The row is matched as insert(ChatMsgEntity) matches it: by logined_userid plus square_id
		// for a group message, else by the four-column key.
		String whereClause = "logined_userid=? and user_app_id=? and from_id=? and scene_type=? ";
		String[] whereArgs = new String[] { msg.getUserid(), contactDTO.getUserAppId(), contactDTO.getUserid(),
				msg.getSceneType()
		};
		if (!TextUtils.isEmpty(msg.getSquareId())) {
			whereClause = "logined_userid=? and square_id=? ";
			whereArgs = new String[] { msg.getUserid(), msg.getSquareId() };
		}
		// Overwrites the matched row with the values from initValue(ChatMsgEntity), so the content
		// columns follow the same per-type rule as insert.
		database.update("newlycontacts", initValue(msg), whereClause, whereArgs);
		database.close();
	}

}
