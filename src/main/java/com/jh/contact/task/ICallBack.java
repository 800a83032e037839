package com.jh.contact.task;

/**
 * The outcome of a task, on the main thread.
 */
public interface ICallBack<T> {
	void success(T t);

	void fail(T t);
}
