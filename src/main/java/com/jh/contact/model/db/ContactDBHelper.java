/*
 * Gives the app one shared access point to the contacts table. getInstance creates the single
 * helper from the application context, and a DBExecutorHelper built lazily around it runs the
 * work. Writes and most reads are packaged as TranctionTask subclasses and handed to that
 * executor. List queries report results through the FinishDBTask passed in, which must be a
 * QueryCallBack. getUserInfoByID returns its task's result from executeBlock, and getAllCSListInfo
 * queries directly on the calling thread. Rows are matched on the logged-in user id, the contact's
 * from_id and the scene type together.
 */
package com.jh.contact.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jh.contact.domain.ContactDTO;
import com.jh.contact.util.Constants;
import com.jh.persistence.db.DBExecutorHelper;

import java.util.ArrayList;
import java.util.List;

public class ContactDBHelper extends ContactBaseHelper {
	/**
	 * Static application context. getExcutor synchronizes on it, so getInstance must have set it
	 * before any executor call; otherwise the synchronized block throws NullPointerException.
	 */
	private static Context mContext = null;
	/**
	 * The single instance, created on the first getInstance call and returned on every later call.
	 */
	private static ContactDBHelper helper = null;
	/**
	 * Built lazily from helper in getExcutor and shared by every method below.
	 */
	private static DBExecutorHelper excutor;

	private ContactDBHelper(Context context) {
		super(context);

	}

	/**
	 * The fast path returns the existing executor without locking. The check repeated inside the
	 * lock stops a thread that waited from replacing an executor another thread has just built.
	 */
	private static DBExecutorHelper getExcutor() {
		if (excutor != null) {
			return excutor;
		} else {
			synchronized (mContext) {
				if (excutor == null) {
					excutor = new DBExecutorHelper(helper);
				}
				return excutor;
			}
		}

	}

	/**
	 * The first caller's context is replaced by its application context, so the singleton keeps no
	 * reference to the caller's own context. Later calls ignore the context argument.
	 */
	public static ContactDBHelper getInstance(Context context) {

		if (helper == null) {
			mContext = context.getApplicationContext();
			helper = new ContactDBHelper(mContext);

		}
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		super.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		super.onUpgrade(db, oldVersion, newVersion);
	}

	/**
	 * Upserts each contact in one transaction task. A row with the same logined_userid, from_id
	 * and scene_type is overwritten with the full initValue mapping; otherwise a new row is
	 * inserted. A null list does nothing. If two entries share a key, the later entry's values
	 * remain.
	 */
	public void insertAll(final String userId,
			final List<ContactDTO> contacts) {
		if (contacts != null) {
			DBExecutorHelper dbExcutor = ContactDBHelper.getExcutor();
			// These columns are read only to count matching rows; their values are never used.
			final String[] columns = new String[] { "from_id", "user_account",
					"user_name" };
			dbExcutor.excute(dbExcutor.new TranctionTask() {
				@Override
				public void excuteTranction(SQLiteDatabase dbwriter)
						throws Exception {
					for (ContactDTO contact : contacts) {
						String selection = "logined_userid = ? and from_id = ?  and scene_type=?";
						String[] selectionArgs = { userId, contact.getUserid(),
								contact.getSceneType() };
						Cursor cursor = dbwriter.query("contacts", columns,
								selection, selectionArgs, null, null, null,
								null);
						// Built before the branch because the insert and the update write the same
						// full set of columns.
						ContentValues values = initValue(contact, userId);
						if (cursor.getCount() > 0) {
							String whereClause = "logined_userid = ? and from_id=? and scene_type=?";
							String[] whereArgs = { userId, contact.getUserid(),
									contact.getSceneType() };
							dbwriter.update("contacts", values, whereClause,
									whereArgs);
						} else {
							dbwriter.insert("contacts", null, values);
						}
						cursor.close();
					}
				}
			});

		}
	}

	/**
	 * Inserts through the executor without the existence check that insertAll makes. Calling it
	 * for a key that is already stored adds a second row.
	 */
	private void insert(String userId, ContactDTO contact) {
		DBExecutorHelper dbExcutor = ContactDBHelper.getExcutor();
		ContentValues values = initValue(contact, userId);
		dbExcutor.insert("contacts", null, values, null);
	}

	/**
	 * Overwrites the rows that match on user, from_id and scene type. No row is created when none
	 * match.
	 */
	private void update(String userId, ContactDTO contact) {
		DBExecutorHelper dbExcutor = ContactDBHelper.getExcutor();
		ContentValues values = initValue(contact, userId);
		String whereClause = "logined_userid = ? and from_id=? and scene_type=?";
		String[] args = { userId, contact.getUserid(), contact.getSceneType() };
		dbExcutor.update("contacts", values, whereClause, args);
	}

	/**
	 * Checks whether the key exists and passes the boolean to finishTask, cast to
	 * QueryCallBack<Boolean>. A FinishDBTask of another type causes a ClassCastException inside
	 * the task.
	 */
	private void contain(final String userId, final ContactDTO contact,
			final DBExecutorHelper.FinishDBTask finishTask) {
		DBExecutorHelper dbExcutor = ContactDBHelper.getExcutor();
		final String[] columns = new String[] { "from_id", "user_account",
				"user_name" };
		dbExcutor.excute(dbExcutor.new TranctionTask(finishTask) {
			@Override
			public void excuteTranction(SQLiteDatabase dbwriter)
					throws Exception {
				boolean has = false;
				String selection = "logined_userid = ? and from_id = ?  and scene_type=?";
				String[] selectionArgs = { userId, contact.getUserid(),
						contact.getSceneType() };
				Cursor cursor = dbwriter.query("contacts", columns,
						selection, selectionArgs, null, null, null, null);
				if (cursor.getCount() > 0) {
					has = true;
				}
				QueryCallBack<Boolean> dbCallBack = (QueryCallBack<Boolean>) finishTask;
				dbCallBack.setData(has);
				cursor.close();
			}
		});
	}

	/**
	 * Maps a ContactDTO to every contacts column except _id, including the columns added in
	 * version 6. is_normal is stored as 1 or 0, and the readers below treat only 1 as true.
	 */
	private ContentValues initValue(ContactDTO contact, String userId) {
		ContentValues values = new ContentValues();
		values.put("logined_userid", userId);
		values.put("from_id", contact.getUserid());
		values.put("user_name", contact.getName());
		values.put("head_url", contact.getUrl());
		values.put("location", contact.getLocation());
		values.put("user_account", contact.getUserAccount());
		values.put("is_normal", contact.isNormal() ? 1 : 0);
		values.put("scene_type", contact.getSceneType());
		values.put("latitude", contact.getLatitude());
		values.put("longitude", contact.getLongitude());
		values.put("sex", contact.getSex());
		values.put("user_app_id", contact.getUserAppId());
		values.put("distance", contact.getDistance());
		return values;
	}

	/**
	 * Pages through one user's contacts in one scene type; page counts from zero. Page 2 with
	 * pageSize 20 gives limit 20 offset 40, which is rows 41 to 60. An empty userId sends an empty
	 * list to the callback at once without touching the database. finishTask must be a
	 * QueryCallBack here too.
	 */
	public void getListInfo(final String userId, final String sceneType,
                            final int page, final int pageSize, final DBExecutorHelper.FinishDBTask finishTask) {
		DBExecutorHelper dbExcutor = ContactDBHelper.getExcutor();
		final List<ContactDTO> contacts = new ArrayList<ContactDTO>();
		if (TextUtils.isEmpty(userId)) {
			QueryCallBack<List<ContactDTO>> dbCallBack = (QueryCallBack<List<ContactDTO>>) finishTask;
			dbCallBack.setData(contacts);
			return;
		}
		dbExcutor.excute(dbExcutor.new TranctionTask(finishTask) {

			@Override
			public void excuteTranction(SQLiteDatabase dbwriter) throws Exception {
				String[] args = { userId, sceneType };
				// Only userId and sceneType are bound as parameters. page and pageSize are ints
				// written into the SQL text.
				String sql ="select * from contacts where logined_userid = ? and scene_type = ?  limit "+pageSize+" offset "+(page*pageSize);
				Cursor cursor = dbwriter.rawQuery(sql, args);
				ContactDTO contact = null;
				// getColumnIndex gives -1 for a missing column, so every name read here must
				// exist. latitude through distance exist only after the version 6 step.
				while (cursor.moveToNext()) {
					contact = new ContactDTO();
					contact.setName(cursor.getString(cursor
							.getColumnIndex("user_name")));
					contact.setUrl(cursor.getString(cursor
							.getColumnIndex("head_url")));
					contact.setUserAccount(cursor.getString(cursor
							.getColumnIndex("user_account")));
					contact.setUserid(cursor.getString(cursor
							.getColumnIndex("from_id")));
					contact.setLocation(cursor.getString(cursor
							.getColumnIndex("location")));
					contact.setNormal(cursor.getInt(cursor
							.getColumnIndex("is_normal")) == 1);
					contact.setSceneType(cursor.getString(cursor
							.getColumnIndex("scene_type")));
					contact.setLatitude(cursor.getFloat(cursor
							.getColumnIndex("latitude")));
					contact.setLongitude(cursor.getFloat(cursor
							.getColumnIndex("longitude")));
					contact.setSex(cursor.getString(cursor
							.getColumnIndex("sex")));
					contact.setUserAppId(cursor.getString(cursor
							.getColumnIndex("user_app_id")));
					contact.setDistance(cursor.getInt(cursor
							.getColumnIndex("distance")));
					contacts.add(contact);
				}
				QueryCallBack<List<ContactDTO>> dbCallBack = (QueryCallBack<List<ContactDTO>>) finishTask;
				dbCallBack.setData(contacts);
				cursor.close();
			}
		});
	}


	/**
	 * Runs synchronously on the calling thread through getWritableDatabase instead of the
	 * executor. It returns every contact of the user whose scene type is none of the system, ad
	 * and contact types. A row with a NULL scene_type is also left out, because a comparison with
	 * NULL is never true in SQL.
	 */
	public List<ContactDTO> getAllCSListInfo(final String userId) {
		SQLiteDatabase db = this.getWritableDatabase();
		List<ContactDTO> contacts = new ArrayList<ContactDTO>();
		String[] args = { userId, Constants.SCENE_TYPE_SYS, Constants.SCENE_TYPE_AD,Constants.SCENE_TYPE_CONTACT };
		String sql = "select * from contacts where logined_userid = ? and scene_type != ? and scene_type != ? and scene_type != ? ";
		Cursor cursor = db.rawQuery(sql, args);
		ContactDTO contact = null;
		while (cursor.moveToNext()) {
			contact = new ContactDTO();
			contact.setName(cursor.getString(cursor
					.getColumnIndex("user_name")));
			contact.setUrl(cursor.getString(cursor.getColumnIndex("head_url")));
			contact.setUserAccount(cursor.getString(cursor
					.getColumnIndex("user_account")));
			contact.setUserid(cursor.getString(cursor.getColumnIndex("from_id")));
			contact.setLocation(cursor.getString(cursor
					.getColumnIndex("location")));
			contact.setNormal(cursor.getInt(cursor
					.getColumnIndex("is_normal")) == 1);
			contact.setSceneType(cursor.getString(cursor
					.getColumnIndex("scene_type")));
			contact.setLatitude(cursor.getFloat(cursor
					.getColumnIndex("latitude")));
			contact.setLongitude(cursor.getFloat(cursor
					.getColumnIndex("longitude")));
			contact.setSex(cursor.getString(cursor
					.getColumnIndex("sex")));
			contact.setUserAppId(cursor.getString(cursor
					.getColumnIndex("user_app_id")));
			contact.setDistance(cursor.getInt(cursor
					.getColumnIndex("distance")));
			contacts.add(contact);
		}
		cursor.close();
		return contacts;
	}

	/**
	 * Returns through the callback all of the user's contacts except those in the contact scene
	 * type. Only the base fields are read, so coordinates, sex, user_app_id and distance are not
	 * filled in.
	 */
	public void getUserInfoExceptOnLine(final String userId,final DBExecutorHelper.FinishDBTask finishTask) {
		DBExecutorHelper dbExcutor = ContactDBHelper.getExcutor();
		final List<ContactDTO> contacts = new ArrayList<ContactDTO>();
		dbExcutor.excute(dbExcutor.new TranctionTask(finishTask) {
			
			@Override
			public void excuteTranction(SQLiteDatabase dbwriter) throws Exception {
				String[] args = { userId,Constants.SCENE_TYPE_CONTACT };
				String sql = "select * from contacts where logined_userid = ? and scene_type != ? ";
				Cursor cursor = dbwriter.rawQuery(sql, args);
				ContactDTO contact = null;
				while (cursor.moveToNext()) {
					contact = new ContactDTO();
					contact.setName(cursor.getString(cursor
							.getColumnIndex("user_name")));
					contact.setUrl(cursor.getString(cursor
							.getColumnIndex("head_url")));
					contact.setUserAccount(cursor.getString(cursor
							.getColumnIndex("user_account")));
					contact.setUserid(cursor.getString(cursor.getColumnIndex("from_id")));
					contact.setLocation(cursor.getString(cursor
							.getColumnIndex("location")));
					contact.setNormal(cursor.getInt(cursor
							.getColumnIndex("is_normal")) == 1);
					contact.setSceneType(cursor.getString(cursor
							.getColumnIndex("scene_type")));
					contacts.add(contact);
				}
				
				QueryCallBack<List<ContactDTO>> dbCallBack = (QueryCallBack<List<ContactDTO>>) finishTask;
				dbCallBack.setData(contacts);
				cursor.close();
			
			}
		});
		
	}
	/**
	 * Looks up one sender across all scene types and returns the object the task passes to
	 * setResult through executeBlock. A single ContactDTO is filled in the loop, so each matching
	 * row overwrites the one before and the last row read wins. With no match, an empty ContactDTO
	 * is returned rather than null. distance is not read.
	 */
	public ContactDTO getUserInfoByID(final String userId, final String sendId) {
		DBExecutorHelper dbExcutor = ContactDBHelper.getExcutor();
		
		ContactDTO dto=(ContactDTO) dbExcutor.executeBlock(dbExcutor.new TranctionTask() {
			
			@Override
			public void excuteTranction(SQLiteDatabase dbwriter) throws Exception {
				String[] args = { userId,sendId };
				String sql = "select * from contacts where logined_userid = ? and from_id = ? ";
				Cursor cursor = dbwriter.rawQuery(sql, args);
				ContactDTO contact = new ContactDTO();
				while (cursor.moveToNext()) {
					String scene = cursor.getString(cursor
							.getColumnIndex("scene_type"));
					// The contact-scene row is skipped only when the sender has exactly two rows.
					// Rows [contact, X] and [X, contact] both yield X; with three or more rows
					// nothing is skipped.
					if(cursor.getCount()==2 && Constants.SCENE_TYPE_CONTACT.equals(scene)){
						continue;
					}
					contact.setName(cursor.getString(cursor
							.getColumnIndex("user_name")));
					contact.setUrl(cursor.getString(cursor
							.getColumnIndex("head_url")));
					contact.setUserAccount(cursor.getString(cursor
							.getColumnIndex("user_account")));
					contact.setUserid(cursor.getString(cursor.getColumnIndex("from_id")));
					contact.setLocation(cursor.getString(cursor
							.getColumnIndex("location")));
					contact.setNormal(cursor.getInt(cursor
							.getColumnIndex("is_normal")) == 1);
					contact.setLatitude(cursor.getFloat(cursor
							.getColumnIndex("latitude")));
					contact.setLongitude(cursor.getFloat(cursor
							.getColumnIndex("longitude")));
					contact.setSex(cursor.getString(cursor
							.getColumnIndex("sex")));
					contact.setUserAppId(cursor.getString(cursor
							.getColumnIndex("user_app_id")));
					contact.setSceneType(scene);
					
				}
				setResult(contact);
				cursor.close();
			}
		});
		
		return dto;
	}
	/**
	 * Deletes all of this user's contact rows in one scene type through the executor; rows in
	 * other scene types are not touched.
	 */
	public void cleardb(String userid,String sceneType) {
		DBExecutorHelper dbExcutor = ContactDBHelper.getExcutor();
		dbExcutor.delete("contacts", "logined_userid = ?  and scene_type = ?",
				new String[] { userid ,sceneType});
	}
}
