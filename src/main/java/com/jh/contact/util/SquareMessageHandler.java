/*
 * Receives native socket packets as a single registered handler and routes them by their "xns" and
 * "cmd" fields. Packets outside the square namespace go to the optional share handler. Join and
 * quit replies update the per-user joined flag in AdvertiseSetting and fire the matching callback.
 * Send acknowledgements fire the send callback with a parsed send time. Pushed messages are
 * decoded from GBK JSON into a MessageBody, then queued as a ContactDetailThread, possibly shown
 * as a notification, and offered to each observer keyed by class name, with the default observer
 * as a fallback.
 */
package com.jh.contact.util;

import android.content.Context;
import android.text.TextUtils;

import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.messagecenter.IMessageHandler;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.service.MessageObserver;
import com.jh.market.callback.MessageManager;
import com.jh.publicContactinterface.model.MessageBody;
import com.jh.socketc.jni_socket_api;
import com.jh.util.GsonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SquareMessageHandler implements IMessageHandler {

	/**
	 * Eager singleton; the constructor is private, so getInstance is the only way to reach it.
	 */
	private static SquareMessageHandler instance = new SquareMessageHandler();

	/**
	 * Keyed by the observer's class name, so adding a second observer of the same class replaces
	 * the first, and removeObserver removes whichever object of that class is stored.
	 */
	private Map<String, MessageObserver> observers;
	private AdvertiseSetting setting;
	private ConcurrenceExcutor excutor;
	/**
	 * Static and filled in getInstance from the application context; any caller holds the instance
	 * only through getInstance, so registerSquareMessage and unregeditSquareMessage see it set.
	 */
	private static SocketApi socketApi;
	private CallBack joinCallBack;
	private CallBack quitCallBack;
	private CallBack sendCallBack;
	private CallBack receiveCallBack;
	private IShareMessageHandler handler;

	private SquareMessageHandler() {
		observers = new HashMap<String, MessageObserver>();
		setting = AdvertiseSetting.getInstance();
		excutor = ConcurrenceExcutor.getInstance();
	}

	public void addObserver(MessageObserver observer) {
		observers.put(observer.getClass().getName(), observer);
	}

	public void removeObserver(MessageObserver observer) {
		observers.remove(observer.getClass().getName());
	}

	public void clearAllObserver() {
		observers.clear();
	}

	public static SquareMessageHandler getInstance() {
		if (socketApi == null) {
			socketApi = SocketApi.getInstance(AppSystem.getInstance()
					.getContext());
		}
		return instance;
	}

	public void registerSquareMessage() {
		socketApi.add(instance);
	}

	public void unregeditSquareMessage() {
		socketApi.remove(instance);

	}

	@Override
	public void handleMessage(MessagePacket message) {

	}

	@Override
	public void handleMessage(long packId) {
		try {
			// appid is read before the namespace check but is used only later, when a pushed
			// message is built.
			String sXns = jni_socket_api.GetCommand(packId, "xns");
			String appId = jni_socket_api.GetCommand(packId, "appid");
			// Non-square packets return before the DestroyPacket call at the end of this method,
			// leaving the packet to the share handler.
			if (!isSquareMessage(sXns)) {
				if(handler != null){
					handler.handleShareMessage(packId);
				}
				return;
			}
			String sCmd = jni_socket_api.GetCommand(packId, "cmd");
			String ret = jni_socket_api.GetCommand(packId, "ret");
			String squareid = jni_socket_api.GetCommand(packId, "squareid");
			if (isJoinSquareMessage(sCmd)) {
				if (!TextUtils.isEmpty(squareid)) {
					// Only a ret of "1" changes the stored joined flag, but the callback fires for
					// every reply that carries a squareid, with arguments (squareid, ret).
					if ("1".equals(ret)) {
						setting.setIsJoinedSquare(
								ContextDTO.getCurrentUserId(), squareid, true);
					}
					if (joinCallBack != null) {
						joinCallBack.callBack(squareid, ret);
					}
				}
			} else if (isQuitSquareMessage(sCmd)) {
				if (!TextUtils.isEmpty(squareid)) {
					// Mirrors the join branch: a ret of "1" clears the joined flag, and the
					// callback gets (squareid, ret).
					if ("1".equals(ret)) {
						setting.setIsJoinedSquare(
								ContextDTO.getCurrentUserId(), squareid, false);
					}
					if (quitCallBack != null) {
						quitCallBack.callBack(squareid, ret);
					}
				}

			} else if (isSendSquareMessage(sCmd)) {
				String guid = jni_socket_api.GetCommand(packId, "msgid");
				String sendtime = jni_socket_api
						.GetCommand(packId, "sendtime");
				// A missing or unparsable send time falls back to the current time, so the
				// callback always receives (squareid, msgid, ret, Date) with a non-null Date.
				Date parseDate = parseDate(sendtime);
				if (parseDate == null){
					parseDate = new Date();
				}
				if (!TextUtils.isEmpty(squareid)) {
					if (sendCallBack != null) {
						sendCallBack.callBack(squareid, guid, ret, parseDate);
					}
				}
			} else if (isPushSquareMessage(sCmd)) {
				if (!TextUtils.isEmpty(squareid)) {
					// The unread and new-message flags are set before the joined check, so a push
					// for a square the user has not joined still marks it unread.
					setting.setSquareTopicIsRead(ContextDTO.getCurrentUserId(),
							squareid, false);
					setting.setHasNewMessage(ContextDTO.getCurrentUserId(),
							true);
					if (!setting.isJoinedSquare(ContextDTO.getCurrentUserId(),
							squareid)) {
						// Pushes for unjoined squares are freed here; the early return skips the
						// DestroyPacket at the end, so the packet is freed once on this path.
						jni_socket_api.DestroyPacket(packId);
						return;
					}
					// The msg field is read as raw bytes and decoded as GBK, unlike the other
					// fields read through GetCommand.
					String sData = new String(jni_socket_api.GetCommand_GBK(
							packId, "msg"), "gbk");
					String sendtime = jni_socket_api
							.GetCommand(packId, "sendtime");
					Date parseDate = parseDate(sendtime);
					if (parseDate == null){
						parseDate = new Date();
					}
					sData = sData.replaceAll("\ufffd6\ufffd2", " ");
					MessageBody msgBody = GsonUtil.fromJson(sData,
							MessageBody.class);
					// Unsupported types are freed and never delivered.
					if (!CCCommonUtils.isSupportedType(msgBody.getType())) {
						jni_socket_api.DestroyPacket(packId);
						return;
					}
					// The packet's send time, square id and appid are written onto the body,
					// replacing any values the JSON carried, before delivery.
					msgBody.setDate(parseDate.getTime());
					msgBody.setSquareId(squareid);
					msgBody.setSquareAppid(appId);
					handleMessage(msgBody);
				}
			} else if (isJoinNotifyMessage(sCmd)) {

			} else if (isQuitNotifyMessage(sCmd)) {

			}
			// Reached by every square branch without an early return, including the empty notify
			// branches, so those packets are freed here.
			jni_socket_api.DestroyPacket(packId);
		} catch (Exception e) {
			// Any exception is printed and not rethrown to the socket layer.
			e.printStackTrace();
		}
	}

	/**
	 * The pattern has a colon before the three millisecond digits; a null or nonmatching string
	 * makes parse throw, and the method returns null.
	 */
	private Date parseDate(String sendtime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
		Date date = null;
		try {
			date = sdf.parse(sendtime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	public void handleMessage(MessageBody msgBody) {
		// The entity is queued on the shared executor before any observer sees the message.
		excutor.appendTask(new ContactDetailThread(initChatMsgEntity(msgBody),
				AppSystem.getInstance().getContext()));
		boolean hasHandle = false;
		List<MessageBody> messages = new ArrayList<MessageBody>();
		messages.add(msgBody);
		// 桌面广播消息
		Context con = AppSystem.getInstance().getContext();
		// A notification is shown when the screen is locked or the app is in the background,
		// whether or not an observer later handles the message.
		if (NetUtils.isKeyguard(con) || !isRunningForeground(con)) {
			NotificationUtilAdviews.getInstance().showNotification(messages);
		}
		Set<Map.Entry<String, MessageObserver>> entrySet = observers.entrySet();
		for (Map.Entry<String, MessageObserver> entry : entrySet) {
			MessageObserver observer = entry.getValue();
			// The default observer is skipped in this loop; every other observer is called, the
			// first true result sets hasHandle, and later results are ignored. HashMap iteration
			// order decides which observer is called first.
			if (!(observer instanceof DefaultSquareMsgObserver)) {
				if (!hasHandle) {
					hasHandle = observer.onMessage(messages);
				} else {
					observer.onMessage(messages);
				}
			}
		}
		// The default observer runs only when no other observer returned true, for example when it
		// is the only one registered.
		if (!hasHandle) {
			MessageObserver defaultObserver = observers
					.get(DefaultSquareMsgObserver.class.getName());
			if (defaultObserver != null) {
				defaultObserver.onMessage(messages);
			}
		}
	}

	/**
	 * Builds an incoming, unread entity owned by the current user, with the sender's id, name,
	 * scene type and icon as its contact.
	 */
	private ChatMsgEntity initChatMsgEntity(MessageBody body) {
		ContactDTO contactDTO = new ContactDTO();
		contactDTO.setUserid(body.getFromid());
		contactDTO.setName(body.getUserName());
		contactDTO.setSceneType(body.getSceneType());
		contactDTO.setUrl(body.getIconPath());
		contactDTO.setUserid(body.getFromid());

		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setDate(new Date(body.getDate()));
		entity.setUrl(body.getUrl());
		entity.setImg(body.getImageUrl());
		entity.setMessage(body.getMessage());
		entity.setUserid(ContextDTO.getCurrentUserId());
		entity.setType(body.getType());
		entity.setOurSelf(false);
		entity.setComMeg(1);
		entity.setRead(false);
		entity.setContactDTO(contactDTO);
		entity.setMsgid(body.getMsgId());
		entity.setSoundTime(body.getSoundtime());
		entity.setSceneType(body.getSceneType());
		entity.setSquareAppId(body.getSquareAppid());
		entity.setSquareId(body.getSquareId());
		entity.setSquareName(body.getSquareName());
		return entity;
	}

	/**
	 * equalsIgnoreCase returns false for null, so a missing field matches no namespace or command.
	 */
	private boolean isSquareMessage(String sXns) {
		return "XNS_SQUARE_MSG".equalsIgnoreCase(sXns);
	}

	private boolean isJoinSquareMessage(String sCmd) {
		return "JOIN_SQUARE".equalsIgnoreCase(sCmd);
	}

	private boolean isJoinNotifyMessage(String sCmd) {
		return "JOIN_SQUARE_NOTIFY_ALL".equalsIgnoreCase(sCmd);
	}

	private boolean isQuitSquareMessage(String sCmd) {
		return "QUIT_SQUARE".equalsIgnoreCase(sCmd);
	}

	private boolean isQuitNotifyMessage(String sCmd) {
		return "QUIT_SQUARE_NOTIFY_ALL".equalsIgnoreCase(sCmd);
	}

	private boolean isSendSquareMessage(String sCmd) {
		return "SEND_MSG".equalsIgnoreCase(sCmd);
	}

	private boolean isPushSquareMessage(String sCmd) {
		return "PUSH_MSG".equalsIgnoreCase(sCmd);
	}

	/**
	 * Arguments are positional: join and quit pass (squareid, ret); send passes (squareid, msgid,
	 * ret, Date).
	 */
	public abstract static class CallBack {
		public abstract void callBack(Object... objs);
	}

	public CallBack getJoinCallBack() {
		return joinCallBack;
	}

	public void setJoinCallBack(CallBack joinCallBack) {
		this.joinCallBack = joinCallBack;
	}

	public CallBack getQuitCallBack() {
		return quitCallBack;
	}

	public void setQuitCallBack(CallBack quitCallBack) {
		this.quitCallBack = quitCallBack;
	}

	public CallBack getSendCallBack() {
		return sendCallBack;
	}

	public void setSendCallBack(CallBack sendCallBack) {
		this.sendCallBack = sendCallBack;
	}

	public CallBack getReceiveCallBack() {
		return receiveCallBack;
	}

	public void setReceiveCallBack(CallBack receiveCallBack) {
		this.receiveCallBack = receiveCallBack;
	}

	public IShareMessageHandler getHandler() {
		return handler;
	}

	/**
	 * This handler receives every packet whose xns is not the square namespace.
	 */
	public void setHandler(IShareMessageHandler handler) {
		this.handler = handler;
	}

	/**
	 * 获取程序在前台或者后台运行
	 * @return 如果在前台，则返回true，后台返回false
	 */
	private boolean isRunningForeground(Context con) {
		return MessageManager.isRunningForeground(con);
	}

}
