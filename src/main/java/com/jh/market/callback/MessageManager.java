/*
 * Routes incoming ad messages: hasMessage asks the contact database whether the current user
 * already holds the message id, and only for new ones stores the message, flags the list for
 * refresh, shows a status-bar notification when needed and passes it to every registered handler.
 * Screens add themselves with addHandler and must call removeHandler when they go away, since the
 * shared set keeps them otherwise.
 */
package com.jh.market.callback;

import android.app.ActivityManager;
import android.content.Context;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.QueryCallBack;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.Constants;
import com.jh.contact.util.NotificationUtilAdviews;
import com.jh.market.db.AdvertisiterDBOperator;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/***
 * 推送消息句柄管理
 */
public class MessageManager implements AdvertiseMessageHandler {
	private static MessageManager instance = new MessageManager();
	/**
	 * Being a HashSet, adding the same handler twice keeps one entry, so it is notified once per
	 * message.
	 */
	private Set<AdvertiseMessageHandler> handlers = new HashSet<AdvertiseMessageHandler>();
	private AdvertiseMessageHandler defHandler = new AdvertiseMessageHandler() {
		@Override
		public boolean hasMessage(AdvertiseMessageDto dto) {
			NotificationUtilAdviews.getInstance().showNotification(dto);
			return true;
		}
	};
	private Context context = AppSystem.getInstance().getContext();
	private AdvertiseSetting setting = AdvertiseSetting.getInstance();

	private MessageManager() {
	}

	public void addHandler(AdvertiseMessageHandler messageHandler) {
		handlers.add(messageHandler);
	}

	public void removeHandler(AdvertiseMessageHandler messageHandler) {
		handlers.remove(messageHandler);
	}

	@Override
	public boolean hasMessage(final AdvertiseMessageDto dto) {
		// The duplicate check finishes in the callback; this method returns true at once, before
		// it is known whether the message was new.
		ContactDetailHelper.getInstance(context).hasMessage(
		// 当前用户
				ContextDTO.getCurrentUserId(), dto.getMsgid(),
				new QueryCallBack<Boolean>() {
					@Override
					public void finish(Object obj) {
						Boolean has = getData();
						if (!has) {
							// A message without a date is stamped with the time it was received,
							// before the insert.
							if (dto.getDate() == null) {
								dto.setDate(new Date());
							}
							dto.setSceneType(Constants.SCENE_TYPE_AD);
							dto.setStatus(1);
							AdvertisiterDBOperator.getInstance()
									.insertAdvertMessage(dto);
							setting.setListRefresh(ContextDTO
									.getCurrentUserId());
							// 当无handler,或处于后台将弹出状态栏通知栏信息
							if (handlers.size() == 0) {
								NotificationUtilAdviews.getInstance()
										.showNotification(dto);
							} else {
								// With handlers registered and the app in the foreground, no
								// notification is posted; display is left to the handlers notified
								// next.
								if (isRunningForeground(context)) {

								} else {
									// 当前处于后台
									NotificationUtilAdviews.getInstance()
											.showNotification(dto);
								}
							}
							for (AdvertiseMessageHandler observer : handlers) {
								observer.hasMessage(dto);
							}
						}
					}
				});
		return true;
	}

	/**
	 * 获取instance
	 */
	public static MessageManager getInstance() {
		return instance;
	}

	/**
	 * 判断是否在前台
	 */
	public static boolean isRunningForeground(Context con) {
		ActivityManager am = (ActivityManager) con
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Recent platforms list only this app's own tasks, so the importance of this app's process
		// decides.
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// Only the process whose name equals the package name counts, so a secondary process such
		// as one named package:remote is ignored; a null list or no match gives false.
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (con.getPackageName().equals(process.processName)) {
					return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}
}
