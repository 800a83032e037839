package com.jh.contact.messageHandler;

import com.jh.contact.messageHandler.messagecallback.IOnLineCallback;
import com.jh.publicContactinterface.callback.ContactCallBack;

/**
 * Holds the callbacks that the message centre's packets are handed to: one-to-one messages and
 * online-user answers.
 */
public class InitHandlerInstance {
	private static InitHandlerInstance instance = new InitHandlerInstance();
	private ContactCallBack contactCallback;
	private IOnLineCallback onLineCallback;

	public static InitHandlerInstance getInstance() {
		return instance;
	}

	public ContactCallBack getContactCallback() {
		return contactCallback;
	}

	public void setContactCallback(ContactCallBack contactCallback) {
		this.contactCallback = contactCallback;
	}

	public IOnLineCallback getIOnLineCallback() {
		return onLineCallback;
	}

	/** The time-out callback runs when the online query gets no answer; none is given today. */
	public void setIOnLineCallbackAndTimeOutCallBack(IOnLineCallback onLineCallback, Runnable timeOutCallBack) {
		this.onLineCallback = onLineCallback;
	}
}
