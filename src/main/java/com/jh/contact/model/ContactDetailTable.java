/*
 * Gives the table name and the column names for stored chat messages as string constants. Each
 * value is the literal name in the database, so editing one points every user of that constant at
 * a different column.
 */
package com.jh.contact.model;

public class ContactDetailTable {

    public static final String TABLE = "contactdetail";

    /**
     * "_id" is the primary-key column name that Android's CursorAdapter requires in a cursor.
     */
    public static final String ID = "_id";

    public static final String MSGID = "msgid";

    public static final String UPLOAD_GUID = "upload_guid";

    // 信息
    public static final String CHAT_MESSAGE = "message";

    // 类型
    public static final String TYPE = "type";

    // 状态 0 不显示 1显示
    public static final String ISSHOW = "isshow";

    // 所属人的ID
    public static final String LOGINED_USERID = "logined_userid";

    // 发送人的ID
    public static final String FROM_ID = "from_id";

    // 是否是自己的
    public static final String ISOURSELF = "isourself";

    // 声音播放多少秒的时常
    public static final String SOUND_TIME = "sound_time";

    // 对方名字
    public static final String USER_NAME = "user_name";

    public static final String STATUS = "status";
    // 对方头像
    public static final String HEAD_URL = "head_url";

    // 时间
    public static final String CHAT_DATE = "chat_date";

    public static final String IMG = "img";

    public static final String IS_COMMEG = "is_commeg";

    public static final String ADURL = "ad_url";

    public static final String IS_READ = "is_read";

    public static final String IS_READ_FROM_NC = "is_read_nc";

    // 用户唯一标识
    public static final String USER_APP_ID = "user_app_id";

    // 本地地址路径
    public static final String LOCAL_PATH = "localPath";

}
