/*
 * Loads the current user's recent contacts for the scene type stored in settings and reports them
 * to an activity-bound callback. doTask fills a fresh list, success passes it on, and fail passes
 * whatever was collected.
 */
package com.jh.contact.task;

import android.content.Context;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseActivityTask;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.exception.JHException;

import java.util.ArrayList;
import java.util.List;

public class GetCSMsgListTask extends BaseActivityTask{
	
	private Context mContext;
	private List<NewlyContactsDto> list;
	private int userCode = 0;
	private ICallBack<List<NewlyContactsDto>> backResult;

	/**
	 * The context must be a BaseActivity, or the cast throws ClassCastException.
	 */
	public GetCSMsgListTask(Context context, int usCoe, ICallBack<List<NewlyContactsDto>> callBack) {
		super((BaseActivity)context, null);
		this.mContext = context;
		this.userCode = usCoe;
		this.backResult = callBack;
	}
	
	@Override
	public void doTask() throws JHException {
		try {
			list = new ArrayList<NewlyContactsDto>();
			
			AdvertiseSetting setting = AdvertiseSetting.getInstance();
			String userSceneType = setting.getUserSceneType(ContextDTO.getCurrentUserId());
			//初始化客服信息内容
			List<NewlyContactsDto> lists = NewlyContactsHelper.getInstance(mContext).query(ContextDTO.getCurrentUserId(), 
					userSceneType);
			list.addAll(lists);
		} catch (Exception e) {
			// The exception is swallowed, so the callback learns of the error here, with the list
			// as it stood; it is empty when the query or addAll threw.
			if (backResult != null) {
				backResult.fail(list);
			}
			e.printStackTrace();
		}
		
	
		
	}
	
	@Override
	public void fail(String msg) {
		super.fail(msg);
		if (backResult != null) {
			backResult.fail(list);
		}
	}
	
	@Override
	public void success() {
		if (backResult != null) {
			backResult.success(list);
		}
	}

}
