/*
 * All notifications share one id, so a new one replaces the last instead of stacking. The list
 * overload shows only the last message of a batch, titled by sender or by square name, while the
 * ad overload uses the user-wide settings. The setters write the current user's preferences, and
 * the show methods read them back on each call, so a change applies to the next notification.
 */
package com.jh.contact.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.publicContactinterface.model.MessageBody;

import java.util.List;

/**
 * The status-bar notification of new chat, square and ad messages. Whether it shows, sounds and
 * vibrates follows the signed-in user's settings in AdvertiseSetting (per square for squares); a
 * tap opens the home page.
 */
public class NotificationUtilAdviews {
	/**
	 * A single fixed id: each notify replaces the previous notification, and cancelNotification
	 * removes whatever is showing.
	 */
	private static final int NOTIFICATION_ID = 0x636f;
	private static final String CHANNEL_ID = "contact_messages";
	private static NotificationUtilAdviews instance = new NotificationUtilAdviews();
	private int icon = android.R.drawable.stat_notify_chat;

	public static NotificationUtilAdviews getInstance() {
		return instance;
	}

	public void setNotificationIcon(int icon) {
		this.icon = icon;
	}

	public void setNotificationSound(boolean on) {
		AdvertiseSetting.getInstance().setIsNotifySound(ContextDTO.getCurrentUserId(), on);
	}

	public void setNotificationVibrate(boolean on) {
		AdvertiseSetting.getInstance().setIsNotifyVibrate(ContextDTO.getCurrentUserId(), on);
	}

	public void setIsNotifyShow(boolean on) {
		AdvertiseSetting.getInstance().setIsNotifyShow(ContextDTO.getCurrentUserId(), on);
	}

	public void showNotification(List<MessageBody> messages) {
		if (messages == null || messages.isEmpty()) {
			return;
		}
		// Only the newest message is shown. For a batch of three, title and text come from the
		// third.
		MessageBody last = messages.get(messages.size() - 1);
		AdvertiseSetting setting = AdvertiseSetting.getInstance();
		String user = ContextDTO.getCurrentUserId();
		String squareId = last.getSquareId();
		String text;
		// Voice and picture messages show a fixed label instead of their stored content.
		if (last.getType() == ChatMsgEntity.CHAT_MSG_TYPE_AUDIO) {
			text = "[语音]";
		} else if (last.getType() == ChatMsgEntity.CHAT_MSG_TYPE_PIC) {
			text = "[图片]";
		} else {
			text = last.getMessage();
		}
		// Messages without a square id use the user-wide settings and the sender as title. Others
		// use that square's settings, with the square name as title and "sender: text" as the
		// body.
		if (TextUtils.isEmpty(squareId)) {
			if (setting.isNotifyShow(user)) {
				notify(last.getUserName(), text, setting.isNotifySound(user), setting.isNotifyVibrate(user));
			}
		} else if (setting.isSquareNotifyShow(user, squareId)) {
			notify(last.getSquareName(), last.getUserName() + ": " + text, setting.isSquareNotifySound(user, squareId),
					setting.isSquareNotifyVibrate(user, squareId));
		}
	}

	public void showNotification(AdvertiseMessageDto dto) {
		AdvertiseSetting setting = AdvertiseSetting.getInstance();
		String user = ContextDTO.getCurrentUserId();
		if (dto == null || !setting.isNotifyShow(user)) {
			return;
		}
		// An ad with no content items gets empty text. Otherwise only the first item's text is
		// shown.
		String text = dto.getContent() != null && !dto.getContent().isEmpty() ? dto.getContent().get(0).getText() : "";
		notify(dto.getUserName(), text, setting.isNotifySound(user), setting.isNotifyVibrate(user));
	}

	public void cancelNotification() {
		manager().cancel(NOTIFICATION_ID);
	}

	private NotificationManager manager() {
		return (NotificationManager) AppSystem.getInstance().getContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private void notify(String title, String text, boolean sound, boolean vibrate) {
		Context context = AppSystem.getInstance().getContext();
		NotificationManager manager = manager();
		Notification.Builder builder;
		// From Android O a notification needs a channel. Creating a channel again with an existing
		// id does not make a second one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		Intent intent = new Intent();
		// The screen a tap opens is looked up by class name from AdvertiseSetting on each notify.
		intent.setClassName(context, AdvertiseSetting.getInstance().getHomePaper());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Sound and vibration are the system defaults. For example, sound on and vibrate off give
		// DEFAULT_SOUND alone, and both off give 0.
		int defaults = (sound ? Notification.DEFAULT_SOUND : 0) | (vibrate ? Notification.DEFAULT_VIBRATE : 0);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, updated on each
		// notify.
		builder.setSmallIcon(icon).setContentTitle(title).setContentText(text).setAutoCancel(true)
				.setDefaults(defaults).setContentIntent(PendingIntent.getActivity(context, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		manager.notify(NOTIFICATION_ID, builder.build());
	}
}
