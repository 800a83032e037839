/*
 * Receives pushed chat messages from the socket layer, turns them into MessageBody objects, stores
 * them and tells observers about them. registerHandler must run first: it hands contactCallBack to
 * InitHandlerInstance and adds the shared handler to SocketApi. For each payload, the callback
 * parses a nested JSON array and tags each message with a scene type, a sender app id and a send
 * time. It also updates the unread flags in AdvertiseSetting and SceneDBHelper. After the
 * repeat-message check, the batch is turned into ChatMsgEntity rows and saved on the shared
 * ConcurrenceExcutor.
 */
package com.jh.contact.util;

import android.content.Context;
import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.messagecenter.DefaultMessageHandler;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.messageHandler.InitHandlerInstance;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.QueryCallBack;
import com.jh.contact.model.db.SceneDBHelper;
import com.jh.contact.service.MessageControler;
import com.jh.exception.JHException;
import com.jh.publicContactinterface.callback.ContactCallBack;
import com.jh.publicContactinterface.model.MessageBody;
import com.jh.socketc.jni_socket_api;
import com.jh.util.GsonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;

public class MessageHandlerUtil {
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static MessageHandlerUtil instance = new MessageHandlerUtil();
	public static MessageHandlerUtil getInstance() {
		return instance;
	}
	private MessageHandlerUtil() {}
	/**
	 * The same instance is added in registerHandler and removed in unregisterHandler, so the
	 * remove call finds the handler that was added.
	 */
	private DefaultMessageHandler defaultMessageHandler = new DefaultMessageHandler() {};
	public void unregisterHandler(Context context) {
		SocketApi.getInstance(context).remove(defaultMessageHandler);
	}
	private AdvertiseSetting setting = AdvertiseSetting.getInstance();
	public void registerHandler(Context context) {
		// The callback is set before the handler is added, so a message that arrives right after
		// registration already has a callback to go to.
		InitHandlerInstance.getInstance().setContactCallback(contactCallBack);
		SocketApi.getInstance(context).add(defaultMessageHandler);
	}
	private ContactCallBack contactCallBack = new ContactCallBack() {

		@Override
		public void call(long msgIndex, String rawData) {
			try {
				// The msg field is read as GBK bytes. When that gives an empty string, the rawData
				// passed in is used instead.
				String content = new String(jni_socket_api.GetCommand_GBK(msgIndex, "msg"),"gbk");
				String sendtime = jni_socket_api.GetCommand(msgIndex, "sendtime");
				String fromAppid = jni_socket_api.GetCommand(msgIndex,"fromAppid");
				if (TextUtils.isEmpty(content)) {
					content = rawData;
				}
				if (TextUtils.isEmpty(fromAppid)) {
					//为空默认是本应用的appid
					fromAppid = AppSystem.getInstance().getAppId();
				}
				if (TextUtils.isEmpty(content)) {
					return;
				}
				content = content.replaceAll("\ufffd6\ufffd2", " ");
				// Only payloads that are JSON arrays are processed. Anything else is ignored
				// without notifying anyone.
				if (!content.startsWith("[")) {
					return;
				}
				JSONArray array = new JSONArray(content);
				final List<MessageBody> bodys = new LinkedList<MessageBody>();
				if (array.length() > 0) {
					setting.setHasNewMessage(ContextDTO.getCurrentUserId(), true);
					// Only the first element of the outer array is used, and it must itself be an
					// array of message strings. For example, [["{..}","{..}"]] yields two
					// messages, and any further outer elements are never read.
					array = array.getJSONArray(0);
					// One send time is shared by every message in the batch. If the time is
					// missing or unreadable, the current time is used.
					Date parseDate = parseDate(sendtime);
					if (parseDate == null) {
						parseDate = new Date();
					}
					for (int ii = 0; ii < array.length(); ii++) {
						String item = array.getString(ii);
						MessageBody messageBody = GsonUtil.parseMessage(item, MessageBody.class);
						// 遇到不支持的消息类型时丢弃整批消息
						if (!CCCommonUtils.isSupportedType(messageBody.getType())) {
							return;
						}
						messageBody.setDate(parseDate.getTime());
						if (TextUtils.isEmpty(messageBody.getSceneType())) {
							//默认模式
							messageBody.setSceneType(Constants.SCENE_TYPE_CONTACT);
						}
						//当前设置的客服模式的ID
						String csSceneType = setting.getUserSceneType(ContextDTO.getCurrentUserId());
						// System-scene messages get the fixed sender id "system_msg". Otherwise, a
						// message in the user's current customer-service scene marks that scene as
						// unread.
						if (Constants.SCENE_TYPE_SYS.equals(messageBody.getSceneType())) {
							messageBody.setFromid("system_msg");
						} else if (!TextUtils.isEmpty(csSceneType) && csSceneType.equals(messageBody.getSceneType())) {
							setting.setCSIsRead(ContextDTO.getCurrentUserId(), false);
						}
						messageBody.setUserAppid(fromAppid);
						bodys.add(messageBody);
						// Each message queues its own background task that marks its scene unread.
						// A batch of three messages in one scene queues three identical updates.
						ConcurrenceExcutor.getInstance().appendTask(new BaseTask() {
							
							@Override
							public void doTask() throws JHException {
								SceneDBHelper.getInstance(AppSystem.getInstance().getContext()).updateRead(messageBody.getSceneType(), false);
							}
						});
					}
				}
				// Saving and notifying happen only in the repeat-check callback. An empty inner
				// array still reaches it with an empty list.
				ContactDetailHelper.getInstance(AppSystem.getInstance().getContext()).hasRepeatMsg(bodys, new QueryCallBack() {
					
					@Override
					public void finish(Object obj) {
						saveData(bodys);
						MessageControler.getInstance().notifyObservers(bodys);
						
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	public ContactCallBack getContactCallBack() {
		return contactCallBack;
	}

	/**
	 * Expects a time such as 13:05:09:250, with milliseconds after a colon. It returns null for a
	 * null or unparseable value, because SimpleDateFormat's exception is caught.
	 */
	private Date parseDate(String sendtime) {
		Date date = null;
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss:SSS");
		try {
			date = sdf.parse(sendtime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	private ConcurrenceExcutor excutor = ConcurrenceExcutor.getInstance();

	/**
	 * Synchronized, so batches that arrive at the same time build their lists one after another.
	 * Only the chat entities are passed to ContactDetailThread.
	 */
	private synchronized void saveData(final List<MessageBody> messageBody) {
		List<ChatMsgEntity> chatMsgEntity = new ArrayList<ChatMsgEntity>();
		List<NewlyContactsDto> sessions = new ArrayList<NewlyContactsDto>();
		for (MessageBody body : messageBody) {
			sessions.add(initSession(body));
			chatMsgEntity.add(initChatMsgEntity(body));
		}
		excutor.appendTask(new ContactDetailThread(chatMsgEntity, AppSystem.getInstance()
				.getContext()));
	}

	public static final int SAVE_DB_OK = 0x111;

	/**
	 * Builds an incoming, unread entity owned by the current user. The nested ContactDTO holds the
	 * sender's id, name, icon, scene and app id.
	 */
	private ChatMsgEntity initChatMsgEntity(MessageBody body) {
		ContactDTO contactDTO = new ContactDTO();
		contactDTO.setUserid(body.getFromid());
		contactDTO.setName(body.getUserName());
		contactDTO.setSceneType(body.getSceneType());
		String url = body.getIconPath();
		contactDTO.setUrl(url);
		contactDTO.setUserid(body.getFromid());
		contactDTO.setUserAppId(body.getUserAppid());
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
		return entity;
	}

	private NewlyContactsDto initSession(MessageBody body) {
		NewlyContactsDto contact = new NewlyContactsDto();
		contact.setRead(false);
		contact.setOthersideuserid(body.getFromid());
		contact.setHeadsculpture(body.getIconPath());
		contact.setName(body.getUserName());
		contact.setDate(new Date(body.getDate()));
		int contentType = body.getType();
		String content = body.getMessage();
		// The message text goes into exactly one field, chosen by type: text, audio or picture.
		// Other types leave all three empty, but setMsgType still records the type.
		if (contentType == ChatMsgEntity.CHAT_MSG_TYPE_TEXT) {
			contact.setMsgContent(content);
		} else if (contentType == ChatMsgEntity.CHAT_MSG_TYPE_AUDIO) {
			contact.setSound(content);
		} else if (contentType == ChatMsgEntity.CHAT_MSG_TYPE_PIC) {
			contact.setImg(content);
		}
		contact.setMsgType(contentType);
		contact.setLoginUserId(ContextDTO.getCurrentUserId());
		//设置模式
		contact.setSceneType(body.getSceneType());
		contact.setUserAppId(body.getUserAppid());
		return contact;
	}

}
