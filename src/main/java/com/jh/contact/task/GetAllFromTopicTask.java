/*
 * Posts a topic request as JSON to the topic endpoint and parses the reply into a wrapper holding
 * a list of topics. A non-empty list is stored as group-chat rows for the logged-in user. doTask
 * keeps the parsed wrapper in a field for success to hand its list to the callback. Any exception
 * in doTask is rethrown as a JHException, and fail passes null to the callback.
 */
package com.jh.contact.task;

import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ReqTopicDTO;
import com.jh.contact.domain.ReturnTopicDTO;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.util.HttpUtils;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.List;

public class GetAllFromTopicTask extends BaseTask {
	
	/**
	 * 结果 
	 */
	ResultDTO reqResult = null;
	
	/**
	 * 请求服务器结果
	 */
	private String result;
	
	/**
	 * 请求参数
	 */
	private ReqTopicDTO req;
	
	
	/**
	 * 请求结果回调
	 */
	private ICallBack<List<ReturnTopicDTO>> callBack;
	
	public GetAllFromTopicTask(ReqTopicDTO rep, ICallBack<List<ReturnTopicDTO>> callBack) {
		this.req = rep;
		this.callBack = callBack;
	}
	
	@Override
	public void doTask() throws JHException {
		try {

			JHHttpClient client = ContextDTO.getWebClient();
			result = client.request(HttpUtils.getTopicURL(), GsonUtil.format(req));
			reqResult = GsonUtil.parseMessage(result, ResultDTO.class);
			// A reply that parses to null is treated as an error rather than as an empty result.
			if (reqResult == null) {
				throw new JHException("no topics");
			}
			
			//保存内容信息到本地数据库
			if (reqResult != null && reqResult.Content != null && reqResult.Content.size() > 0) {
				
				String userId = ContextDTO.getCurrentUserId();
				
				// Without a logged-in user id nothing is saved, but the topics still reach the
				// callback through success.
				if (!TextUtils.isEmpty(userId)) {
					NewlyContactsHelper.getInstance(AppSystem.getInstance().getContext()).insertGroupChatInfo(reqResult.Content, userId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new JHException();
		}
	}

	@Override
	public void success() {
		super.success();
		
		// A null parse result fails; fail always calls back with null.
		if (callBack != null && reqResult != null) {
			callBack.success(reqResult.Content);
			
		}
		
		
	}

	@Override
	public void fail(String msg) {
		super.fail(msg);
		if (callBack != null) {
			callBack.fail(null);
		}
	}
	
	
	/**
	 * Gson fills the field named Content from the JSON key of the same name.
	 */
	class ResultDTO {
		List<ReturnTopicDTO> Content;
	}

}
