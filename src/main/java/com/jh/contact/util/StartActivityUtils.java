/*
 * Implements the outward chat-starting interface as an eager singleton. The group and single chat
 * methods forward to ContactDetailActivity's start methods, and the nine-argument single chat
 * first derives the name to show from the user fields and the scene name. startServiceList checks
 * the network, queues a GetSceneTask on the shared executor, and on success opens either the
 * customer service list or a scene picker depending on how many scenes come back. Progress reaches
 * the caller through finish codes: 1 for no network, 2 for a failed task, 3 for success.
 */
package com.jh.contact.util;

import android.content.Context;
import android.content.Intent;

import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.contact.ContactDetailActivity;
import com.jh.contact.CustomerServiceListActivity;
import com.jh.contact.CustomerServiceSceneActivity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.SceneDTO;
import com.jh.contact.task.GetSceneTask;
import com.jh.contact.task.GetSceneUserTask;
import com.jh.contact.task.ICallBack;
import com.jh.net.NetStatus;
import com.jh.publicContactinterface.CCStartChatInterface;
import com.jh.publicContactinterface.callback.IServiceListCallBack;

import java.io.Serializable;
import java.util.List;

public class StartActivityUtils implements CCStartChatInterface {

	/**
	 * Typed as the interface, so callers of getInstance see only CCStartChatInterface methods.
	 */
	private static CCStartChatInterface instance = new StartActivityUtils();
	private ConcurrenceExcutor excutor;

	private StartActivityUtils() {
		excutor = ConcurrenceExcutor.getInstance();
	}

	/**
	 * 获取对外开启聊天的功能类
	 */
	public static CCStartChatInterface getInstance() {
		return instance;
	}

	@Override
	public void startGroupChat(Context context, final String squareid,
			final String squareName) {
		ContactDetailActivity.startActivity(context, squareid, squareName);
	}

	@Override
	public void startGroupChat(Context context, final String squareid,
			final String squareName, final boolean isSpecialApp) {
		ContactDetailActivity.startActivity(context, squareid, squareName,
				isSpecialApp); // 群聊
	}

	@Override
	public void startSingleChat(Context context, String userId,
			String userAppId, String userName, String headUrl) {
		ContactDetailActivity.startActivity(context, userId, userAppId,
				userName, headUrl);// 单聊
	}

	/**
	 * 打开单人聊天
	 * 
	 * @param context
	 *            上下文
	 * @param userId
	 *            用户的id
	 * @param userAppId
	 *            用户的appid
	 * @param headUrl
	 *            用户头像地址
	 * @param sceneName
	 *            聊天场景名
	 * @param sceneId
	 *            聊天场景id
	 */
	@Override
	public void startSingleChat(Context context, String userId,
			String userAppId, String userName, String displayName,
			String position, String headUrl, String sceneName, String sceneId) {
		// Only name, display name and position are set, as GetSceneUserTask.getUserName derives
		// the name passed to the activity from this DTO and the scene name.
		ContactDTO dto = new ContactDTO();
		dto.setDisplayName(displayName);
		dto.setPosition(position);
		dto.setName(userName);
		ContactDetailActivity.startActivity(context, userId, userAppId,
				GetSceneUserTask.getUserName(dto, sceneName), headUrl, sceneId);// 单聊
	}

	/**
	 * 获取服务号用户列表（可企业内部员工或客户）
	 * 
	 * @param appId
	 *            服务号的id
	 */
	@Override
	public void startServiceList(final String appId,
			final IServiceListCallBack callBack) {
		// With no network, finish(1) is reported and no task is queued.
		boolean isNetConnection = NetStatus.isNetworkAvailable(AppSystem
				.getInstance().getContext());
		if (isNetConnection) {

			excutor.appendTask(new GetSceneTask(appId,
					"95b4944d-0000-0000-0000-7f4f211806c0",
					new ICallBack<List<SceneDTO>>() {

						@Override
						public void success(List<SceneDTO> t) {
							if (callBack != null) {
								// finish(3) is reported on every success before the list is
								// checked, so it also fires when the list is null or empty and
								// nothing opens.
								callBack.finish(3);
							}
							if (t != null && t.size() > 0) {
								Context mContext = AppSystem.getInstance()
										.getContext();
								// Exactly one scene opens the service list for that scene
								// directly; two or more open the scene picker with the whole list.
								if (t.size() == 1) {
									SceneDTO scene = t.get(0);
									Intent intent = new Intent();
									intent.setClass(
											mContext,
											CustomerServiceListActivity.class);
									// NEW_TASK is required because the activity is started from
									// the application context rather than from an Activity.
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.putExtra("scene_type",
											scene.getSceneType());
									intent.putExtra("scene_name",
											scene.getSceneName());
									intent.putExtra("app_id", appId);
									mContext.startActivity(intent);
								} else {
									Intent intent = new Intent();
									intent.setClass(
											mContext,
											CustomerServiceSceneActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.putExtra("app_id", appId);
									// The list is cast to Serializable for the extra, so this line
									// throws ClassCastException if the task returns a List type
									// that is not serializable.
									intent.putExtra("scene_list",
											(Serializable) t);
									mContext.startActivity(intent);
								}
							}
						}

						@Override
						public void fail(List<SceneDTO> t) {
							if (callBack != null) {
								// A failed task reports finish(2) and opens nothing.
								callBack.finish(2);
							}
						}
					}));
		} else {
			if (callBack != null) {
				callBack.finish(1);
			}
		}
	}
}
