package com.jh.publicContactinterface.callback;

/**
 * The host's reminder: called for every new chat, square or ad message, so the host can show that
 * something new arrived.
 */
public interface IContactRemindCallback {
	void remind();
}
