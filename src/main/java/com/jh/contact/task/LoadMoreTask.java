/*
 * Loads one page of stored chat messages for the current user, by app id, user id and scene type,
 * starting from the given date, at most pageSize rows. For each message that contains both "[" and
 * "]", it attaches a spannable string with face expressions. Errors are only printed, and success
 * hands the loaded list, possibly null, to the callback.
 */
package com.jh.contact.task;

import android.text.SpannableString;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.util.FaceConversionUtil;
import com.jh.exception.JHException;

import java.util.Date;
import java.util.List;

public class LoadMoreTask extends BaseTask {

	private String sceneType;
	private String userAppId;
	private String userId;
	private Date date;
	private int pageSize;
	private List<ChatMsgEntity> chatMessages;
	private ICallBack<List<ChatMsgEntity>> callBack;

	public LoadMoreTask(String userAppId, String userId, String sceneType,Date date, int pageSize,
			ICallBack<List<ChatMsgEntity>> callBack) {
		this.date = date;
		this.pageSize = pageSize;
		this.userAppId = userAppId;
		this.userId = userId;
		this.callBack = callBack;
		this.sceneType = sceneType;
	}

	@Override
	public void doTask() throws JHException {
		try {
			chatMessages = ContactDetailHelper.getInstance(
					AppSystem.getInstance().getContext()).queryAdviewsChatMsg(ContextDTO.getCurrentUserId(), userAppId, userId,sceneType,
					date, pageSize);
			if (null != chatMessages) {
				for (ChatMsgEntity chatMsg : chatMessages) {

					String message = chatMsg.getMessage();
					// A cheap pre-check: "hi [smile]" is converted, while "a[b" without a closing
					// bracket is left as plain text.
					if (message.contains("[") && message.contains("]")) {
						SpannableString spanString =FaceConversionUtil.getInstace().getExpressionString(AppSystem.getInstance().getContext(),chatMsg.getMessage());
						chatMsg.setSpannableString(spanString);
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void success() {
		super.success();
		if (callBack!=null) {
			callBack.success(chatMessages);
		}
	}

}
