package com.jh.contact.task;

import com.jh.app.util.BaseTask;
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
public class GetUserInfoTask extends BaseTask {
	private final List<String> userIds;
	private final ICallBack<List<ContactDTO>> callBack;
	private List<ContactDTO> users;

	class RetDTO {
		List<ContactDTO> Content;
	}

	public GetUserInfoTask(List<String> userIds, ICallBack<List<ContactDTO>> callBack) {
		this.userIds = userIds;
		this.callBack = callBack;
	}

	@Override
	public void doTask() throws JHException {
		try {
			Map<String, Object> req = new HashMap<String, Object>();
			req.put("userIds", userIds);
			req.put("appId", AppSystem.getInstance().getAppId());
			String result = ContextDTO.getWebClient().request(HttpUtils.getUserInfosURL(), GsonUtil.format(req));
			RetDTO retDTO = GsonUtil.parseMessage(result, RetDTO.class);
			if (retDTO == null || retDTO.Content == null) {
				throw new JHException("no user infos");
			}
			users = retDTO.Content;
		} catch (Exception e) {
			e.printStackTrace();
			throw new JHException();
		}
	}

	@Override
	public void success() {
		super.success();
		if (callBack != null) {
			callBack.success(users);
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
