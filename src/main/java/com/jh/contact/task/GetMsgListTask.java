/*
 * Assembles the current user's full message list. It holds contact-scene recent contacts,
 * optionally the latest ad and system rows, then recent contacts of every other stored scene and
 * the square group chats. The scene list comes from a callback query, and the result is delivered
 * to the callback from inside that query's finish method rather than from success.
 */
package com.jh.contact.task;

import android.content.Context;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseActivityTask;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.domain.SceneDTO;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.model.db.QueryCallBack;
import com.jh.contact.model.db.SceneDBHelper;
import com.jh.contact.util.Constants;
import com.jh.exception.JHException;

import java.util.List;

public class GetMsgListTask extends BaseActivityTask{
	
	private Context mContext;
	private List<NewlyContactsDto> list;
	private boolean isGetSysAndAd = true;

	private ICallBack<List<NewlyContactsDto>> backResult;

	public GetMsgListTask(Context context, ICallBack<List<NewlyContactsDto>> callBack) {
		// Defaults to including the ad and system rows.
		this(context, true, callBack);
	}
	
	public GetMsgListTask(Context context, boolean isGetSysAndAd, ICallBack<List<NewlyContactsDto>> callBack) {
		super((BaseActivity)context, null);
		this.mContext = context;
		this.backResult = callBack;
		this.isGetSysAndAd = isGetSysAndAd;
	}
	
	@Override
	public void doTask() throws JHException {
		try {
			
			list = NewlyContactsHelper.getInstance(mContext).query(ContextDTO.getCurrentUserId(), 
					Constants.SCENE_TYPE_CONTACT);
			
			if (isGetSysAndAd) {
		        //红包信息
				NewlyContactsDto adDto = NewlyContactsHelper.getInstance(mContext).queryLastAdviews(ContextDTO.getCurrentUserId(), Constants.SCENE_TYPE_AD);
				if (adDto != null) {
					adDto.setName("红包");
					list.add(adDto);
				}
		        //系统消息
				NewlyContactsDto sysDto = NewlyContactsHelper.getInstance(mContext).queryLast(ContextDTO.getCurrentUserId(), Constants.SCENE_TYPE_SYS);
				if (sysDto != null) {
					sysDto.setName("系统消息");
					list.add(sysDto);
				}
			}
			
			SceneDBHelper.getInstance(mContext).getAllScenes(new QueryCallBack<List<SceneDTO>>(){

				@Override
				public void finish(Object result) {
					List<SceneDTO> data = getData();
					SceneDTO sceneDTO_ = new SceneDTO();
					// One probe object is re-typed three times to remove the contact, ad and
					// system scenes, which are read separately above. List.remove uses
					// SceneDTO.equals, so a scene is dropped only when equals matches it to the
					// probe. These scenes are removed even when isGetSysAndAd is false, so the ad
					// and system rows are then left out entirely.
					if (data != null && data.size() > 0) {
						//除去上面已单独查询的三个场景
						sceneDTO_.setSceneType(Constants.SCENE_TYPE_CONTACT);
						data.remove(sceneDTO_);
						sceneDTO_.setSceneType(Constants.SCENE_TYPE_AD);
						data.remove(sceneDTO_);
						sceneDTO_.setSceneType(Constants.SCENE_TYPE_SYS);
						data.remove(sceneDTO_);
						for (int i = 0; i < data.size(); i++) {
							// A scene whose query throws is printed and skipped; the rest still
							// load.
							try {
								List<NewlyContactsDto> contacts = NewlyContactsHelper.getInstance(mContext).query(ContextDTO.getCurrentUserId(), 
										data.get(i).getSceneType());
								if (contacts != null) {
									list.addAll(contacts);
								}
							} catch (Exception e) {
								e.printStackTrace();
							} 
						}
						
					} 
					//获取广场群聊信息
					try {
						// Errors here are ignored so the callback still receives the list built so
						// far.
						List<NewlyContactsDto> squareNewlyContacts = NewlyContactsHelper.getInstance(
								mContext).querySquareNewlyContacts(ContextDTO.getCurrentUserId());
						if (squareNewlyContacts != null && squareNewlyContacts.size() > 0) {
							list.addAll(squareNewlyContacts);
						}
					} catch (Exception e) {
					}
					
					// The only place a successful result is reported.
					if (backResult != null) {
						backResult.success(list);
					}
				}});
		} catch(Exception e) {
			// Reached only for errors before the scene query's callback runs, such as in the first
			// query, in which case list may still be null.
			if (backResult != null) {
				backResult.fail(list);
			}
			e.printStackTrace();
		}
		
	
		
	}

	@Override
	public void fail(String msg) {
	}
	
	@Override
	public void success() {
		super.success();
	}

}
