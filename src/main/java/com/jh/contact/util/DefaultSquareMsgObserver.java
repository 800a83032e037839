/*
 * Builds one unread recent-session record per message from the sender and square fields, owned by
 * the signed-in user, and fires onChatChanged with it. It returns true for any input, so
 * MessageControler counts the messages as shown.
 */
package com.jh.contact.util;

import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.framework.EventHandler;
import com.jh.contact.service.MessageObserver;
import com.jh.publicContactinterface.model.MessageBody;

import java.util.Date;
import java.util.List;

/**
 * Handles the messages no open chat showed: each one's session is announced, unread, to the
 * session lists through EventHandler.
 */
public class DefaultSquareMsgObserver implements MessageObserver {

	@Override
	public boolean onMessage(List<MessageBody> news) {
		for (MessageBody message : news) {
			NewlyContactsDto session = new NewlyContactsDto();
			session.setLoginUserId(ContextDTO.getCurrentUserId());
			session.setOthersideuserid(message.getFromid());
			session.setUserAppId(message.getUserAppid());
			session.setName(message.getUserName());
			session.setHeadsculpture(message.getIconPath());
			// The message's date value is read as milliseconds since the epoch.
			session.setDate(new Date(message.getDate()));
			session.setSceneType(message.getSceneType());
			session.setSquareId(message.getSquareId());
			session.setSquareAppId(message.getSquareAppid());
			session.setSquareName(message.getSquareName());
			session.setMsgType(message.getType());
			// The message string goes into the field that matches its type. Any other type sets
			// only msgType and none of the three content fields.
			if (message.getType() == ChatMsgEntity.CHAT_MSG_TYPE_TEXT) {
				session.setMsgContent(message.getMessage());
			} else if (message.getType() == ChatMsgEntity.CHAT_MSG_TYPE_AUDIO) {
				session.setSound(message.getMessage());
			} else if (message.getType() == ChatMsgEntity.CHAT_MSG_TYPE_PIC) {
				session.setImg(message.getMessage());
			}
			session.setRead(false);
			// One event per message, so a batch of three messages from one sender fires three
			// events, in order.
			EventHandler.notifyEvent(EventHandler.Event.onChatChanged, session);
		}
		return true;
	}
}
