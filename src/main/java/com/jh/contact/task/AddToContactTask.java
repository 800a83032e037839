package com.jh.contact.task;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ReqSquareDTO;
import com.jh.contact.util.HttpUtils;
import com.jh.exception.JHException;
import com.jh.util.GsonUtil;

/**
 * Adds a square to the user's address book on the web service; the callback gets the service's
 * result code, 0 when it was added.
 */
public class AddToContactTask extends BaseTask {
	private final ReqSquareDTO req;
	private final ICallBack<Integer> callBack;
	private Integer result;

	class RetDTO {
		Integer Content;
	}

	public AddToContactTask(ReqSquareDTO req, ICallBack<Integer> callBack) {
		this.req = req;
		this.callBack = callBack;
	}

	/** The web service address of this task. */
	protected String url() {
		return HttpUtils.getCollectSquareURL();
	}

	@Override
	public void doTask() throws JHException {
		try {
			RetDTO retDTO = GsonUtil.parseMessage(ContextDTO.getWebClient().request(url(), GsonUtil.format(req)), RetDTO.class);
			if (retDTO == null || retDTO.Content == null) {
				throw new JHException("no result");
			}
			result = retDTO.Content;
		} catch (Exception e) {
			e.printStackTrace();
			throw new JHException();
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
