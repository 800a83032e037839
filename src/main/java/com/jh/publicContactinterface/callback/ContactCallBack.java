package com.jh.publicContactinterface.callback;

/**
 * Receives a one-to-one message packet of the message centre: its id, and the raw message text for
 * callers that have no packet (id 0).
 */
public interface ContactCallBack {
	void call(long msgIndex, String rawData);
}
