/*
 * Creates and migrates the local SQLite database that holds contacts, per-contact chat messages
 * and a recent-contacts list. onCreate builds the three base tables and then replays every
 * migration step from version 1 up to the current version. onUpgrade replays only the steps after
 * the stored version, so a fresh install runs the same column additions that an upgrade does. Each
 * step checks whether a column is present before adding it, so replaying a step does no harm. When
 * a user_app_id column is first added, existing rows are backfilled with the application id read
 * at construction.
 */
package com.jh.contact.model.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.common.app.application.AppSystem;

/**
 * Holds no query logic; subclasses such as ContactDBHelper add data access on top of the schema
 * defined here.
 */
public abstract class ContactBaseHelper extends SQLiteOpenHelper {
	/**
	 * Schema version handed to SQLiteOpenHelper. Raising it makes the framework call onUpgrade
	 * with the stored version. Any new number needs a matching case in update(), because a number
	 * without a case (currently 1, 3 and 5) changes nothing.
	 */
	protected final static int version = 6;
    /**
     * Name of the single database file, created under the app's database directory and shared by
     * all subclasses.
     */
    public final static String DB_NAME = "public_contact.db";
    /**
     * Read once when the helper is constructed. It is used only to backfill user_app_id on rows
     * that existed before that column was added.
     */
    String appId = AppSystem.getInstance().getAppId();
    public ContactBaseHelper(Context context) {
        // A null cursor factory means SQLiteOpenHelper uses its default cursor.
        super(context, DB_NAME, null, version);
    }
    /**
     * Runs only when the database file has no schema yet. Every table uses IF NOT EXISTS, so
     * running the statements again is harmless.
     */
    public void onCreate(SQLiteDatabase db) {
        //联系人表
        String createTables = "CREATE TABLE  IF NOT EXISTS contacts" +
                "( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "logined_userid VARCHAR," +
                "from_id VARCHAR," +
                "user_name VARCHAR," +
                "head_url VARCHAR," +
                "user_account VARCHAR," +
                "location VARCHAR," +
                "scene_type VARCHAR," +
                "is_normal INTEGER" +
                ")";
        db.execSQL(createTables);
        //联系人聊天信息表
        createTables = "CREATE TABLE  IF NOT EXISTS contactdetail" +
                "(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT " +
                ",logined_userid VARCHAR " +
                ",from_id VARCHAR " +
                ",chat_date  VARCHAR " +
                ",message  TEXT" +
                ",type  INTEGER" +
                ",is_read  INTEGER" +
                ",is_read_nc  INTEGER" +
                ",sound_time  INTEGER" +
                ",isshow  INTEGER" +
                ",is_commeg  INTEGER" +
                ",img  VARCHAR" +
                ",ad_url  VARCHAR" +
                ",message_type  INTEGER" +
                ",localPath  VARCHAR" +
                ",msgid  VARCHAR " +
                ",upload_guid  VARCHAR " +
                ",status  INTEGER " +
                ",scene_type VARCHAR" +
                ",isourself  INTEGER " +
                ")";

        db.execSQL(createTables);
        //最近联系人表
        createTables = "CREATE TABLE  IF NOT EXISTS newlycontacts" +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "logined_userid varchar ," +
                "from_id varchar ," +
                "msg_id varchar ," +
                "head_url varchar ," +
                "user_name varchar ," +
                "img varchar," +
                "url varchar," +
                "msg_content varchar," +
                "sound varchar," +
                "isread  INTEGER," +
                "type  INTEGER," +
                "msg_type  INTEGER," +
                "scene_type VARCHAR," +
                "chat_date varchar " +
                ")";
        db.execSQL(createTables);
        // Replays migrations 2 through version on the new tables, because contact_scene and
        // square_table are created only in those steps. Case 4 alters contact_scene, so case 2
        // must run before it. Passing 1 makes the loop start at 2.
        update(db, 1,version);
    }


    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        // Applies only the steps after the stored version. For example, upgrading from 4 to 6 runs
        // i=5, which has no case and does nothing, and then i=6.
        update(db, oldVersion, newVersion);
    }

    /**
     * Tells whether a table has a column. The query returns no rows but still exposes the result's
     * column names, and getColumnIndex gives -1 for an unknown name. Any exception, such as a
     * missing table, is printed and yields false.
     */
    private boolean checkColumnExist(SQLiteDatabase db, String tableName
            , String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM " + tableName + " LIMIT 0";
            cursor = db.rawQuery(sql , null);
            if (cursor != null && cursor.getColumnIndex(columnName)!= -1) {
                result = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // Closed in finally so that a cursor opened before a failure is still released.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Walks each version after oldVersion up to newVersion in ascending order and runs that
     * version's case. The order matters because later steps alter tables that earlier steps
     * create. The sql variable is reused for every statement in a step.
     */
    private void update(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            String sql = "";
            switch (i) {
                case 2:
                    if(!checkColumnExist(db, "contacts","location")){
                        sql = "ALTER TABLE contacts ADD COLUMN location VARCHAR";
                        db.execSQL(sql);
                    }
                    // Whole tables need no existence check, because IF NOT EXISTS makes the CREATE
                    // a no-op when the table is already there.
                    sql = "CREATE TABLE  IF NOT EXISTS contact_scene" +
                            "(scene_type varchar ," +
                            "scene_name varchar ," +
                            "isread int ," +
                            "success_get_head_url int )";
                    db.execSQL(sql);
                    break;

                // Adds pinning and unread-count columns to both contact_scene and newlycontacts.
                // Each column is checked separately, so a partly applied step can be replayed.
                case 4:
                    if(!checkColumnExist(db, "contact_scene","is_top")){
                        sql = "ALTER TABLE contact_scene ADD COLUMN is_top INTEGER";
                        db.execSQL(sql);
                    }
                    if(!checkColumnExist(db, "contact_scene","top_time")){
                        sql = "ALTER TABLE contact_scene ADD COLUMN top_time BIGINT";
                        db.execSQL(sql);
                    }
                    if(!checkColumnExist(db, "contact_scene","not_read_count")){
                        sql = "ALTER TABLE contact_scene ADD COLUMN not_read_count INTEGER";
                        db.execSQL(sql);
                    }
                    if(!checkColumnExist(db, "newlycontacts","is_top")){
                        sql = "ALTER TABLE newlycontacts ADD COLUMN is_top INTEGER";
                        db.execSQL(sql);
                    }
                    if(!checkColumnExist(db, "newlycontacts","not_read_count")){
                        sql = "ALTER TABLE newlycontacts ADD COLUMN not_read_count INTEGER";
                        db.execSQL(sql);
                    }
                    if(!checkColumnExist(db, "newlycontacts","top_time")){
                        sql = "ALTER TABLE newlycontacts ADD COLUMN top_time BIGINT";
                        db.execSQL(sql);
                    }

                    break;
                // The largest step: it extends contactdetail, contacts, newlycontacts and
                // contact_scene and creates square_table.
                case 6:
                    if(!checkColumnExist(db, "contactdetail","square_id")){
                        sql = "ALTER TABLE contactdetail ADD COLUMN square_id VARCHAR";
                        db.execSQL(sql);
                    }
                    if(!checkColumnExist(db, "contactdetail","square_appid")){
                        sql = "ALTER TABLE contactdetail ADD COLUMN square_appid VARCHAR";
                        db.execSQL(sql);
                    }
                    if(!checkColumnExist(db, "contactdetail","user_name")){
                        sql = "ALTER TABLE contactdetail ADD COLUMN user_name VARCHAR";
                        db.execSQL(sql);
                    }
                    if(!checkColumnExist(db, "contactdetail","head_url")){
                        sql = "ALTER TABLE contactdetail ADD COLUMN head_url VARCHAR";
                        db.execSQL(sql);
                    }
                    if(!checkColumnExist(db, "contactdetail","square_name")){
                        sql = "ALTER TABLE contactdetail ADD COLUMN square_name VARCHAR";
                        db.execSQL(sql);
                    }
                    sql = "CREATE TABLE  IF NOT EXISTS square_table" +
                            "(user_id varchar ,"+
                            "square_id  varchar,"+
                            "square_url  varchar,"+
                            "square_appid  varchar,"+
                            "square_wel  varchar,"+
                            "square_des  varchar,"+
                            "square_name  varchar)";
                    db.execSQL(sql);
                    if(!checkColumnExist(db, "contacts","longitude")){
                        sql = "ALTER TABLE contacts ADD COLUMN longitude float";
                        db.execSQL(sql);
                    }
                    if(!checkColumnExist(db, "contacts","latitude")){
                        sql = "ALTER TABLE contacts ADD COLUMN latitude float";
                        db.execSQL(sql);
                    }
                    if(!checkColumnExist(db, "contacts","user_app_id")){
                        sql = "ALTER TABLE contacts ADD COLUMN user_app_id VARCHAR";
                        db.execSQL(sql);
                        // The backfill sits in the same branch as the ALTER, so rows are stamped
                        // only right after the column appears; a column that already exists keeps
                        // its values. On a fresh database the table is empty and the UPDATE
                        // changes no rows.
                        initContactTableDataAppId(db);
                    }
                    if(!checkColumnExist(db, "contacts","sex")){
                        sql = "ALTER TABLE contacts ADD COLUMN sex VARCHAR";
                        db.execSQL(sql);
                    }
                    if(!checkColumnExist(db, "contacts","distance")){
                        sql = "ALTER TABLE contacts ADD COLUMN distance integer";
                        db.execSQL(sql);
                    }
                    if(!checkColumnExist(db, "newlycontacts","square_id")){
                        sql = "ALTER TABLE newlycontacts ADD COLUMN square_id VARCHAR";
                        db.execSQL(sql);
                    }
                    if(!checkColumnExist(db, "newlycontacts","square_appid")){
                        sql = "ALTER TABLE newlycontacts ADD COLUMN square_appid VARCHAR";
                        db.execSQL(sql);
                    }
                    if(!checkColumnExist(db, "newlycontacts","square_name")){
                        sql = "ALTER TABLE newlycontacts ADD COLUMN square_name VARCHAR";
                        db.execSQL(sql);
                    }
                    
                    if(!checkColumnExist(db, "contactdetail","user_app_id")){
                        sql = "ALTER TABLE contactdetail ADD COLUMN user_app_id VARCHAR";
                        db.execSQL(sql);
                        // Same rule as for contacts: the backfill runs only in the step that adds
                        // the column.
                        initContactDetailTableDataAppId(db);
                    }
                    if(!checkColumnExist(db, "newlycontacts","user_app_id")){
                        sql = "ALTER TABLE newlycontacts ADD COLUMN user_app_id VARCHAR";
                        db.execSQL(sql);
                        initNewlyContactsTableDataAppId(db);
                    }

                    if(!checkColumnExist(db, "newlycontacts","salutatory")){
                        sql = "ALTER TABLE newlycontacts ADD COLUMN salutatory VARCHAR";
                        db.execSQL(sql);
                    }

                    if(!checkColumnExist(db, "contact_scene","scene_app_id")){
                        sql = "ALTER TABLE contact_scene ADD COLUMN scene_app_id VARCHAR";
                        db.execSQL(sql);
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sets user_app_id to appId on every row of contacts; there is no WHERE clause and the value
     * is bound as a parameter. It runs in its own transaction. An exception skips
     * setTransactionSuccessful, so endTransaction does not commit the change, and the error is not
     * passed to the caller.
     */
    private void initContactTableDataAppId(SQLiteDatabase db){
        db.beginTransaction();
        try {
            String sql = "update contacts set user_app_id = ?";
            String[] selectionArgs = {appId};
            db.execSQL(sql, selectionArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            db.endTransaction();
        }
    }


    /**
     * The same backfill as initContactTableDataAppId, applied to every row of newlycontacts.
     */
    private void initNewlyContactsTableDataAppId(SQLiteDatabase db){
        db.beginTransaction();
        try {
            String sql = "update newlycontacts set user_app_id = ?";
            String[] selectionArgs = {appId};
            db.execSQL(sql, selectionArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            db.endTransaction();
        }
    }


    /**
     * The same backfill as initContactTableDataAppId, applied to every row of contactdetail.
     */
    private void initContactDetailTableDataAppId(SQLiteDatabase db){
        db.beginTransaction();
        try {
            String sql = "update contactdetail set user_app_id = ?";
            String[] selectionArgs = {appId};
            db.execSQL(sql, selectionArgs);
            db.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            db.endTransaction();
        }
    }
}
