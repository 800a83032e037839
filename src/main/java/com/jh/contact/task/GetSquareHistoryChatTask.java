package com.jh.contact.task;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ReqHistoryChatDTO;
import com.jh.contact.util.HttpUtils;
import com.jh.exception.JHException;
import com.jh.publicContactinterface.model.MessageBody;
import com.jh.util.GsonUtil;

import java.util.List;

/**
 * Fetches a page of a square's chat history from the web service, oldest first.
 */
public class GetSquareHistoryChatTask extends BaseTask {
	private final ReqHistoryChatDTO req;
	private final ICallBack<List<MessageBody>> callBack;
	private List<MessageBody> messages;

	class RetDTO {
		List<MessageBody> Content;
	}

	public GetSquareHistoryChatTask(ReqHistoryChatDTO req, ICallBack<List<MessageBody>> callBack) {
		this.req = req;
		this.callBack = callBack;
	}

	@Override
	public void doTask() throws JHException {
		try {
			RetDTO retDTO = GsonUtil.parseMessage(
					ContextDTO.getWebClient().request(HttpUtils.getHistorySquareChatURL(), GsonUtil.format(req)), RetDTO.class);
			if (retDTO == null) {
				throw new JHException("no history");
			}
			messages = retDTO.Content;
		} catch (Exception e) {
			e.printStackTrace();
			throw new JHException();
		}
	}

	@Override
	public void success() {
		super.success();
		if (callBack != null) {
			callBack.success(messages);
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
