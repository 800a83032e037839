package com.jh.contact.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jh.common.app.application.AppSystem;
import com.jh.contact.util.DefaultSquareMsgObserver;
import com.jh.contact.util.NetUtils;
import com.jh.contact.util.NotificationUtilAdviews;
import com.jh.market.callback.MessageManager;
import com.jh.publicContactinterface.model.MessageBody;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands new one-to-one messages to its observers on the main thread, as SquareMessageHandler does
 * for squares: one observer per class, a notification when the app is not in front, and the
 * default handling when no observer showed them.
 */
public class MessageControler {
	private static MessageControler instance = new MessageControler();
	private final Map<String, MessageObserver> observers = new ConcurrentHashMap<String, MessageObserver>();
	private final MessageObserver defaultObserver = new DefaultSquareMsgObserver();
	private String sessionId = "";

	public static MessageControler getInstance() {
		return instance;
	}

	public void addObserver(MessageObserver observer) {
		observers.put(observer.getClass().getName(), observer);
	}

	public void removeObserver(MessageObserver observer) {
		observers.remove(observer.getClass().getName());
	}

	/** The user whose chat is open, or "". */
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void notifyObservers(final List<MessageBody> news) {
		if (news == null || news.isEmpty()) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Context context = AppSystem.getInstance().getContext();
				if (NetUtils.isKeyguard(context) || !MessageManager.isRunningForeground(context)) {
					NotificationUtilAdviews.getInstance().showNotification(news);
				}
				boolean handled = false;
				for (MessageObserver observer : observers.values()) {
					handled |= observer.onMessage(news);
				}
				if (!handled) {
					defaultObserver.onMessage(news);
				}
			}
		});
	}
}
