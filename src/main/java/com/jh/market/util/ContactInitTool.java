/*
 * Static wiring for the contact and advertising message module. initInApplicationOnCreate saves
 * the home and login activity class names and the notification icon, marks in-flight messages as
 * failed, and registers message handlers, observers and a local broadcast receiver. When the
 * device is online it also queues the scene and user-status fetches. It then fetches the topic
 * list and queues a JoinSquareTask on ConcurrenceExcutor for each square the user receives. The
 * default square, whose id is the app id, is joined after the topic fetch whether that fetch
 * succeeds or fails. destoryContactHandler undoes these registrations.
 */
package com.jh.market.util;

import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ReqTopicDTO;
import com.jh.contact.domain.ReturnTopicDTO;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.service.MessageControler;
import com.jh.contact.task.GetAllFromTopicTask;
import com.jh.contact.task.GetSceneTask;
import com.jh.contact.task.GetUserStatusTask;
import com.jh.contact.task.ICallBack;
import com.jh.contact.task.JoinSquareTask;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.DefaultSquareMsgObserver;
import com.jh.contact.util.MessageHandlerUtil;
import com.jh.contact.util.NetUtils;
import com.jh.contact.util.NotificationUtilAdviews;
import com.jh.contact.util.SquareMessageHandler;
import com.jh.market.broadcast.ContactReceiver;
import com.jh.market.callback.ContactRemindHandler;
import com.jh.market.callback.MessageManager;
import com.jh.market.callback.PushMessageHandler;
import com.jh.net.NetStatus;

import java.util.List;

public class ContactInitTool {

	/**
	 * Shared settings singleton that holds the activity names, square head icons and each user's
	 * per-square receive flags.
	 */
	private static final AdvertiseSetting setting = AdvertiseSetting.getInstance();

	/**
	 * on application oncreate init the need init datas
	 * 
	 * @param mContext
	 *            context
	 * @param homePaperActivity
	 *            home page class
	 * @param loginActivity
	 *            login class
	 * @param icLauncher
	 *            the icon you want show in notification
	 */
	public static void initInApplicationOnCreate(Context mContext,
			Class<?> homePaperActivity, Class<?> loginActivity,
			int icLauncher) {
		// Both activity classes must be non-null, because getName is called on them.
		setting.setHomePaper(homePaperActivity.getName());
		// 更改处于发送中的消息状态为失败
		ContactDetailHelper.getInstance(mContext).updateAllState();
		NotificationUtilAdviews.getInstance().setNotificationIcon(icLauncher);

		// 注册消息的监听接收器
		MessageHandlerUtil.getInstance().registerHandler(mContext);
		// 注册广场消息和广告推送的监听
		SquareMessageHandler.getInstance().registerSquareMessage();
		PushMessageHandler.getInstance().registerPushMessage(mContext);
		// 注册默认广场消息接收监听器
		DefaultSquareMsgObserver defaultMsgObserver = new DefaultSquareMsgObserver();
		SquareMessageHandler.getInstance().addObserver(defaultMsgObserver);

		setting.setLoginActivity(loginActivity.getName());
		// Scenes and user status are fetched only if the network is up at startup; this method
		// does not retry them later.
		if (NetStatus.isNetworkAvailable(mContext)) {
			GetSceneTask.getScenes();
			ConcurrenceExcutor.getInstance().appendTask(new GetUserStatusTask());
		}
		// ContactRemindHandler is attached to three sources; destoryContactHandler removes it from
		// the first two and clears every square observer for the third.
		MessageControler.getInstance().addObserver(ContactRemindHandler.getInstance());
		MessageManager.getInstance().addHandler(ContactRemindHandler.getInstance());
		SquareMessageHandler.getInstance().addObserver(
				ContactRemindHandler.getInstance());

		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.jh.login.broadcast");
		intentFilter.addAction("com.jh.CONTACT_BROADCAST_ACTION");
		// The receiver is a singleton, so it is the same object that destoryContactHandler
		// unregisters.
		localBroadcastManager.registerReceiver(ContactReceiver.getInstance(), intentFilter);
		// Runs its own connectivity check (NetUtils) separately from the NetStatus check above.
		getTopicFromNetWork(mContext);
	}

	/**
	 * Does nothing without a connection or a logged-in user, and in that case the default square
	 * is not joined either.
	 */
	public static void getTopicFromNetWork(Context context){
		if (NetUtils.isNetworkConnected(context)) {
			final String userId = ContextDTO.getCurrentUserId();
			if (!TextUtils.isEmpty(userId)) {
				ReqTopicDTO topicDto = new ReqTopicDTO();
				topicDto.setAppId(AppSystem.getInstance().getAppId());
				GetAllFromTopicTask topicTask  = new GetAllFromTopicTask(topicDto,new ICallBack<List<ReturnTopicDTO>>() {
					
					@Override
					public void success(List<ReturnTopicDTO> list) {
						if (list != null && list.size() > 0) {
							for (ReturnTopicDTO returnTopicDTO : list) {
								String squareId = returnTopicDTO.getId();
								// The head icon is stored for every topic, including the app's own
								// square.
								setting.setSquareHead(squareId, returnTopicDTO.getIcon());
								// 接收广场消息，就去加入某个广场
								if (!AppSystem.getInstance().getAppId()
										.equals(squareId)
										&& !TextUtils.isEmpty(squareId)) {
									// The app's own id and empty ids are skipped here, because the
									// default square is joined separately. For example, topics
									// with ids appId, "s1" and "" can only lead to a join of "s1"
									// in this loop.
									if (setting.isReceiveSquareMsg(
											userId, squareId)) {
										JoinSquareTask joinSquareTask = new JoinSquareTask(
												userId, squareId, null);
										// The join is queued and runs asynchronously, with no
										// callback.
										ConcurrenceExcutor.getInstance()
												.appendTask(joinSquareTask);
									}
								}
							}
						}
						// 加入默认广场
						joinDefaultSquare(userId);
					}
					@Override
					public void fail(List<ReturnTopicDTO> t) {
						// A failed topic fetch still joins the default square, so app-level square
						// messages keep arriving.
						joinDefaultSquare(userId);
					}
				});
				ConcurrenceExcutor.getInstance().appendTask(topicTask);
			}
		}
	}
	
	/**
	 * 加入默认广场
	 * @param userId
	 */
	private static void joinDefaultSquare(String userId){
		String squareId = AppSystem.getInstance().getAppId();
		// The join is queued only if the user has receiving turned on for this square.
		if (setting.isReceiveSquareMsg(
				userId, squareId)) {
			JoinSquareTask joinSquareTask = new JoinSquareTask(
					userId, squareId, null);
			ConcurrenceExcutor.getInstance()
					.appendTask(joinSquareTask);
		}
	}

	/**
	 * destroy
	 * 
	 * @param mContext
	 */
	public static void destoryContactHandler(Context mContext) {
		// 注销消息接收器
		MessageHandlerUtil.getInstance().unregisterHandler(mContext);
		// Everything init registered is removed, so a later init does not register it twice.
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(ContactReceiver.getInstance());
		MessageControler.getInstance().removeObserver(ContactRemindHandler.getInstance());
		MessageManager.getInstance().removeHandler(ContactRemindHandler.getInstance());
		// Drops the push and square message registrations made in init.
		PushMessageHandler.getInstance().unregisterPushMessage(mContext);
		SquareMessageHandler.getInstance().unregeditSquareMessage();
		// Clears every square observer, including the default observer and any observers
		// registered elsewhere; the next init adds a new default observer.
		SquareMessageHandler.getInstance().clearAllObserver();
	}
}
