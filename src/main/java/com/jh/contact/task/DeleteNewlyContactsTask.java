/*
 * Background task that clears the current user's recent contacts for their configured scene, only
 * when the code passed in is 2. It first loads the recent-contact rows, then asks the contact
 * database for up to 1000 contacts of that scene. When that query calls finish, it deletes each
 * recent contact from both the contact and recent-contacts stores through the shared contact
 * service. Exceptions are printed and swallowed, so doTask does not throw for them.
 */
package com.jh.contact.task;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.ContactDBHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.model.db.QueryCallBack;
import com.jh.contact.service.ContactComponentService;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.exception.JHException;

import java.util.List;

public class DeleteNewlyContactsTask extends BaseTask {
	private Context mContext;
	private String userid;
	private int userCode;
	
	/**
	 * Set in doTask before the contact query starts, because the query callback iterates it.
	 */
	private List<NewlyContactsDto> newlyContacts;

	public DeleteNewlyContactsTask(Context context, String uid, int usCode) {
		this.mContext = context;
		this.userid = uid;
		this.userCode = usCode;
	}
	
	@Override
	public void doTask() throws JHException {
		try {
			// Any other code skips all work and the task ends without deleting anything.
			if (userCode == 2) {
				AdvertiseSetting setting = AdvertiseSetting.getInstance();
				String userSceneType = setting.getUserSceneType(ContextDTO.getCurrentUserId());
				
				// 查询当前用户该场景下的最近联系人
				newlyContacts = NewlyContactsHelper.getInstance(mContext).query(
						ContextDTO.getCurrentUserId(), userSceneType);
				
				ContactDBHelper.getInstance(mContext).getListInfo(ContextDTO.getCurrentUserId(), userSceneType, 
						0, 1000, new QueryCallBack<List<ContactDTO>>(){

					List<ContactDTO> cons = null;

					@Override
					public void finish(Object result) {
						 cons = getData();
							String fromid = null; //发送人id
							String userAppId = null;
							for (NewlyContactsDto contactsDto : newlyContacts) {
								
								fromid = contactsDto.getOthersideuserid();
								userAppId = contactsDto.getUserAppId();
								
								// A failure on one contact is printed and the loop moves to the
								// next, so one bad row does not stop the rest.
								try {
									//从联系人表中删除联系人
									ContactComponentService.getInstance().deleteContact(ContextDTO.getCurrentUserId(), 
											userAppId, fromid, contactsDto.getSceneType());
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}
						}});
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	
	}
	
	@Override
	public void success() {
		super.success();
		
	}

}
