package com.jh.contact.task;

import com.jh.contact.domain.ReqSquareDTO;
import com.jh.contact.util.HttpUtils;

/**
 * Removes a square from the user's address book on the web service; the callback gets the
 * service's result code, 0 when it was removed.
 */
public class RemoveFromContactTask extends AddToContactTask {

	public RemoveFromContactTask(ReqSquareDTO req, ICallBack<Integer> callBack) {
		super(req, callBack);
	}

	@Override
	protected String url() {
		return HttpUtils.getRemoveSquareURL();
	}
}
