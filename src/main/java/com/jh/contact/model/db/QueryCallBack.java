package com.jh.contact.model.db;

import com.jh.persistence.db.DBExecutorHelper;

/**
 * The callback of a DB helper query: the helper stores the result with setData inside the
 * transaction, then finish runs and reads it back with getData.
 */
public abstract class QueryCallBack<T> implements DBExecutorHelper.FinishDBTask {
	private T data;

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	@Override
	public abstract void finish(Object obj);
}
