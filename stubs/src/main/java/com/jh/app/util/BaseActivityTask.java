package com.jh.app.util;

/** Stand-in for the platform SDK's task bound to an activity, with an optional progress text. */
public abstract class BaseActivityTask extends BaseTask {
	protected final BaseActivity activity;
	protected final String progressMessage;

	public BaseActivityTask(BaseActivity activity, String progressMessage) {
		this.activity = activity;
		this.progressMessage = progressMessage;
	}
}
