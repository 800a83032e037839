package com.jh.app.util;

import com.jh.exception.JHException;

/**
 * Stand-in for the platform SDK's background task: ConcurrenceExcutor runs doTask on a worker
 * thread, then success, or fail when doTask threw, on the main thread. prepareTask runs first.
 */
public abstract class BaseTask {

	public abstract void doTask() throws JHException;

	public void prepareTask(Void... params) {
	}

	public void success() {
	}

	public void fail(String errorMessage) {
	}

	public void fail(JHException e) {
		fail(e.getMessage());
	}
}
