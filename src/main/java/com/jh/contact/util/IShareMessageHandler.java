package com.jh.contact.util;

/**
 * Takes the message-centre packets of other namespaces that SquareMessageHandler passes on.
 */
public interface IShareMessageHandler {
	void handleShareMessage(long packId);
}
