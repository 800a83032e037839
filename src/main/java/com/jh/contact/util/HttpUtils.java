/*
 * Builds the endpoint URLs the contact module calls. Each method looks up a base address in
 * AddressConfig by name (JQYXAddress, SNSAddress, DSSAddress, or the CBC address) and appends a
 * fixed service path and operation. The methods repeat this lookup on every call. The three public
 * constants, by contrast, read their address once, when the class is initialized. No call order is
 * required.
 */
package com.jh.contact.util;

import com.jh.common.app.application.AddressConfig;

public class HttpUtils {
	/**
	 * Captured at class initialization, so later changes in AddressConfig are not seen here,
	 * unlike the getter methods.
	 */
	public static final String AD_URL_BASE = AddressConfig.getInstance()
			.getAddress("JQYXAddress");// 广告地址
	public static final String SNS_BASE = AddressConfig.getInstance()
			.getAddress("SNSAddress");
	public static final String DSS_BASE = AddressConfig.getInstance()
			.getAddress("DSSAddress");

	/**
	 * Private so the class is used only through its static members.
	 */
	private HttpUtils() {
	}

	private static String getBaseAddress(String baseName) {
		// Called on every URL request, so the returned URLs follow the current configuration.
		return AddressConfig.getInstance().getAddress(baseName);
	}

	/**
	 * 广告回复URL,引用广告平台地址
	 * 
	 * @return
	 */
	public static String getAdReplyURL() {
		// No separator is inserted, so the result is the base text followed directly by the
		// service path.
		return getBaseAddress("JQYXAddress")
				+ "Jinher.AMP.ADM.SV.MessageReplySV.svc/GetReply";
	}

	/**
	 * 广告记录金币,引用广告平台地址
	 * 
	 * @return
	 */
	public static String getGoldSubledgerURL() {
		return getBaseAddress("JQYXAddress")
				+ "Jinher.AMP.ADM.SV.MessageReplySV.svc/GoldSubLedger";
	}

	/**
	 * 群聊历史记录
	 * 
	 * @return
	 */

	public static String getHistorySquareChatURL() {
		return getBaseAddress("SNSAddress")
				+ "Jinher.AMP.SNS.SV.ChatQuery.svc/GetSquareHistoryChat";
	}

	public static String getUserInfosURL() {
		// The only method that uses getCBCAddress instead of a named address.
		return AddressConfig.getInstance().getCBCAddress() + "Jinher.AMP.CBC.SV.UserSV.svc/GetAppUserInfos";
	}
	
	/**
	 * 获取场景
	 * @return
	 */
	public static String getScenesURL() {
		return HttpUtils.getBaseAddress("SNSAddress")
				+ "Jinher.AMP.SNS.SV.AppSceneQuerySV.svc/GetScenes";
	}

	/**
	 * 根据场景获取用户ID和环信ID获取场景参与人
	 * 
	 * @return
	 */
	public static String getSceneUserURL() {
		return getBaseAddress("SNSAddress")
				+ "Jinher.AMP.SNS.SV.AppSceneUserQuerySV.svc/GetSceneUser";
	}

	/**
	 * 根据APPID获取所有场景参与人
	 * 
	 * @return
	 */
	public static String getAllSceneUserURL() {
		return getBaseAddress("SNSAddress")
				+ "Jinher.AMP.SNS.SV.AppSceneUserQuerySV.svc/GetAppSceneUser";
	}

	/**
	 * 根据用户ID获取场景以及环信ID
	 * 
	 * @return
	 */
	public static String getSingleUserSceneInfoURL() {
		return getBaseAddress("SNSAddress")
				+ "Jinher.AMP.SNS.SV.AppSceneUserQuerySV.svc/GetSceneUserInfo";
	}

	// 通过location
	public static String getUserLocationURL() {
		// The only method built on the DSS base.
		return getBaseAddress("DSSAddress")
				+ "Jinher.AMP.DSS.BP.SocialBP.svc/GetUserLocationList";
	}

	public static String getSceneUsersByIndexURL() {
		return getBaseAddress("SNSAddress")
				+ "Jinher.AMP.SNS.SV.AppSceneUserQuerySV.svc/GetSceneUsersByIndex";
	}

	/**
	 * 获取跨应用的在线用户
	 * 
	 * @return
	 */
	public static String getNearYouUserURL() {
		return getBaseAddress("SNSAddress")
				+ "Jinher.AMP.SNS.SV.AppOnlineUserQuerySV.svc/GetOnlineUserCrossApp";
	}

	/**
	 * 查询收藏群分页
	 * 
	 * @return
	 */
	public static String getCollectedSquareURL() {
		return getBaseAddress("SNSAddress")
				+ "Jinher.AMP.SNS.SV.AppContactQuerySV.svc/GetAllFromContact";
	}

	/**
	 * 收藏群
	 * 
	 * @return
	 */
	public static String getCollectSquareURL() {
		return getBaseAddress("SNSAddress")
				+ "Jinher.AMP.SNS.SV.AppContactQuerySV.svc/AddToContact";
	}

	/**
	 * 取消收藏群
	 * 
	 * @return
	 */
	public static String getRemoveSquareURL() {
		return getBaseAddress("SNSAddress")
				+ "Jinher.AMP.SNS.SV.AppContactQuerySV.svc/RemoveFromContact";
	}

	/**
	 * 获取群的主题
	 * 
	 * @return
	 */
	public static String getTopicURL() {
		return getBaseAddress("SNSAddress")
				+ "Jinher.AMP.SNS.SV.TopicQuerySV.svc/GetAllFromTopic";
	}
}
