package com.jh.contact.task;

import com.jh.common.app.application.AppSystem;
import com.jh.common.messagecenter.protocal.SocketApi;

/**
 * Asks the message centre to let the user join a square. The answer arrives later as a
 * JOIN_SQUARE packet in SquareMessageHandler; the callback only tells whether the request went
 * out, with the square's id.
 */
public class JoinSquareTask extends CallBackTask<String> {
	private final String squareId;

	@SuppressWarnings("unchecked")
	public JoinSquareTask(String userId, String squareId, ICallBack callBack) {
		super(callBack);
		this.squareId = squareId;
	}

	@Override
	protected String fetch() {
		SocketApi.getInstance(AppSystem.getInstance().getContext()).joinSquare(squareId);
		return squareId;
	}
}
