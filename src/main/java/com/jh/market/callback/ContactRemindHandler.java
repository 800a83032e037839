/*
 * A single shared instance calls whatever reminder callback was set last for each new chat or
 * square message list and each ad message; with no callback set it does nothing.
 */
package com.jh.market.callback;

import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.service.MessageObserver;
import com.jh.publicContactinterface.callback.IContactRemindCallback;
import com.jh.publicContactinterface.model.MessageBody;

import java.util.List;

/**
 * Passes every new chat, square and ad message on to the host's reminder callback, without
 * taking it.
 */
public class ContactRemindHandler implements MessageObserver, AdvertiseMessageHandler {
	private static ContactRemindHandler instance = new ContactRemindHandler();
	private IContactRemindCallback callback;

	public static ContactRemindHandler getInstance() {
		return instance;
	}

	public void setCallback(IContactRemindCallback callback) {
		this.callback = callback;
	}

	@Override
	public boolean onMessage(List<MessageBody> news) {
		if (callback != null) {
			callback.remind();
		}
		// Returning false reports the messages as not taken, so other observers still receive
		// them.
		return false;
	}

	@Override
	public boolean hasMessage(AdvertiseMessageDto dto) {
		if (callback != null) {
			callback.remind();
		}
		return false;
	}
}
