/*
 * Sends the given user ids with the running app's id to the user-infos address and returns the
 * parsed contacts in the order the service sent them. A missing reply or Content fails the task,
 * so the callback gets fail(null).
 */
package com.jh.contact.task;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.util.HttpUtils;
import com.jh.exception.JHException;
import com.jh.util.GsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches the infos of the given users from the web service.
 */
public class GetUserInfoTask extends CallBackTask<List<ContactDTO>> {
	private final List<String> userIds;

	class RetDTO {
		List<ContactDTO> Content;
	}

	public GetUserInfoTask(List<String> userIds, ICallBack<List<ContactDTO>> callBack) {
		super(callBack);
		this.userIds = userIds;
	}

	@Override
	protected List<ContactDTO> fetch() throws Exception {
		// The body is a map, so Gson writes it as {"userIds":[...],"appId":...}. The list is read
		// when the task runs, not when the task is built, so later changes to it show in the
		// request.
		Map<String, Object> req = new HashMap<String, Object>();
		req.put("userIds", userIds);
		req.put("appId", AppSystem.getInstance().getAppId());
		RetDTO retDTO = GsonUtil.parseMessage(ContextDTO.getWebClient().request(HttpUtils.getUserInfosURL(), GsonUtil.format(req)),
				RetDTO.class);
		if (retDTO == null || retDTO.Content == null) {
			throw new JHException("no user infos");
		}
		return retDTO.Content;
	}
}
