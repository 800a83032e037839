/*
 * Keeps the current user's squares in square_table, each row tagged with a user_id and a
 * square_id. The class is a lazily built singleton, and getInstance must run first because
 * getExcutor locks on the stored application context and wraps the instance in a shared
 * DBExecutorHelper. Reads run as TranctionTask bodies that return results by casting the finish
 * task to a QueryCallBack. addAllSquare replaces the current user's rows as a whole inside one
 * task.
 */
package com.jh.contact.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.SquareDTO;
import com.jh.persistence.db.DBExecutorHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SquareDBHelper extends ContactBaseHelper {

	/**
	 * Application context saved by getInstance, also used as the lock in getExcutor.
	 */
	private static Context mContext=null;
	private static DBExecutorHelper excutor;
	private static SquareDBHelper helper=null;

	@Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
    }


	/**
	 * Same double-checked creation as the scene helper, but with this class's own static field, so
	 * the two helpers do not share an executor instance.
	 */
	private static DBExecutorHelper getExcutor() {
		if (null != SquareDBHelper.excutor) {
			return SquareDBHelper.excutor;
		} else {
			synchronized (mContext) {
				if (SquareDBHelper.excutor == null) {
					SquareDBHelper.excutor = new DBExecutorHelper(helper);
				}
				return SquareDBHelper.excutor;
			}
		}
	}

	public static SquareDBHelper getInstance(Context con) {
		if (null == helper) {
            mContext = con.getApplicationContext();
            helper = new SquareDBHelper(mContext);
        }
		return helper;
	}

	private SquareDBHelper(Context context){
		super(context);
	}

	/**
	 * The user_id written comes from initValues, which takes the current user from ContextDTO.
	 */
	public void add(String userId,SquareDTO square){
		DBExecutorHelper dbExcutor=getExcutor();
		ContentValues values = initValues(square);
		dbExcutor.insert("square_table", null,values,null);
	}
	
	public void del(String userId,String squareId){
		DBExecutorHelper dbExcutor=getExcutor();
		dbExcutor.delete("square_table", "user_id=? and square_id=?", new String[]{userId, squareId});
	}
	
	/**
	 * Lists every square stored for userId and delivers the list through finishTask, which must be
	 * a QueryCallBack of List<SquareDTO>; no matching rows gives an empty list.
	 */
	public void getAllSquare(final String userId,DBExecutorHelper.FinishDBTask finishTask){
		DBExecutorHelper dbExcutor=getExcutor();
		// Built outside the task and captured by it, so it is filled only when the task body runs.
		final List<SquareDTO> squareList = new ArrayList<SquareDTO>();
		dbExcutor.excute(Objects.requireNonNull(dbExcutor).new TranctionTask(finishTask) {
			
			@Override
			public void excuteTranction(SQLiteDatabase dbwriter) throws Exception {
				String selectionArgs[] = { userId };
				String sql="select * from square_table where user_id = ? ";
				Cursor c = dbwriter.rawQuery(sql, selectionArgs);
				
				while (c.moveToNext()) {
					SquareDTO square = new SquareDTO();
					square.setSquareId(c.getString(c.getColumnIndex("square_id")));
					square.setSquareName(c.getString(c.getColumnIndex("square_name")));
					square.setHeadUrl(c.getString(c.getColumnIndex("square_url")));
					square.setWelcome(c.getString(c.getColumnIndex("square_wel")));
					square.setDescription(c.getString(c.getColumnIndex("square_des")));
					square.setSquareAppId(c.getString(c.getColumnIndex("square_appid")));
					squareList.add(square);
				}
				
				QueryCallBack<List<SquareDTO>> dbCallBack = (QueryCallBack<List<SquareDTO>>) finishTask;
				dbCallBack.setData(squareList);
				c.close();
			}
		});
	}
	/**
	 * Uses the no-argument task constructor, so no finish task reports completion.
	 */
	public void addAllSquare(final List<SquareDTO> squareList){
		DBExecutorHelper dbExcutor=getExcutor();
		dbExcutor.excute(Objects.requireNonNull(dbExcutor).new TranctionTask() {

            @Override
            public void excuteTranction(SQLiteDatabase db) throws Exception {
				// Clears the current user's rows before inserting, so afterwards that user's rows
				// are exactly the inserted list; a null list leaves the user with no squares.
				db.delete("square_table",
						"user_id=?",
						new String[] { ContextDTO.getCurrentUserId() });
				if (squareList != null) {
					ContentValues values;
					for (SquareDTO square : squareList) {
						values = initValues(square);
						db.insert("square_table", null, values);
					}
				}
			}
		});
	}
	
	/**
	 * Every row is stamped with whichever user ContextDTO reports at write time, not with an id
	 * supplied by a caller.
	 */
	private ContentValues initValues(SquareDTO square){
		ContentValues values = new ContentValues();
		values.put("user_id", ContextDTO.getCurrentUserId());
		values.put("square_id", square.getSquareId());
		values.put("square_appid", square.getSquareAppId());
		values.put("square_name", square.getSquareName());
		values.put("square_url", square.getHeadUrl());
		values.put("square_wel", square.getWelcome());
		values.put("square_des", square.getDescription());
		return values;
	}
	
	public void delAll(String userId){
		DBExecutorHelper dbExcutor=getExcutor();
		dbExcutor.delete("square_table", "user_id=?", new String[]{userId});
	}
	
	/**
	 * The answer arrives through finishTask, which must be a QueryCallBack of Boolean; the lookup
	 * pairs the current user from ContextDTO with the square's id.
	 */
	public boolean contains(final SquareDTO squareDTO, DBExecutorHelper.FinishDBTask finishTask){
		DBExecutorHelper dbExcutor=getExcutor();
        dbExcutor.excute(Objects.requireNonNull(dbExcutor).new TranctionTask(finishTask) {

            @Override
            public void excuteTranction(SQLiteDatabase dbwriter) throws Exception {
                String selection = "user_id = ? and "
                        + "square_id = ?";
                String[] selectionArgs = {
                        ContextDTO.getCurrentUserId(), squareDTO.getSquareId()
                };
                // Passing null columns selects all columns, though only the row count is used.
                Cursor c =
                        dbwriter.query("square_table", null, selection, selectionArgs,
                                null, null, null, null);
                int count = c.getCount();
                boolean result = count > 0;
                QueryCallBack<Boolean> dbCallBack = (QueryCallBack<Boolean>) finishTask;
                dbCallBack.setData(result);
                c.close();

            }
        });
		return true;
	}

}
