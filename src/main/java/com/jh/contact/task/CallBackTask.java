package com.jh.contact.task;

import com.jh.app.util.BaseTask;
import com.jh.exception.JHException;

/**
 * A task that fetches one result: its callback gets the result on success, and null on failure.
 */
abstract class CallBackTask<T> extends BaseTask {
	private final ICallBack<T> callBack;
	private T result;

	CallBackTask(ICallBack<T> callBack) {
		this.callBack = callBack;
	}

	protected abstract T fetch() throws Exception;

	@Override
	public void doTask() throws JHException {
		try {
			result = fetch();
		} catch (Exception e) {
			e.printStackTrace();
			throw new JHException(e.toString());
		}
	}

	@Override
	public void success() {
		super.success();
		if (callBack != null) {
			callBack.success(result);
		}
	}

	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		if (callBack != null) {
			callBack.fail(null);
		}
	}
}
