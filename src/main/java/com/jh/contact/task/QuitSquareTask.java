package com.jh.contact.task;

import com.jh.common.app.application.AppSystem;
import com.jh.common.messagecenter.protocal.SocketApi;

/**
 * Asks the message centre to take the user out of a square; the answer arrives later as a
 * QUIT_SQUARE packet in SquareMessageHandler.
 */
public class QuitSquareTask extends CallBackTask<String> {
	private final String squareId;

	@SuppressWarnings("unchecked")
	public QuitSquareTask(String userId, String squareId, ICallBack callBack) {
		super(callBack);
		this.squareId = squareId;
	}

	@Override
	protected String fetch() {
		SocketApi.getInstance(AppSystem.getInstance().getContext()).quitSquare(squareId);
		return squareId;
	}
}
