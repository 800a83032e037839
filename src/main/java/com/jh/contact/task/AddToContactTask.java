package com.jh.contact.task;

import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ReqSquareDTO;
import com.jh.contact.util.HttpUtils;
import com.jh.exception.JHException;
import com.jh.util.GsonUtil;

/**
 * Adds a square to the user's address book on the web service; the callback gets the service's
 * result code, 0 when it was added.
 */
public class AddToContactTask extends CallBackTask<Integer> {
	private final ReqSquareDTO req;

	class RetDTO {
		Integer Content;
	}

	public AddToContactTask(ReqSquareDTO req, ICallBack<Integer> callBack) {
		super(callBack);
		this.req = req;
	}

	/** The web service address of this task. */
	protected String url() {
		return HttpUtils.getCollectSquareURL();
	}

	@Override
	protected Integer fetch() throws Exception {
		RetDTO retDTO = GsonUtil.parseMessage(ContextDTO.getWebClient().request(url(), GsonUtil.format(req)), RetDTO.class);
		if (retDTO == null || retDTO.Content == null) {
			throw new JHException("no result");
		}
		return retDTO.Content;
	}
}
