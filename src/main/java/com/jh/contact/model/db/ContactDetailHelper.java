/*
 * Stores and reads chat message rows of the contactdetail SQLite table for a logged-in user,
 * through one shared ContactDetailHelper per process. Inserts and existence checks are wrapped as
 * TranctionTask objects and handed to a DBExecutorHelper. For the checks, the answer reaches the
 * caller through a FinishDBTask, often a QueryCallBack that receives a Boolean, rather than
 * through a return value. Page queries and two direct checks instead put getWritableDatabase into
 * the shared liteDatabase field. Dates are written and matched as text in one fixed pattern, so
 * any lookup by chat_date needs the same instant down to the millisecond. Most public methods are
 * synchronized on the instance.
 */
package com.jh.contact.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.util.Constants;
import com.jh.contact.util.DateUtil;
import com.jh.persistence.db.DBExecutorHelper;
import com.jh.publicContactinterface.model.MessageBody;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContactDetailHelper extends ContactBaseHelper {

    /**
     * Executor that runs the updates, deletes, raw SQL and TranctionTask bodies. It is created in
     * the constructor, and each public method creates it again if it is still null before using
     * it.
     */
    private DBExecutorHelper helper;
    /**
     * Every chat_date is written, bound and parsed with this pattern, including the milliseconds.
     * Changing it would stop equality and ordering matches against rows stored with the old form.
     */
    private final String DatePattern = "yyyy-MM-dd HH:mm:ss:SSS";

    /**
     * Private so that instances come only from getInstance.
     */
    private ContactDetailHelper(Context context) {
        super(context);
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
    }

    /**
     * Lazily creates the single instance and keeps it in detailHelper. It passes the application
     * context, so an Activity passed by the caller is not held by the static field. A second call
     * returns the same object and ignores its context argument.
     */
    public static synchronized ContactDetailHelper getInstance(Context context) {
        if (detailHelper == null) {
            detailHelper = new ContactDetailHelper(
                    context.getApplicationContext());
        }
        return detailHelper;
    }

    /**
     * Defers table creation to ContactBaseHelper.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
    }

    /**
     * Defers schema migration to ContactBaseHelper.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Runs every entity through the private upsert inside one task, so the whole batch shares the
     * single database handle that the task receives. An empty list runs the task with no writes.
     */
    public synchronized void insert(final List<ChatMsgEntity> entities) {
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        helper.excute(helper.new TranctionTask() {

            @Override
            public void excuteTranction(SQLiteDatabase db) throws Exception {
                for (ChatMsgEntity entity : entities) {
                    ContactDetailHelper.this.insert(db, entity);
                }
            }
        });
    }

    /**
     * Process-wide instance returned by getInstance.
     */
    private static ContactDetailHelper detailHelper;

    /**
     * Handle shared by the methods that open the database themselves. It is reassigned on each
     * such call, and the synchronized methods keep those calls from overlapping.
     */
    private SQLiteDatabase liteDatabase;

    /**
     * Reports whether any row already carries this upload_guid. An empty or null guid returns
     * false without opening the database, and a query failure is printed and also reported as
     * false. The cursor and the database are closed in every case.
     */
    public synchronized boolean hasUploadId(String upload_guid) {
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        boolean bool = false;
        if (TextUtils.isEmpty(upload_guid)) {
            return false;
        }
        liteDatabase = getWritableDatabase();
        Cursor cursor = null;
        try {
            String sql = " select * from contactdetail where upload_guid= ? ";
            cursor = liteDatabase.rawQuery(sql, new String[] {upload_guid});
            if (cursor.getCount() > 0) {
                bool = true;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            bool = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            liteDatabase.close();
        }
        return bool;
    }

    /**
     * Upserts one advertising message keyed by logined_userid, from_id and msgid. Nothing is
     * written when the message has no content entries.
     */
    public synchronized void insertAdviewsChatMsg(final AdvertiseMessageDto message) {
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        helper.excute(helper.new TranctionTask(null) {

            @Override
            public void excuteTranction(SQLiteDatabase dbwriter) throws Exception {

                List<AdvertiseMessageDto.MessageDetal> contents = message.getContent();
                if (contents != null && contents.size() > 0) {
                    String sql = "logined_userid = ? and from_id =? and msgid = ?";
                    String[] selectionArgs = new String[] { message.getLoginUserId(), message.getFromid(), message.getMsgid() };
                    boolean bool = false;
                    // The existence check and the update both match on logined_userid, from_id and
                    // msgid, so changed text, img or url replace the stored ones.
                    Cursor cursor = dbwriter.query("contactdetail", new String[] { "_id" }, sql, selectionArgs, null, null, null);

                    if (cursor.getCount() > 0) {
                        bool = true;
                    }

                    // Only the first content entry is stored. For example, a message with three
                    // entries keeps only entry 0's url, img and text in ad_url, img and message.
                    ContentValues values = new ContentValues();
                    if (message.getContent() != null && message.getContent().size() > 0) {
                        AdvertiseMessageDto.MessageDetal content = message.getContent().get(0);
                        values.put("ad_url", content.getUrl());
                        values.put("img", content.getImg());
                        values.put("message", content.getText());
                    }

                    values.put("logined_userid", message.getLoginUserId());
                    values.put("from_id", message.getFromid());
                    values.put("msgid", message.getMsgid());
                    values.put("chat_date", DateUtil.SimpleDateFormat(DatePattern, message.getDate()));
                    // Ad rows get fixed flags: is_commeg 1, isourself 0 and message_type 2, while
                    // is_read follows the message.
                    values.put("is_commeg", 1);
                    values.put("isourself", 0);
                    values.put("is_read", message.isRead() ? 1 : 0);
                    values.put("message_type", 2);
                    values.put("status", message.getStatus());
                    values.put("user_app_id", AppSystem.getInstance().getAppId());
                    values.put("scene_type", message.getSceneType());
                    values.put("type", message.getType());

                    // If the earlier query found a match, that row is overwritten with the new
                    // values; otherwise a new row is added. The cursor is closed only after the
                    // write.
                    if (bool) {
                        dbwriter.update("contactdetail", values, sql, selectionArgs);
                    } else {
                        dbwriter.insert("contactdetail", null, values);
                    }
                    cursor.close();

                }
            }
        });
    }

    /**
     * Looks for an ad row with the same three keys and sends the answer to finishTask. finishTask
     * must be a QueryCallBack, because the task casts it to one. A message with null or empty
     * content gives false without any query.
     */
    public synchronized void hasAdChatMessage(final AdvertiseMessageDto message, final DBExecutorHelper.FinishDBTask finishTask) {
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        helper.excute(helper.new TranctionTask(finishTask) {
            @Override
            public void excuteTranction(SQLiteDatabase dbwriter) throws Exception {

                List<AdvertiseMessageDto.MessageDetal> contents = message.getContent();
                boolean bool = false;
                if (contents != null && contents.size() > 0) {
                    String sql = "logined_userid = ? and from_id =? and msgid = ?";
                    String[] selectionArgs = new String[]{message.getLoginUserId(), message.getFromid(), message.getMsgid()};
                    Cursor cursor = dbwriter.query("contactdetail", new String[]{"_id"}, sql, selectionArgs, null, null, null);

                    if (cursor.getCount() > 0) {
                        bool = true;
                    }
                    cursor.close();
                }
                ((QueryCallBack<Boolean>) finishTask).setData(bool);
            }
        });
    }

    /**
     * Single-entity form of the batch insert, run as its own task.
     */
    public synchronized void insert(final ChatMsgEntity entity) {
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        helper.excute(helper.new TranctionTask() {

            @Override
            public void excuteTranction(SQLiteDatabase db) throws Exception {
                ContactDetailHelper.this.insert(db, entity);
            }
        });
    }

    /**
     * 插入记录
     */
    private void insert(SQLiteDatabase db, ChatMsgEntity entity) {

        String table = "contactdetail";

        ContentValues values = new ContentValues();

        String sql = "";
        String where = "logined_userid=? and msgid=? ";

        values.put("logined_userid", entity.getUserid());
        values.put("from_id", entity.getContactDTO().getUserid());
        values.put("user_name", entity.getContactDTO().getName());
        values.put("head_url", entity.getContactDTO().getUrl());
        values.put("chat_date", DateUtil.SimpleDateFormat(DatePattern, entity.getDate()));
        values.put("message", entity.getMessage());
        values.put("type", entity.getType());
        values.put("sound_time", entity.getSoundTime());
        values.put("is_commeg", entity.getComMeg());
        values.put("isourself", entity.isOurSelf() ? 1 : 0);
        // is_read_nc and is_read both take the entity's read flag.
        values.put("is_read_nc", entity.isRead() ? 1 : 0);
        values.put("is_read", entity.isRead() ? 1 : 0);
        values.put("message_type", entity.getMessageType());
        values.put("msgid", entity.getMsgid());
        values.put("upload_guid", entity.getUploadGuid());
        values.put("localPath", entity.getLocalPath());
        values.put("status", entity.getStatus());
        values.put("ad_url", entity.getUrl());
        values.put("img", entity.getImg());
        values.put("square_id", entity.getSquareId());
        values.put("square_appid", entity.getSquareAppId());
        values.put("square_name", entity.getSquareName());
        values.put("scene_type", entity.getSceneType());
        values.put("user_app_id", entity.getContactDTO().getUserAppId());

        sql = "select * from contactdetail where logined_userid=? and msgid=? ";
        String[] args = {entity.getUserid(), entity.getMsgid()};
        Cursor cursor = db.rawQuery(sql, args);
        // A new row is inserted when no row has this user and msgid. Rows whose message type is
        // ChatMsgEntity.TYPE_AD are always inserted, even when the key already exists. Only other
        // types reach the update branch.
        if (cursor.getCount() <= 0 || entity.getMessageType() == ChatMsgEntity.TYPE_AD) {
            db.insert(table, null, values);
        } else {
            db.update("contactdetail", values, where, new String[]{entity.getUserid(), entity.getMsgid()});
        }
        cursor.close();
    }

    /**
     * 更新通知消息的处理状态
     */
    public synchronized void updateIsCommegState(final ChatMsgEntity entity)
            throws Exception {
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        try {
            ContentValues values = new ContentValues();
            values.put("is_commeg", entity.getComMeg());
            values.put("chat_date",
                    DateUtil.SimpleDateFormat(DatePattern, entity.getDate()));
            helper.update("contactdetail", values, "msgid=? ", new String[] {entity.getMsgid()});
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Moves every row whose is_commeg is 0 to 2 in one raw statement, for all users.
     */
    public synchronized void updateAllState() {
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        String sql = " update contactdetail set is_commeg = 2 where is_commeg = 0";
        helper.excuteRawsql(sql);
    }

    /**
     * 更新语音路径
     */
    public synchronized void updateSoundPath(final ChatMsgEntity entity)
            throws Exception {

        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        try {
            ContentValues values = new ContentValues();
            values.put("message", entity.getMessage());
            String selectionArgs = "msgid=? and scene_type = ? ";
            helper.update("contactdetail", values, selectionArgs, new String[]{entity.getMsgid(),entity.getSceneType()});
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Rewrites status fields of rows identified by chat_date and scene_type rather than by msgid.
     * The entity's date must therefore format to exactly the stored text, milliseconds included.
     */
    public synchronized void updateChatMsgItemStatus(final ChatMsgEntity entity) {
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        ContentValues values = new ContentValues();
        values.put("is_commeg", entity.getComMeg());
        values.put("message", entity.getMessage());
        values.put("is_read", entity.isRead() ? 1 : 0);
        values.put("localPath", entity.getLocalPath());
        values.put("message_type", entity.getMessageType());
        values.put("status", entity.getStatus());
        values.put("img", entity.getImg());
        values.put("upload_guid", entity.getUploadGuid());
        helper.update("contactdetail", values, "chat_date=? and scene_type = ? ", new String[]{
                DateUtil.SimpleDateFormat(DatePattern, entity.getDate()),entity.getSceneType()});
    }

    /**
     * Marks rows with this msgid and scene_type as read by setting is_read to 1.
     */
    public synchronized void updateRead(final ChatMsgEntity entity) {
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        ContentValues values = new ContentValues();
        values.put("is_read", 1);
        helper.update("contactdetail", values, "msgid=? and scene_type = ? ",
                new String[]{entity.getMsgid(),entity.getSceneType()});
    }

    /**
     * Returns one page of a conversation identified by the logged-in user, scene type, the other
     * side's app id and from_id. A null date fetches the newest pagesize rows; otherwise it
     * fetches only rows whose chat_date text sorts before the given date's text. The page size is
     * bound as text, so 20 becomes "20".
     */
    public synchronized List<ChatMsgEntity> queryAdviewsChatMsg(final String userid, final String otherUserAppId, final String othersideuserid,
                                                                 final String sceneType, final Date date, final int pagesize) throws Exception {

        List<ChatMsgEntity> entities = new ArrayList<ChatMsgEntity>();
        liteDatabase = getWritableDatabase();
        String sql = "select * from  contactdetail where  logined_userid = ? and scene_type = ? "
                + " and  user_app_id = ? and  from_id = ? and  chat_date < ?  order by  chat_date  desc limit ? ";
        String[] selectionArgs = null;
        if (date == null) {
            sql = "select * from  contactdetail where  logined_userid = ? and scene_type = ? "
                    + " and  user_app_id = ? and  from_id = ?  order by  chat_date  desc limit ? ";
            selectionArgs = new String[]{userid, sceneType, otherUserAppId, othersideuserid, pagesize + ""};
        } else {
            selectionArgs = new String[]{userid, sceneType, otherUserAppId, othersideuserid, DateUtil.SimpleDateFormat(
                    DatePattern, date), pagesize + ""};
        }
        Cursor cursor = null;
        try {
            cursor = liteDatabase.rawQuery(sql, selectionArgs);
            // The query returns rows newest first, and each is placed at index 0, so the list ends
            // up oldest first. Rows read as 10:03, 10:02, 10:01 become the list 10:01, 10:02,
            // 10:03.
            while (cursor.moveToNext()) {
                ChatMsgEntity contactsDto = initChatEntity(cursor);
                entities.add(0, contactsDto);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            liteDatabase.close();
        }
        return entities;
    }

    /**
     * Pages through square messages by user and square_id, with the same null-date and before-date
     * rules as the conversation query. It also reverses the descending rows to oldest first.
     */
    public synchronized List<ChatMsgEntity> querySquareChatMsg(final String userid, final String squareId, final Date date, final int pagesize) {

        List<ChatMsgEntity> entities = new ArrayList<ChatMsgEntity>();
        liteDatabase = getWritableDatabase();
        String sql = "select * from  contactdetail where  logined_userid = ? and square_id = ? and"
                + "  chat_date < ?  order by  chat_date  desc limit ? ";
        String[] selectionArgs = null;
        if (date == null) {
            sql = "select * from  contactdetail where  logined_userid = ? and square_id = ? "
                    + " order by  chat_date  desc limit ? ";
            selectionArgs = new String[]{userid, squareId, pagesize + ""};
        } else {
            selectionArgs = new String[]{userid, squareId, DateUtil.SimpleDateFormat(
                    DatePattern, date), pagesize + ""};
        }
        Cursor cursor = liteDatabase.rawQuery(sql, selectionArgs);
        // Each row is mapped in its own try, so one unreadable row does not end the page. An
        // exception from rawQuery itself is not caught here.
        while (cursor.moveToNext()) {
            try {
                ChatMsgEntity contactsDto = initChatEntity(cursor);
                entities.add(0, contactsDto);
            } catch (Exception e) {
                // rows that cannot be read are skipped
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        liteDatabase.close();

        return entities;
    }

    /**
     * Builds a ChatMsgEntity and its ContactDTO from the current cursor row by column name.
     * scene_type is copied to both objects, and chat_date is parsed back with DatePattern. A parse
     * failure is thrown to the caller of this method.
     */
    private ChatMsgEntity initChatEntity(Cursor cursor) throws Exception {
        ChatMsgEntity chatDto = new ChatMsgEntity();
        ContactDTO dto = new ContactDTO();
        dto.setUrl(cursor.getString(cursor.getColumnIndex("head_url")));
        dto.setName(cursor
                .getString(cursor.getColumnIndex("user_name")));
        dto.setUserid(cursor.getString(cursor.getColumnIndex("from_id")));
        dto.setUserAppId(cursor.getString(cursor.getColumnIndex("user_app_id")));
        dto.setSceneType(cursor.getString(cursor.getColumnIndex("scene_type")));
        chatDto.setContactDTO(dto);
        chatDto.setDate(DateUtil.SimpleDateFormatToDate(DatePattern, cursor.getString(
                cursor.getColumnIndex("chat_date"))));
        chatDto.setType(cursor.getInt(cursor.getColumnIndex("type")));
        chatDto.setMsgid(cursor.getString((cursor.getColumnIndex("msgid"))));
        // Integer flags are read back as booleans by comparing them with 1.
        chatDto.setRead(cursor.getInt(cursor.getColumnIndex("is_read")) == 1);
        chatDto.setMessage(cursor.getString(cursor.getColumnIndex("message")));
        chatDto.setImg(cursor.getString(cursor.getColumnIndex("img")));
        chatDto.setUrl(cursor.getString(cursor.getColumnIndex("ad_url")));
        chatDto.setOurSelf(cursor.getInt(cursor.getColumnIndex("isourself")) == 1);
        chatDto.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        chatDto.setMessageType(cursor.getInt(cursor.getColumnIndex("message_type")));
        chatDto.setUploadGuid(cursor.getString(cursor.getColumnIndex("upload_guid")));
        chatDto.setLocalPath(cursor.getString(cursor.getColumnIndex("localPath")));
        chatDto.setComMeg(cursor.getInt(cursor.getColumnIndex("is_commeg")));
        chatDto.setSoundTime(cursor.getInt(cursor.getColumnIndex("sound_time")));
        chatDto.setSceneType(cursor.getString(cursor.getColumnIndex("scene_type")));
        chatDto.setSquareAppId(cursor.getString(cursor.getColumnIndex("square_appid")));
        chatDto.setSquareId(cursor.getString(cursor.getColumnIndex("square_id")));
        chatDto.setSquareName(cursor.getString(cursor.getColumnIndex("square_name")));
        return chatDto;
    }

    /**
     * Deletes every row of the user in the given scene type.
     */
    public synchronized void delete(String userid, String userAppid, String sceneType) throws Exception {
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        helper.delete("contactdetail", "logined_userid=? and scene_type = ?", new String[]{userid,sceneType});
    }

    /**
     * Deletes all rows of the logged-in user across every scene and square. Unlike the other
     * deletes, this method is not synchronized.
     */
    public void clearDB(String loginUserId) {
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        String sql = "logined_userid = ? ";
        helper.delete("contactdetail", sql, new String[]{loginUserId});
    }

    /**
     * Deletes the user's rows whose scene type is Constants.SCENE_TYPE_AD.
     */
    public synchronized void deleteAllAdData(String userId) {
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        String sql = "logined_userid=? and scene_type = ?";
        helper.delete("contactdetail", sql, new String[]{userId, Constants.SCENE_TYPE_AD});
    }

    /**
     * Deletes the user's messages in one square.
     */
    public synchronized void deleteSquareData(String userId, String squareId) {
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        String sql = "logined_userid=? and square_id = ? ";
        helper.delete("contactdetail", sql, new String[]{userId, squareId});
    }

    /**
     * Deletes the user's rows stamped with exactly this date, after it is formatted to
     * DatePattern, in the given scene.
     */
    public synchronized void deleteItem(String userid, Date date ,String sceneType) {

        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        String sql = "logined_userid = ? and chat_date = ? and scene_type = ?";
        helper.delete("contactdetail", sql, new String[]{userid,
                DateUtil.SimpleDateFormat(DatePattern, date),sceneType});
    }

    /**
     * Deletes one whole conversation, matched on all four keys.
     */
    public synchronized void deleteother(String userid, String userAppId, String otheruserid,String sceneType) {
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        helper.delete("contactdetail", "logined_userid=? and  user_app_id=? and from_id=? and scene_type = ?", new String[]{userid,userAppId,otheruserid,sceneType});
    }

    /**
     * 重复消息check
     *
     * @param bodys
     */
    public synchronized void hasRepeatMsg(final List<MessageBody> bodys,
                                          final DBExecutorHelper.FinishDBTask finishTask) {
        final List<MessageBody> tempBodys = new ArrayList<MessageBody>();
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        helper.excute(helper.new TranctionTask() {
                          // The size is read when the task object is built, that is, when
                          // hasRepeatMsg is called.
                          int length = bodys.size();

                          @Override
                          public void excuteTranction(SQLiteDatabase dbwriter)
                                  throws Exception {

                              for (int i = 0; i < length; i++) {
                                  MessageBody messageBody = bodys.get(i);
                                  String msgId = messageBody.getMsgId();
                                  if (!TextUtils.isEmpty(msgId)) {
                                      String table = "contactdetail";
                                      String sql = "logined_userid =? and msgid = ?";
                                      if (!TextUtils.isEmpty(msgId)) {
                                          String[] selectionArgs = {
                                                  ContextDTO.getCurrentUserId(),
                                                  msgId};
                                          Cursor cursor = dbwriter.query(
                                                  table,
                                                  new String[]{"msgid"},
                                                  sql, selectionArgs, null,
                                                  null, null);

                                          if (cursor.getCount() > 0) {
                                              tempBodys.add(messageBody);
                                          }
                                          cursor.close();
                                      }
                                  }
                              }
                              // Duplicates are collected first and removed after the loop, so the
                              // indexed walk over bodys is not disturbed. removeAll drops every
                              // element equal to a collected body.
                              bodys.removeAll(tempBodys);
                              finishTask.finish(null);
                          }
                      }
        );
    }

    /**
     * Checks whether userId already has a row with msgId and passes the Boolean to finishTask,
     * which must be a QueryCallBack. An empty msgId answers false without a query.
     */
    public synchronized void hasMessage(final String userId,
                                        final String msgId,
                                        final DBExecutorHelper.FinishDBTask finishTask) {
        if (helper == null) {
            helper = new DBExecutorHelper(this);
        }
        helper.excute(helper.new TranctionTask(finishTask) {
                          @Override
                          public void excuteTranction(SQLiteDatabase dbwriter)
                                  throws Exception {
                              boolean bool = false;
                              String table = "contactdetail";
                              String sql = "logined_userid =? and msgid = ?";
                              if (!TextUtils.isEmpty(msgId)) {
                                  String[] selectionArgs = {
                                          userId,
                                          msgId};
                                  Cursor cursor = dbwriter.query(
                                          table,
                                          new String[]{"msgid"},
                                          sql, selectionArgs, null,
                                          null, null);

                                  if (cursor.getCount() > 0) {
                                      bool = true;
                                  }
                                  cursor.close();
                              }
                              ((QueryCallBack<Boolean>)finishTask).setData(bool);
                          }
                      }
        );
    }

    /**
     * Counts incoming (isourself 0), unread voice rows (type 1, is_read 1 in this query) for the
     * owner and conversation. chatdate is bound in the DatePattern form that chat_date is stored
     * in. from_id appears twice, so chatid and fromId must be equal for any row to match.
     */
    public synchronized boolean findUReadAudio(String ownerid, String chatid, String fromId, long chatdate) {
        liteDatabase = getWritableDatabase();
        boolean isUnReadAudio = false;
        // The column names are filled into the template to give "and logined_userid = ? and
        // from_id = ? and from_id = ? and chat_date = ? and type = ? and is_read = ? and isourself
        // = ? ". That fragment then follows "where 1=1", which lets it begin with "and".
        String sqlWhere = "and %s = ? and %s = ? and %s = ? and %s = ? and %s =? and %s = ? and %s = ? ";
        String sql = "select count(*) from contactdetail where 1=1 %s";
        sqlWhere = String.format(sqlWhere, "logined_userid",
                "from_id",
                "from_id",
                "chat_date",
                "type",
                "is_read",
                "isourself");
        // The argument order must follow the placeholders. The last three values, "1", "1" and
        // "0", bind to type, is_read and isourself.
        String[] selectionArgs = {ownerid, chatid, fromId, DateUtil.SimpleDateFormat(DatePattern, new Date(chatdate)), "1", "1", "0"};
        sql = String.format(sql, sqlWhere);

        Cursor cursor = liteDatabase.rawQuery(sql, selectionArgs);
        // count(*) yields one row, and any count above zero makes the result true.
        if (cursor != null && cursor.moveToNext()) {
            if (cursor.getInt(0) > 0) {
                isUnReadAudio = true;
            }
            cursor.close();
        }

        return isUnReadAudio;
    }
}
