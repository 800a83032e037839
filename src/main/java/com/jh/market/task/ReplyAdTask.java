/*
 * Sends an advertisement reply in doTask, then checks the server's answer and records the outcome
 * on the chat message's comMeg status: 1 on success, 2 on failure. Each status change is saved
 * through AdvertisiterDBOperator. The callback receives either the result string or the error.
 */
package com.jh.market.task;

import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.task.ICallBack;
import com.jh.contact.util.HttpUtils;
import com.jh.exception.JHException;
import com.jh.market.db.AdvertisiterDBOperator;
import com.jh.market.entity.AdReplyReqDTO;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

public class ReplyAdTask extends BaseTask {
	private AdReplyReqDTO adReplyReqDTO ;
	private ICallBack<String> callBack ;
	private String result ;
    private ChatMsgEntity charMsgEntity;
    
	public final static int TEXT = 1 ;
	public final static int PIC = 2 ;
	public final static int VIDEO = 3 ;
	
	public ReplyAdTask(AdReplyReqDTO adReplyReqDTO,ChatMsgEntity charMsgEntity, ICallBack<String> callBack) {
		super();
		this.adReplyReqDTO = adReplyReqDTO;
		this.charMsgEntity = charMsgEntity ;
		this.callBack = callBack ;
	}
	@Override
	public void doTask() throws JHException {
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			if (adReplyReqDTO != null) {
				result = client.request(HttpUtils.getAdReplyURL(), GsonUtil.format(adReplyReqDTO));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void success() {
		super.success();
		// With no callback, success does nothing at all, so the message status is neither updated
		// nor failed here.
		if (callBack != null) {
			if (!TextUtils.isEmpty(result)) {
				AdReplyReqDTO returnDTO = null;
				try {
					// Removes the outer quote characters and every backslash, so a quoted, escaped
					// body like "{\"k\":1}" becomes {"k":1}. A one-character reply makes substring
					// throw; the exception is caught, returnDTO stays null, and fail runs.
					result = result.substring(1, result.length() - 1);
					result = result.replaceAll("\\\\", "");
					returnDTO = GsonUtil.parseMessage(result, AdReplyReqDTO.class);
				} catch (Exception e) {
				}
				// The result is compared case-insensitively, so "SUCCESS" also counts.
				if (returnDTO != null && returnDTO.getResult() != null && returnDTO.getResult().equalsIgnoreCase("success")) {
					if (charMsgEntity != null) {
						charMsgEntity.setComMeg(1);
					}
					AdvertisiterDBOperator.getInstance().updateChatMsgItemStatus(charMsgEntity);
					callBack.success(returnDTO.getResult());
				}else{
					fail("");
				}
			}else{
				fail("");
			}
		}
	}
	
	@Override
	public void fail(String error) {
		// Also reached from the two fail("") calls in success, so every failed reply marks the
		// message with status 2 and saves it.
		super.fail(error);
		if (charMsgEntity != null) {
			charMsgEntity.setComMeg(2);
		}
		AdvertisiterDBOperator.getInstance().updateChatMsgItemStatus(charMsgEntity);
		if (callBack != null) {
			callBack.fail(error);
		}
	}
}
