/*
 * Posts the request as JSON to the history address through the shared web client and hands the
 * reply's Content list to the callback through CallBackTask's success path. Any exception becomes
 * fail(null) on the callback.
 */
package com.jh.contact.task;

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
public class GetSquareHistoryChatTask extends CallBackTask<List<MessageBody>> {
	private final ReqHistoryChatDTO req;

	class RetDTO {
		List<MessageBody> Content;
	}

	public GetSquareHistoryChatTask(ReqHistoryChatDTO req, ICallBack<List<MessageBody>> callBack) {
		super(callBack);
		this.req = req;
	}

	@Override
	protected List<MessageBody> fetch() throws Exception {
		RetDTO retDTO = GsonUtil.parseMessage(
				ContextDTO.getWebClient().request(HttpUtils.getHistorySquareChatURL(), GsonUtil.format(req)), RetDTO.class);
		// Only an unparsable reply fails the task. A reply without Content succeeds with a null
		// list, so callbacks must accept null.
		if (retDTO == null) {
			throw new JHException("no history");
		}
		return retDTO.Content;
	}
}
