package com.jh.market.callback;

import android.content.Context;

import com.jh.common.messagecenter.protocal.SocketApi;

/**
 * Registers the ad push processor with the message centre, and takes it off again.
 */
public class PushMessageHandler {
	private static PushMessageHandler instance = new PushMessageHandler();

	public static PushMessageHandler getInstance() {
		return instance;
	}

	public void registerPushMessage(Context context) {
		SocketApi.getInstance(context).add(PushMessageProcessor.getInstance());
	}

	public void unregisterPushMessage(Context context) {
		SocketApi.getInstance(context).remove(PushMessageProcessor.getInstance());
	}
}
