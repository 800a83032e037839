/*
 * Posts a gold sub-ledger request as JSON in doTask, then in success marks the related chat
 * message as read and reports the gold amount parsed from the reply. The raw reply is kept in the
 * result field, which carries it from doTask to success.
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
import com.jh.market.entity.GoldSubLedgerReqDTO;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

public class GoldSubLedgerTask extends BaseTask{
	private ICallBack<Integer> callBack ;
	private GoldSubLedgerReqDTO goldSubLedgerReqDTO ;
	private String result ;
	private ChatMsgEntity charMsgEntity ; 
	public GoldSubLedgerTask(GoldSubLedgerReqDTO goldSubLedgerReqDTO, ICallBack<Integer> callBack, ChatMsgEntity charMsgEntity) {
		super();
		this.goldSubLedgerReqDTO = goldSubLedgerReqDTO;
		this.callBack = callBack;
		this.charMsgEntity = charMsgEntity;
	}
	@Override
	public void doTask() throws JHException {
		// Any error is printed and swallowed, which leaves result null; success then takes its
		// fail branch.
		try {
			JHHttpClient client = ContextDTO.getWebClient();
			if (goldSubLedgerReqDTO != null) {
				result = client.request(HttpUtils.getGoldSubledgerURL(), GsonUtil.format(goldSubLedgerReqDTO));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void success() {
		super.success();
		
		ReturnDTO returnDTO = null;
		if (!TextUtils.isEmpty(result)) {
			// The message is marked read and saved as soon as any non-empty reply arrives, before
			// the reply is parsed.
			if (charMsgEntity != null) {
				charMsgEntity.setRead(true);
				AdvertisiterDBOperator.getInstance().updateChatMsgItemStatus(charMsgEntity);
			}
			try {
				returnDTO = GsonUtil.parseMessage(result, ReturnDTO.class);
			} catch (Exception e) {
			}
		} else {
			// fail runs but the method continues; returnDTO is still null, so no success callback
			// follows.
			fail("");
		}
		if (callBack != null && returnDTO != null) {
			int gNum = returnDTO.getGoldNum();
			// Only a positive amount reaches the callback; a reply of 0 or less leads to neither
			// success nor fail.
			if (gNum > 0) {
				callBack.success(gNum);
			}
		}
	}
	/**
	 * Shape of the reply body; success reads only GoldNum.
	 */
	class ReturnDTO{
		private int GoldNum;
		private boolean IsSucess;
		private String Message;
		public int getGoldNum() {
			return GoldNum;
		}
		public void setGoldNum(int goldNum) {
			GoldNum = goldNum;
		}
		public boolean isIsSucess() {
			return IsSucess;
		}
		public void setIsSucess(boolean isSucess) {
			IsSucess = isSucess;
		}
		public String getMessage() {
			return Message;
		}
		public void setMessage(String message) {
			Message = message;
		}
	}
}
