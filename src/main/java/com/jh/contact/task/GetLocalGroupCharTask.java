/*
 * Reads the current user's square group-chat recent contacts from the local database and delivers
 * them to the callback directly from doTask.
 */
package com.jh.contact.task;

import android.content.Context;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseActivityTask;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.exception.JHException;

import java.util.ArrayList;
import java.util.List;

public class GetLocalGroupCharTask extends BaseActivityTask{
	
	private Context mContext;
	private ICallBack<List<NewlyContactsDto>> backResult;
	private List<NewlyContactsDto> list = new ArrayList<NewlyContactsDto>();

	public GetLocalGroupCharTask(Context context, ICallBack<List<NewlyContactsDto>> callBack) {
		super((BaseActivity)context, null);
		this.mContext = context;
		this.backResult = callBack;
	}

	@Override
	public void doTask() throws JHException {
		try{
			List<NewlyContactsDto> squareNewlyContacts = NewlyContactsHelper.getInstance(
					mContext).querySquareNewlyContacts(ContextDTO.getCurrentUserId());
			// A null or empty result still reaches the callback, as an empty list.
			if (squareNewlyContacts != null && squareNewlyContacts.size() > 0) {
				list.addAll(squareNewlyContacts);
			}
			// The callback runs inside doTask itself, not from success, so it runs on whichever
			// thread runs doTask.
			if(backResult != null){
				backResult.success(list);
			}
		} catch(Exception e) {
			if (backResult != null) {
				backResult.fail(list);
			}
			e.printStackTrace();
		}
	}
	
	@Override
	public void success() {
		super.success();
	}

	@Override
	public void fail(String msg) {
		
	}

}
