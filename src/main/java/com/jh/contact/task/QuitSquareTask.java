package com.jh.contact.task;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.exception.JHException;

/**
 * Asks the message centre to take the user out of a square. The answer arrives later as a
 * QUIT_SQUARE packet in SquareMessageHandler; the callback only tells whether the request went
 * out.
 */
public class QuitSquareTask extends BaseTask {
	private final String squareId;
	private final ICallBack callBack;

	public QuitSquareTask(String userId, String squareId, ICallBack callBack) {
		this.squareId = squareId;
		this.callBack = callBack;
	}

	@Override
	public void doTask() throws JHException {
		SocketApi.getInstance(AppSystem.getInstance().getContext()).quitSquare(squareId);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void success() {
		super.success();
		if (callBack != null) {
			callBack.success(squareId);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		if (callBack != null) {
			callBack.fail(squareId);
		}
	}
}
