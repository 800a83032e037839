/*
 * Stores per-user, per-scene and per-group chat settings as key/value pairs in the preferences
 * store "contactConfig", through the save and get helpers inherited from PreferencesWrapper. Each
 * key is a fixed prefix from the constants below with one or two ids appended directly. A getter
 * therefore finds a value only when called with the same ids, in the same order, as its setter.
 * When a key was never written, each getter returns its own fixed default. One instance is built
 * when the class loads and is reached through getInstance.
 */
package com.jh.contact.util;

import android.content.Context;

import com.jh.common.app.application.AppSystem;
import com.jh.persistence.file.PreferencesWrapper;
import com.jh.publicContactinterface.SettingInterface;

public class AdvertiseSetting extends PreferencesWrapper implements SettingInterface{
	/**
	 * Created eagerly in the static initializer, so AppSystem must already hold a context the
	 * first time this class is touched.
	 */
	private static AdvertiseSetting instance = new AdvertiseSetting(AppSystem.getInstance().getContext());
	/**
	 * Key prefix: each prefix is concatenated with an id, so AD_ISTOP with user "42" gives the key
	 * "ad_istop42".
	 */
	public final static String AD_ISTOP = "ad_istop";
	public final static String AD_TOP_TIME ="ad_top_time";
	
	public final static String LOGIN_ACTIVITY = "login_activity";
	public final static String SERVICE_NAME = "service_name";
	public final static String SERVICE_HEAD = "service_head";
	
	public final static String HOME_PAPER = "contact_home_paper";
	
	public final static String VISITOR_NAME = "visitor_name";
	public final static String VISITOR_HEAD = "visitor_head";
	/**
	 * 记录场景类型，方便获取
	 */
	public final static String SCENE_INDEX = "scene_index";
	
	public final static String NEW_MESSAGE = "new_message";
	
	public final static String IS_NOTIFY_SOUND = "is_notify_sound";
	public final static String IS_NOTIFY_VIBRATE = "is_notify_vibrate";
	public final static String IS_NOTIFY_SHOW = "is_notify_show";
	public final static String TOP_TIME = "top_time";
	
	public final static String IS_NOTIFY_SOUND_SQUARE = "is_notify_sound_square";
	public final static String IS_NOTIFY_VIBRATE_SQUARE = "is_notify_vibrate_square";
	public final static String IS_NOTIFY_SHOW_SQUARE = "is_notify_show_square";
	public final static String IS_RECEIVE_SQUARE_MSG = "is_receive_square_msg";
	public final static String SQUARE_HEAD = "square_head";
	public final static String SQUARE_TOP_TIME = "square_top_time";
	
	public final static String SCENE_MSG_HAS_READ = "scene_msg_has_read";
	
	public static final String WELCOME = "welcome";
	public static final String IS_JOINED_SQUARE = "is_joined_square";
	public static final String USER_SCENETYPE = "user_scenetype";
	public static final String SQUARE_TOPIC_NEW_MSG = "square_topic_new_msg";
	//是否已经读过这条信息
	public static final String SQUARE_TOPIC_IS_READ = "square_topic_is_read";
	
	public static final String USER_ACCOUNT = "user_account";
	
	public final static String USER_CODE = "user_code";
	//进入顶，查看消息时间
	public final static String CS_TOP_TIME = "cs_top_time";
	//是否已读过消息
	public final static String CS_IS_READ = "cs_is_read";
	public final static String CS_ISTOP = "cs_istop";
	
	/**
	 * Private so the eager instance is the only one; "contactConfig" names the store that every
	 * method here reads and writes.
	 */
	private AdvertiseSetting(Context context) {
		super("contactConfig", context);
	}

	public static AdvertiseSetting getInstance(){
		return instance;
	}



	/**
	 * Reads the flag set by setListRefresh; it is false until that call, and false again after
	 * clearListRefresh.
	 */
	public boolean shouldListRefresh(String scenetypeCode) {
		return getBoolean("refresh" + scenetypeCode, false);
	}
	
	public void setListRefresh(String scenetypeCode){
		saveBoolean("refresh" + scenetypeCode, true);
	}
	
	public void clearListRefresh(String scenetypeCode){
		saveBoolean("refresh" + scenetypeCode, false);
	}

	/**
	 * 表示是否显示广告栏
	 * @param scenetypeCode
	 * @param display
	 */
	public void setDisplayAdviewsItem(String scenetypeCode, boolean display){
		// The key is "display" plus the scene code; the bar counts as hidden unless it was saved
		// as true.
		saveBoolean("display" + scenetypeCode, display);
	}
	public boolean getDisplayAdviewsItem(String scenetypeCode){
		return getBoolean("display" + scenetypeCode, false);
	}
	
	public void setServiceName(String scenetypeCode, String serviceName){
		saveString(SERVICE_NAME + scenetypeCode, serviceName);
	}
	
	public String getServiceName(String scenetypeCode){
		// Returns an empty string when no name was saved for this scene code; the head, visitor
		// and square getters below use the same default.
		return getString(SERVICE_NAME + scenetypeCode, "");
	}
	
	public void setServiceHead(String scenetypeCode, String serviceHead){
		saveString(SERVICE_HEAD + scenetypeCode, serviceHead);
	}
	
	public String getServiceHead(String scenetypeCode){
		return getString(SERVICE_HEAD + scenetypeCode, "");
	}
	
	public void setVisitorName(String scenetypeCode, String visitorName){
		saveString(VISITOR_NAME + scenetypeCode, visitorName);
	}
	
	public String getVisitorName(String scenetypeCode){
		return getString(VISITOR_NAME + scenetypeCode, "");
	}
	
	public void setVisitorHead(String scenetypeCode, String visitorHead){
		saveString(VISITOR_HEAD + scenetypeCode, visitorHead);
	}
	
	public String getVisitorHead(String scenetypeCode){
		return getString(VISITOR_HEAD + scenetypeCode, "");
	}
	
	/**
	 * 设置场景索引对应的类型
	 * @param sceneType
	 * @param index
	 */
	public void setSceneType(String sceneType, int index){
		// The key uses the index, not the type: setSceneType("abc", 0) writes "abc" under
		// "scene_index0", and getSceneTypeByIndex(0) then returns it; a second call with the same
		// index overwrites it.
		saveString(SCENE_INDEX + index, sceneType);
	}
	
	/**
	 * 获取指定下表的场景类型ID
	 * @param index
	 * @return
	 */
	public String getSceneTypeByIndex(int index){
		return getString(SCENE_INDEX + index, "");
	}
	
	/**
	 * 设置这个用户属于哪个场景
	 * @param userId host userId
	 * @param sceneType sceneType
	 */
	public void setUserSceneType(String userId, String sceneType){
		// Holds one scene per user id, so a later call replaces the earlier value.
		saveString(USER_SCENETYPE + userId, sceneType);
	}
	
	public String getUserSceneType(String userId){
		return getString(USER_SCENETYPE + userId, "");
	}
	
	/**
	 * 是否已读取该场景最后一条消息
	 * @param userId
	 * @param sceneId
	 * @return
	 */
	public boolean isSceneMsgHasRead(String userId, String sceneId){
		// The key order is prefix, sceneId, then userId, matching the setter even though both
		// methods take userId first; the default is true, so a scene counts as read until it is
		// set false.
		return getBoolean(SCENE_MSG_HAS_READ + sceneId + userId, true);
	}
	
	public void setSceneMsgHasRead(String userId, String sceneId, boolean hasRead){
		saveBoolean(SCENE_MSG_HAS_READ + sceneId + userId, hasRead);
	}
	
	public void setSquareHead(String squareId, String headImgs){
		saveString(SQUARE_HEAD + squareId, headImgs);
	}
	
	public String getSquareHead(String squareId){
		return getString(SQUARE_HEAD + squareId, "");
	}
	
	@Override
	public void setHomePaper(String wallPaperUrl){
		// A single global value, not keyed by scene or user; the login activity below works the
		// same way.
		saveString(HOME_PAPER, wallPaperUrl);
	}
	public String getHomePaper(){
		return getString(HOME_PAPER, "");
	}
	@Override
	public void setLoginActivity(String className){
		saveString(LOGIN_ACTIVITY, className);
	}
	public String getLoginActivity(){
		return getString(LOGIN_ACTIVITY, "");
	}
	
	/**
	 * 是否开启消息提示声音
	 * @param hostId
	 * @param isNotify
	 */
	@Override
	public void setIsNotifySound(String hostId, boolean isNotify){
		saveBoolean(IS_NOTIFY_SOUND + hostId, isNotify);
	}
	@Override
	public boolean isNotifySound(String hostId){
		// Defaults to true, so sound stays on for a host until it is set false; vibrate and show
		// below follow the same rule.
		return getBoolean(IS_NOTIFY_SOUND + hostId, true);
	}
	
	/**
	 * 是否开启震动
	 * @param hostId
	 * @param isNotify
	 */
	@Override
	public void setIsNotifyVibrate(String hostId, boolean isNotify){
		saveBoolean(IS_NOTIFY_VIBRATE + hostId, isNotify);
	}
	@Override
	public boolean isNotifyVibrate(String hostId){
		return getBoolean(IS_NOTIFY_VIBRATE + hostId, true);
	}
	
	/**
	 * 是否在通知栏显示
	 * @param hostId
	 * @param isNotify
	 */
	@Override
	public void setIsNotifyShow(String hostId, boolean isNotify){
		saveBoolean(IS_NOTIFY_SHOW + hostId, isNotify);
	}
	@Override
	public boolean isNotifyShow(String hostId){
		return getBoolean(IS_NOTIFY_SHOW + hostId, true);
	}
	
	public void setIsSquareNotifySound(String hostId, String squareId, boolean isNotify){
		// The key is prefix + hostId + squareId, which keeps group settings apart from the
		// host-wide ones above; all three group getters default to true.
		saveBoolean(IS_NOTIFY_SOUND_SQUARE + hostId + squareId, isNotify);
	}
	public boolean isSquareNotifySound(String hostId, String squareId){
		return getBoolean(IS_NOTIFY_SOUND_SQUARE + hostId + squareId, true);
	}
	
	public void setIsSquareNotifyVibrate(String hostId, String squareId, boolean isNotify){
		saveBoolean(IS_NOTIFY_VIBRATE_SQUARE + hostId + squareId, isNotify);
	}
	public boolean isSquareNotifyVibrate(String hostId, String squareId){
		return getBoolean(IS_NOTIFY_VIBRATE_SQUARE + hostId + squareId, true);
	}
	
	public void setIsSquareNotifyShow(String hostId, String sqaureId, boolean isNotify){
		saveBoolean(IS_NOTIFY_SHOW_SQUARE + hostId + sqaureId, isNotify);
	}
	public boolean isSquareNotifyShow(String hostId, String squareId){
		return getBoolean(IS_NOTIFY_SHOW_SQUARE + hostId + squareId, true);
	}
	
	/**
	 * 设置是否接收该群聊的消息到联系人界面
	 * @param hostId
	 * @param squareId
	 * @param isReceiveSquareMsg
	 */
	public void setReceiveSquareMsg(String hostId, String squareId, boolean isReceiveSquareMsg){
		saveBoolean(IS_RECEIVE_SQUARE_MSG + hostId + squareId, isReceiveSquareMsg);
	}
	/**
	 * 为true，消息会到会话窗口，不是的话消息只能从群聊界面看到
	 * @param hostId
	 * @param squareId
	 * @return
	 */
	public boolean isReceiveSquareMsg(String hostId, String squareId){
		// Defaults to true, so group messages reach the session list unless they are turned off
		// for this host and group.
		return getBoolean(IS_RECEIVE_SQUARE_MSG + hostId + squareId, true);
	}
	
	/**
	 * 设置场景是否置顶
	 * @param scenetype
	 * @param topTime 当前时间
	 */
	public void setSceneTopTime(String scenetype, long topTime){
		// Stored as a long; saving 0 makes getSceneTopTime report the scene as not pinned.
		saveLong(TOP_TIME + scenetype, topTime);
	}
	/**
	 * 根据场景Id获取置顶时间（为0表示没有置顶）
	 * @param scenetype
	 * @return
	 */
	public long getSceneTopTime(String scenetype){
		return getLong(TOP_TIME + scenetype, 0l);
	}
	
	public boolean hasNewMessage(String userId){
		// False until setHasNewMessage records true for this user.
		return getBoolean(NEW_MESSAGE + userId, false);
	}
	
	public void setHasNewMessage(String userId, boolean hasNewMsg){
		saveBoolean(NEW_MESSAGE + userId, hasNewMsg);
	}
	/**
	 * 保存当前用户的在线状态
	 * @param userId
	 * @param code
	 */
	public void setUserStatusCode(String userId, int code){
		saveInt(USER_CODE + userId, code);
	}
	/**
	 * 获取上次设置的在线状态
	 * 
	 */
	public int getUserStatusCode(String userId){
		// Returns -1 when no status was ever saved for this user.
		return getInt(USER_CODE + userId, -1);
	}
	
	/**
	 * 设置是否置顶
	 * @param userId
	 * @param isTop
	 */
	public void setCSIsTop(String userId, boolean isTop){
		// The CS and AD groups below keep the pin flag, pin time and read flag under separate
		// keys; both flags default to false.
		saveBoolean(CS_ISTOP + userId, isTop);
	}
	
	public boolean getCSIsTop(String userId){
		return getBoolean(CS_ISTOP + userId, false);
	}
	
	/**
	 * 设置置顶时间
	 * @param userId
	 * @param csTopTime
	 */
	public void setCSTopTime(String userId, String csTopTime){
		// The time is kept as a free-form string with "" as its default, unlike the scene and
		// square pin times, which are stored as longs.
		saveString(CS_TOP_TIME + userId, csTopTime);
	}
	public String getCSTopTime(String userId){
		return getString(CS_TOP_TIME + userId, "");
	}
	
	/**
	 * 设置是否已读
	 * @param userId
	 * @param csIsRead
	 */
	public void setCSIsRead(String userId, boolean csIsRead){
		saveBoolean(CS_IS_READ + userId, csIsRead);
	}
	public boolean getCSIsRead(String userId){
		return getBoolean(CS_IS_READ + userId, false);
	}
	
	
	/**
	 * 设置是否置顶
	 * @param userId
	 * @param isTop
	 */
	public void setADIsTop(String userId, boolean isTop){
		saveBoolean(AD_ISTOP + userId, isTop);
	}
	
	public boolean getADIsTop(String userId){
		return getBoolean(AD_ISTOP + userId, false);
	}
	
	/**
	 * 设置置顶时间
	 * @param userId
	 * @param csTopTime
	 */
	public void setADTopTime(String userId, String csTopTime){
		// Same layout as setCSTopTime, but under the AD_TOP_TIME prefix.
		saveString(AD_TOP_TIME + userId, csTopTime);
	}
	public String getADTopTime(String userId){
		return getString(AD_TOP_TIME + userId, "");
	}
	
	
	public void setSquareTopTime(String userId,String squareId,long topTime){
		saveLong(SQUARE_TOP_TIME+userId+squareId, topTime);
	}
	public long getSquareTopTime(String userId,String squareId){
		// Returns 0 when never set, as the scene pin time does.
		return getLong(SQUARE_TOP_TIME+userId+squareId, 0l);
	}
	public void setTopicWel(String userId,String topicId,String wel){
		saveString(WELCOME+userId+topicId, wel);
	}
	public String getTopicWel(String userId,String topicId){
		// Falls back to a fixed welcome text when no welcome was saved for this user and topic.
		return getString(WELCOME+userId+topicId, "欢迎加入群聊天");
	}
	
	public void setIsJoinedSquare(String hostId,String squareId,boolean isJoined){
		saveBoolean(IS_JOINED_SQUARE+hostId+squareId, isJoined);
	}
	
	public boolean isJoinedSquare(String hostId,String squareId){
		// False until a join is recorded for this host and group.
		return getBoolean(IS_JOINED_SQUARE+hostId+squareId, false);
	}
	public void setSquareTopicIsRead(String userId,String topicId,boolean isRead){
		saveBoolean(SQUARE_TOPIC_IS_READ+userId+topicId, isRead);
	}
	public boolean squareTopicIsRead(String userId,String topicId){
		// Defaults to true, so a topic counts as read until setSquareTopicIsRead saves false.
		return getBoolean(SQUARE_TOPIC_IS_READ+userId+topicId, true);
	}
}
