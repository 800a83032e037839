/*
 * Stores chat scene records in the contact_scene table, one row per scene_type, behind a lazily
 * created process-wide singleton. getInstance must run before any other method, because getExcutor
 * locks on the saved application context and wraps the singleton in a shared DBExecutorHelper.
 * Reads and multi-row writes run as TranctionTask bodies handed to that executor. Queries return
 * their result by casting the supplied finish task to a QueryCallBack and calling setData. Row
 * writes go through insertOrUpdate, which updates a row with the same scene_type or inserts a new
 * one, while single-column updates and deletes call the executor directly.
 */
package com.jh.contact.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jh.contact.domain.SceneDTO;
import com.jh.contact.util.Constants;
import com.jh.persistence.db.DBExecutorHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SceneDBHelper extends ContactBaseHelper {


	/**
	 * Application context saved by getInstance; it is also the lock used when the executor is
	 * created, so it must be set before getExcutor runs.
	 */
	private static Context mContext=null;
	private static DBExecutorHelper excutor;
	private static SceneDBHelper helper=null;

	/**
	 * Double-checked creation of the shared executor: once the executor exists, the fast path
	 * skips locking, and the re-check inside the lock stops two threads from each building one.
	 */
	private static DBExecutorHelper getExcutor() {
		if (null != SceneDBHelper.excutor) {
			return SceneDBHelper.excutor;
		} else {
			synchronized (mContext) {
				if (SceneDBHelper.excutor == null) {
					SceneDBHelper.excutor = new DBExecutorHelper(helper);
				}
				return SceneDBHelper.excutor;
			}
		}
	}

	/**
	 * Stores the application context rather than the caller's, so an activity passed here is not
	 * kept in the static fields.
	 */
	public static SceneDBHelper getInstance(Context con) {
		if (null == helper) {
			mContext=con.getApplicationContext();
			helper = new SceneDBHelper(mContext);
		}
		return helper;
	}

	private SceneDBHelper(Context context) {
		super(context);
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
     * Loads every scene except the ad, contact and system types and delivers the list through
     * finishTask, which must be a QueryCallBack of List<SceneDTO> or the cast throws. An empty
     * table yields an empty list, not null.
     */
    public void getAllScenes(DBExecutorHelper.FinishDBTask finishTask) {
        DBExecutorHelper dbExcutor = getExcutor();
        dbExcutor.excute(Objects.requireNonNull(dbExcutor).new TranctionTask(finishTask) {

            @Override
            public void excuteTranction(SQLiteDatabase dbwriter) throws Exception {
                List<SceneDTO> scenes = new ArrayList<SceneDTO>();
                String sceneSql = "select * from contact_scene"
                        + " where scene_type <> ? and scene_type <> ? and scene_type <> ? ";

                Cursor c = dbwriter
                        .rawQuery(sceneSql, new String[]{Constants.SCENE_TYPE_AD,
                                Constants.SCENE_TYPE_CONTACT,
                                Constants.SCENE_TYPE_SYS});
                while (c.moveToNext()) {
                    SceneDTO scene = new SceneDTO();
                    scene.setSceneName(c.getString(c.getColumnIndex("scene_name")));
                    scene.setSceneType(c.getString(c.getColumnIndex("scene_type")));
                    // The column holds 1 for true; any other value, including 0, reads as false.
                    scene.setHasGetUserHead(c.getInt(c.getColumnIndex("success_get_head_url")) == 1);
                    scenes.add(scene);
                }
                c.close();
                QueryCallBack<List<SceneDTO>> dbCallBack =
                        (QueryCallBack<List<SceneDTO>>) finishTask;
                dbCallBack.setData(scenes);
            }
        });
    }

	/**
	 * Delivers one SceneDTO for the given scene_type; finishTask must be a QueryCallBack of
	 * SceneDTO or the cast throws.
	 */
	public void getSceneById(final String sceneType, DBExecutorHelper.FinishDBTask finishTask) {
		DBExecutorHelper dbExcutor = getExcutor();
		dbExcutor.excute(Objects.requireNonNull(dbExcutor).new TranctionTask(finishTask) {
			@Override
			public void excuteTranction(SQLiteDatabase dbwriter) throws Exception {
				String sql = "select * from contact_scene"
						+ " where scene_type = ?";
				Cursor c = dbwriter.rawQuery(sql, new String[]{sceneType});

				// Created before the loop, so a missing row still yields a non-null object with
				// unset fields; if several rows matched, the last row's values would win.
				SceneDTO scene = new SceneDTO();
				while (c.moveToNext()) {
					scene.setSceneName(c.getString(c.getColumnIndex("scene_name")));
					scene.setSceneType(c.getString(c.getColumnIndex("scene_type")));
					scene.setHasGetUserHead(c.getInt(c.getColumnIndex("success_get_head_url")) == 1);
				}

				QueryCallBack<SceneDTO> dbCallBack = (QueryCallBack<SceneDTO>) finishTask;
				dbCallBack.setData(scene);
				c.close();
			}
		});
	}

    /**
     * Queues a single upsert with no finish task, so the caller gets no completion signal from
     * this call.
     */
    public void insert(final SceneDTO scene) {
        DBExecutorHelper dbExcutor = getExcutor();
        dbExcutor.excute(Objects.requireNonNull(dbExcutor).new TranctionTask(null) {
            @Override
            public void excuteTranction(SQLiteDatabase dbwriter) throws Exception {
                insertOrUpdate(scene, dbwriter);
            }

        });
    }

	/**
	 * Upsert keyed on scene_type, run on the transaction's own connection. Only scene_name and
	 * scene_type are written, so an update keeps the row's isread and success_get_head_url values.
	 * For example, an existing row of type X is updated in place, while a new type Z gets a fresh
	 * row.
	 */
	private void insertOrUpdate(SceneDTO scene, SQLiteDatabase dbwriter){
		String[] columns = {"scene_type"};
		String selection = "scene_type=?";
		String[] selectionArgs = {scene.getSceneType()};
		Cursor c =
				dbwriter.query("contact_scene", columns, selection, selectionArgs, null,
						null, null, null);
			int count = c.getCount();
			ContentValues values = initValue(scene);
			if (count > 0) {
				String whereClause = "scene_type=?";
				String[] whereArgs = {scene.getSceneType()};
				dbwriter.update("contact_scene", values, whereClause, whereArgs);
			} else {
				dbwriter.insert("contact_scene", null, values);
			}
			c.close();
	}

	/**
	 * A null list queues nothing; otherwise every element is upserted inside the same task.
	 */
	public void insertAll(final List<SceneDTO> scenes) {
		if(scenes!=null){
			DBExecutorHelper dbExcutor = getExcutor();
            dbExcutor.excute(Objects.requireNonNull(dbExcutor).new TranctionTask(null) {

                @Override
                public void excuteTranction(SQLiteDatabase dbwriter) throws Exception {
                    for (SceneDTO scene : scenes) {
                        insertOrUpdate(scene, dbwriter);
                    }
                }

            });
		}
    }

	/**
	 * Replaces all ordinary scenes with the given list while keeping the ad, contact and system
	 * rows. For example, with rows ad, contact, sys, X, Y and a list of Y, Z, the delete leaves
	 * ad, contact and sys, and the loop then inserts Y and Z; Y comes back as a new row, so its
	 * earlier isread and head-url flags are lost.
	 */
	public void insertAllAndClearDB(final List<SceneDTO> scenes) {
		if(scenes!=null){
			DBExecutorHelper dbExcutor = getExcutor();
            dbExcutor.excute(Objects.requireNonNull(dbExcutor).new TranctionTask(null) {

                @Override
                public void excuteTranction(SQLiteDatabase dbwriter) throws Exception {
                    // 保证场景表的精确性
                    String sceneWherecluse = "scene_type != ?"
                            + " and " + "scene_type != ?" + " and " + "scene_type != ?";
                    String[] sceneSelectionArgs = {Constants.SCENE_TYPE_CONTACT,
                            Constants.SCENE_TYPE_AD, Constants.SCENE_TYPE_SYS};
                    // The delete must come before the loop; without it insertOrUpdate would only
                    // update matching rows, and scenes missing from the list would remain.
                    dbwriter.delete("contact_scene", sceneWherecluse, sceneSelectionArgs);
                    for (SceneDTO scene : scenes) {
                        insertOrUpdate(scene, dbwriter);
                    }
                }

            });
		}
    }

	/**
	 * Writes only scene_name and scene_type to the matching row; no row is created if the type is
	 * absent.
	 */
	public void update(SceneDTO scene) {
		DBExecutorHelper dbExcutor = getExcutor();
		ContentValues values = initValue(scene);
		String whereClause = "scene_type=?";
		String[] whereArgs = {scene.getSceneType()};
		dbExcutor.update("contact_scene", values, whereClause, whereArgs);
	}
	
	/**
	 * Stores the read state as 1 or 0 in isread; neither getAllScenes nor getSceneById reads this
	 * column back.
	 */
	public void updateRead(String sceneType, boolean isRead) {
		DBExecutorHelper dbExcutor = getExcutor();
		ContentValues values = new ContentValues();
		values.put("isread", isRead ? 1 : 0);
		String whereClause = "scene_type=?";
		String[] whereArgs = {sceneType};
		dbExcutor.update("contact_scene", values, whereClause, whereArgs);
	}

	public void updateHeadUrlFlag(String sceneType, boolean hasGetHeadUrl) {
		DBExecutorHelper dbExcutor = getExcutor();
		ContentValues values = new ContentValues();
		values.put("success_get_head_url", hasGetHeadUrl ? 1 : 0);
		String whereClause = "scene_type=?";
		String[] whereArgs = {sceneType};
		dbExcutor.update("contact_scene", values, whereClause, whereArgs);
	}

	/**
	 * Matches on scene_type only, so the scene's name plays no part in which row is removed.
	 */
	public void deleteScene(SceneDTO scene) {
		DBExecutorHelper dbExcutor = getExcutor();
		String whereClause = "scene_type =? ";
		String[] whereArgs = {scene.getSceneType()};
		dbExcutor.delete("contact_scene", whereClause, whereArgs);
	}

	/**
	 * 初始化场景表的value
	 */
	private ContentValues initValue(SceneDTO scene) {
		ContentValues values = new ContentValues();
		values.put("scene_name", scene.getSceneName());
		values.put("scene_type", scene.getSceneType());
		return values;
	}

	/**
	 * Reports through finishTask, which must be a QueryCallBack of Boolean, whether any row has
	 * this scene_type.
	 */
	public void contain(final SceneDTO scene, DBExecutorHelper.FinishDBTask finishTask){
		DBExecutorHelper dbExcutor=getExcutor();
		final String[] columns=new String[]{"scene_type"};
        dbExcutor.excute(Objects.requireNonNull(dbExcutor).new TranctionTask(finishTask) {
            @Override
            public void excuteTranction(SQLiteDatabase dbwriter) throws Exception {
                String selection = "scene_type=?";
                String[] selectionArgs = {scene.getSceneType()};
                Cursor c =
                        dbwriter.query("contact_scene", columns, selection,
                                selectionArgs, null, null, null, null);
                int count = c.getCount();
                boolean result = count > 0;
                QueryCallBack<Boolean> dbCallBack = (QueryCallBack<Boolean>) finishTask;
                dbCallBack.setData(result);
                c.close();
            }
        });
	}

}
