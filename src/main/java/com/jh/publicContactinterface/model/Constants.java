/*
 * Shared strings for the contact module: XML resource file names, keys for scene record fields and
 * the allowed scene-type values.
 */
package com.jh.publicContactinterface.model;

public interface Constants {
	String APPID_XML = "appId.xml";
	String SCENE_LIST_XML = "contactScene.xml";
	String SCENE_LIST_NODE_NAME = "note";// 场景列表xml节点

	String SCENE_INDEX = "scene_index";
	String SCENE_NAME = "scene_name";
	String ISREAD = "isread"; //是否已读
	String SCENE_TYPE = "scene_type"; //场景类型
	//场景类型取值：
	String SCENE_TYPE_SYS = "system_msg"; //系统通知
	/**
	 * Scene types other than the system one are fixed identifier strings, so a stored type must
	 * match them exactly.
	 */
	String SCENE_TYPE_CONTACT = "1920af7d-2aae-416c-a5e7-bcd108f91455"; //私信单聊session
	String SCENE_TYPE_AD = "20e19515-81a9-4e43-9c62-5fb3dd4e3895"; //新闻公告
	String SCENE_HAS_GET_HEAD = "scene_has_get_head";
	String SQUARE_ID = "squareid";
	String SPECIAL_SYS_MSG_NEWS = "news"; //服务账号：新闻公告
	String FROM_NOTICE = "from_notice"; //标记是从新闻公告进入会话
	String SUB_ID = "subId";
	String CONTACT_DTO = "ContactDTO";


	// 特Appid
    String IS_SPECIAL_APP_SQUARE = "isSpecialAppSquare";
}
