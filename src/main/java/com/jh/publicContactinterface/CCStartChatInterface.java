/*
 * Declares the entry points other components use to open group chats by square, one-to-one chats
 * by user and app, and an app's service list, whose outcome arrives through IServiceListCallBack.
 */
package com.jh.publicContactinterface;

import android.content.Context;

import com.jh.publicContactinterface.callback.IServiceListCallBack;

/**
 * What other components call to open the contact component's chats and service lists.
 */
public interface CCStartChatInterface {
	void startGroupChat(Context context, String squareid, String squareName);

	void startGroupChat(Context context, String squareid, String squareName, boolean isSpecialApp);

	void startSingleChat(Context context, String userId, String userAppId, String userName, String headUrl);

	void startSingleChat(Context context, String userId, String userAppId, String userName, String displayName,
			String position, String headUrl, String sceneName, String sceneId);

	void startServiceList(String appId, IServiceListCallBack callBack);
}
