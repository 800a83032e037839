/*
 * Collects shared keys, file names, scene ids, numeric codes and storage paths for the contact
 * module as interface fields, which Java makes implicitly public, static and final. The int codes
 * come in separate groups: chat kind, user kind, message type, message state and list update
 * outcome. Values are unique only within a group; for example MES_RECIVE and MES_LOADING are both
 * 0, and MES_SUCCESS and MES_UNREAD are both 1. The storage paths are computed at run time, not
 * fixed in source.
 */
package com.jh.contact.util;

import com.jh.common.app.application.AppSystem;

public interface Constants {
	/**
	 * 客户端android标识
	 */
	String CLIENT_ANDROID = "1";
	public static final String SUB_ID = "subId";
	public static final String SCENE_LIST_XML = "contactScene.xml";
	public static final String SCENE_LIST = "scene_list";
	public static final String SCENE_LIST_NODE_NAME = "note";
	public static final String SCENE_NAME = "scene_name";
	public static final String SCENE_TYPE = "scene_type";
	/**
	 * Same text as AdvertiseSetting.SCENE_INDEX, so both resolve to "scene_index".
	 */
	public static final String SCENE_INDEX = "scene_index";
	public static final String SCENE_HAS_GET_HEAD = "scene_has_get_head";
	
	/**
	 * 场景id：广告，联系人，办事助手，访客
	 */
	public static final String SCENE_TYPE_AD = "20e19515-81a9-4e43-9c62-5fb3dd4e3895";
	/**
	 * Scene ids are compared as plain strings, so any change must match the exact text in use
	 * elsewhere.
	 */
	public static final String SCENE_TYPE_CONTACT = "1920af7d-2aae-416c-a5e7-bcd108f91455";
	public static final String SCENE_TYPE_SERVICE_ZHUSHOU = "8239b3e5-1875-e97d-718e-f148cb510b58";
	public static final String SCENE_TYPE_VISITOR = "06280482-6e76-4de1-8dc9-8db3f91f55ac";

	/**
	 * Unlike the four scene ids above, the system scene id is a readable name.
	 */
	public static final String SCENE_TYPE_SYS = "system_msg";
	public static final String APPID_XML = "appId.xml";
	public static final String APP_ID = "app_id";
	public static final String HOME_TAB_INDEX = "home_tab_index";
	public static final String FROM_NOTICE = "from_notice";
	public static final int STAR_MARK = 1;
	
	public static final int MES_INVALID = -10; 
	/**
	 * USER_EXIST and USER_NOT_EXIST are 11 with opposite signs.
	 */
	public static final int USER_EXIST = 11; 
	public static final int USER_NOT_EXIST = -11;
	public static final String FROMTYPE = "fromType";
	public static final int FROMTYPE_OTHER=0;//非通知
	public static final int FROMTYPE_NOTIFY=1;//通知
	public static final String NO_CS_MSG = "no_cs_msg";
	public static final String NO_AD_MSG = "no_ad_msg";
	public static final String CONTACT_MYSELF_SEND = "contact_myself_send";
	
	public static final String CONTACT_DETAILS_CARD = "contact_details_card";
	
	public static final String CONTACT_DETAILS_ID = "contact_details_id";
	
	public static final String CONTACT_DETAILS_BEAN = "contact_details_bean";
	
	public static final String CONTACT_BROADCAST_ACTION = "com.jh.CONTACT_BROADCAST_ACTION";
	/**
	 * String right side 
	 */
	public static final String CONTACT_SORT_LETTER = "☆";
	
	public static final String CONTACT_DETAILS = "contact_details";
	
	public static final String CONTACT_DTO = "ContactDTO";
	/**
	 * isRead
	 */
	public static final String ISREAD = "isread";
	/**
	 * 单聊
	 */
	public static final int CHAT_SINGLE = 1;
	/**
	 * 群聊
	 */
	public static final int CHAT_GROUP = 0;
	/**
	 * 匿名访客
	 */
	public static final int IU_VISITOR = 4;
	
	/**
	 * 登录访客（小管家）
	 */
	public static final int IU_LOGIN_VISITOR = 3;
	/**
	 * 客服机器人
	 */
	public static final int IU_CUSTOMER_NPC = 2;
	/**
	 * 可登录用户
	 */
	public static final int IU_USER = 1;
	
	/**
	 * 文字消息
	 */
	public static final int MES_TEXT = 0;
	/**
	 * 语音消息
	 */
	public static final int MES_AUDIO = 1;
	/**
	 * 图片消息
	 */
	public static final int MES_IMAGE = 2;
	
	/**
	 * 应用URI消息
	 */
	public static final int MES_LINK = 5;	
	
	/**
	 *图文推送
	 */
	public static final int MES_PICTXT = 7;
	
	/**
	 *草稿
	 */
	public static final int MES_DRAFT = 8;
	
	/**
	 * 消息接收
	 */
	public static final int  MES_RECIVE = 0;
	
	/**
	 * 消息正在传输处理
	 */
	public static final int  MES_LOADING = 0;
	/**
	 * 消息成功
	 */
	public static final int  MES_SUCCESS = 1;
	
	/**
	 * 消息失败
	 */
	public static final int  MES_FAIL = 2;
	
	/**
	 * 消息未读
	 */
	public static final int  MES_UNREAD = 1;
	
	/**
	 * UI更新
	 */
	public static final int  UPDATE_LIST = 0;
	/**
	 * 消息已经更新过了
	 */
	public static final int  NO_UPDATE = 1;
	/**
	 * 数据和UI需要更新
	 */
	public static final int  REFRESH_LIST = 2;

	//清空数据库
	public static final String CLEAR_DB = "clear_db";
	
	public static final String START_MEDIA = "start_media";
	
	public static final String RELEASE_MEDIA = "release_media";
	
	public static final String IS_SPECIAL_APP_SQUARE = "isSpecialAppSquare";
	
	public static final String RESULT = "result";
	
	public static final String SQUARE_ID = "squareid";
	
	public static final String USER_STATUS_ONLINE = "1";
	
	/**
	 * This is not a compile-time constant, so it is evaluated by calling AppSystem when the
	 * interface is first initialized. The literal constants above, by contrast, are inlined by the
	 * compiler wherever they are used.
	 */
	public final static String STORAGE_PATH = AppSystem.getInstance().getAppDirPath();
	/**
	 * ".Cache/" is appended with no separator added: an app dir of "/a/b/" gives "/a/b/.Cache/",
	 * and the image folder below becomes "/a/b/.Cache/Image/".
	 */
	public final static String STORAGE_PATH_CACHE = STORAGE_PATH+".Cache" + "/";
	public final static String STORAGE_PATH_CACHE_IMAGE = STORAGE_PATH_CACHE+"Image" + "/";
	public final static String STORAGE_PATH_CACHE_PHOTO_IMAGE = STORAGE_PATH_CACHE+"PhotoImage" + "/";
	
}
