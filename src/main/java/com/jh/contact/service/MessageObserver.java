package com.jh.contact.service;

import com.jh.publicContactinterface.model.MessageBody;

import java.util.List;

/**
 * Receives new chat messages; returns true when it showed them to the user.
 */
public interface MessageObserver {
	boolean onMessage(List<MessageBody> news);
}
