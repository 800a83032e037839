/*
 * Gives the table name and the column names for the recent-conversations list as string constants,
 * plus three int codes for kinds of contact.
 */
package com.jh.contact.model;

public class NewlyContactsTable {

    /**
     * A separate table from "contactdetail", although FROM_ID, CHAT_DATE, USER_NAME, HEAD_URL,
     * TYPE, IMG, LOGINED_USERID and USER_APP_ID use the same column names there.
     */
    public static final String TABLE = "newlycontacts";

    public static final String ID = "_id";

    public static final String URL = "url";

    public static final String HEAD_URL = "head_url";

    public static final String USER_NAME = "user_name";
    //消息内容
    public static final String MSG = "msg_content";
    //发送消息的人
    public static final String FROM_ID = "from_id";
    //时间
    public static final String CHAT_DATE = "chat_date";

    /**
     * Spelled "isread" here but "is_read" in ContactDetailTable, so the read columns of the two
     * tables cannot share one constant.
     */
    public static final String ISREAD = "isread";
    //联系人类型
    public static final String TYPE = "type";
    //当前登录人id
    public static final String LOGINED_USERID = "logined_userid";
    //消息类型，1 普通消息 2语音消息 3图片消息
    public static final String MSG_TYPE = "msg_type";

    public static final String IMG = "img";
    //声音直接存入数据库
    public static final String SOUND = "sound";

    //webview 是否显示
    public static final String SALUTATORY = "salutatory";
    //记录新人对话未读消息数量
    public static final String NOT_READ_COUNT = "not_read_count";

    //内容ID
    public static final String MSG_ID = "msg_id";

    // 置顶时间
    public static final String TOP_TIME = "top_time";

    // 是否置顶
    public static final String IS_TOP = "is_top";

    // 用于区分不同应用的用户
    public static final String USER_APP_ID = "user_app_id";

    //应用联系人
    public static final int TYPE_APP_OWNER = 1;
    //政企联系人
    public static final int TYPE_CONTACT = 0;
    //广告
    public static final int TYPE_AD = 2;
}
