/*
 * Builds the visitor message list for the logged-in user from several local queries in a fixed
 * order. First come contact-scene recent contacts, then the latest ad-scene row labelled as red
 * packets with read, pin and pin-time values from settings. Next come the latest system message,
 * square group chats and customer-service rows. When the user type is 2, the latest row of the
 * user's configured scene is added last, relabelled as the customer-service assistant. success
 * passes the list to the callback.
 */
package com.jh.contact.task;

import android.content.Context;
import android.text.TextUtils;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseActivityTask;
import com.jh.common.bean.ContextDTO;
import com.jh.common.utils.DateUtils;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.Constants;
import com.jh.exception.JHException;

import java.util.List;

public class GetLocalVisitorMessageTask extends BaseActivityTask{
	
	private Context mContext;
	private ICallBack<List<NewlyContactsDto>> backResult;
	
	/**
	 * Defaults to 2, but the constructor always overwrites it with its argument.
	 */
	private int userType = 2;
	private List<NewlyContactsDto> list;
	private AdvertiseSetting setting = AdvertiseSetting.getInstance();
	private String userSceneType;

	public GetLocalVisitorMessageTask(Context context, ICallBack<List<NewlyContactsDto>> callBack, int usCoe) {
		super((BaseActivity)context, null);
		this.mContext = context;
		this.backResult = callBack;
		this.userType = usCoe;
	}

	@Override
	public void doTask() throws JHException {
		try{
			
			//        获取用户场景数据
			String loginedUserId = ContextDTO.getCurrentUserId();
			
			// With no logged-in user, nothing is queried and the callback gets fail with null;
			// list stays null, so a later success would pass null.
			if (TextUtils.isEmpty(loginedUserId)) {
				if (backResult != null) {
					backResult.fail(null);
				}
				return;
			} 
			
			// Base list; every later block appends to it, so the order here is the order the
			// callback sees.
			list = NewlyContactsHelper.getInstance(mContext).query(loginedUserId, 
					Constants.SCENE_TYPE_CONTACT);
	        //红包信息
			NewlyContactsDto adDto = NewlyContactsHelper.getInstance(mContext).queryLastAdviews(loginedUserId, Constants.SCENE_TYPE_AD);
			if (adDto != null) {
				adDto.setName("红包");
				adDto.setRead(setting.isSceneMsgHasRead(loginedUserId, Constants.SCENE_TYPE_AD));
				adDto.setTop(setting.getADIsTop(loginedUserId));
				adDto.setTopTime(DateUtils.dealString2Date(setting.getADTopTime(loginedUserId), null));
				list.add(adDto);
			}
	        //系统消息
			NewlyContactsDto sysDto = NewlyContactsHelper.getInstance(mContext).queryLast(loginedUserId, Constants.SCENE_TYPE_SYS);
			if (sysDto != null) {
				sysDto.setName("系统消息");
				list.add(sysDto);
			}
	        //我的群聊
	        List<NewlyContactsDto> squareNewlyContacts = NewlyContactsHelper.getInstance(
	    				mContext).querySquareNewlyContacts(ContextDTO.getCurrentUserId());
	    		if (squareNewlyContacts != null && squareNewlyContacts.size() > 0) {
	    			list.addAll(squareNewlyContacts);
	    		}
	    		//客服
	    		List<NewlyContactsDto> CSContacts = NewlyContactsHelper.getInstance(
	    				mContext).queryCS(loginedUserId);
	    		if(CSContacts != null && CSContacts.size() > 0){
	    			list.addAll(CSContacts);
	    		}
	       //获取用户账号类型
			if(userType == 2) {
				userSceneType = setting.getUserSceneType(loginedUserId);
				NewlyContactsDto serviceDto = NewlyContactsHelper.getInstance(mContext).queryLast(loginedUserId, 
						userSceneType);
				if (serviceDto != null) {
					boolean csIsTop = setting.getCSIsTop(loginedUserId);
					String csTopTime = setting.getCSTopTime(loginedUserId);
					serviceDto.setName("客服助手");
					serviceDto.setRead(setting.getCSIsRead(loginedUserId));
					serviceDto.setTop(csIsTop);
					serviceDto.setTopTime(DateUtils.dealString2Date(csTopTime, null));
					// The row is re-tagged with the assistant scene type in place of the
					// configured scene it was read from.
					serviceDto.setSceneType(Constants.SCENE_TYPE_SERVICE_ZHUSHOU);
					list.add(serviceDto);
				}
			}
		}catch(Exception e){
			// An error partway leaves list holding only the rows appended so far, and that partial
			// list, or null, is what fail receives.
			if (backResult != null) {
				backResult.fail(list);
			}
			e.printStackTrace();
		}
	}
	
	@Override
	public void success() {
		super.success();
		if(backResult != null){
			backResult.success(list);
		}
	}

	@Override
	public void fail(String msg) {
		
	}

}
