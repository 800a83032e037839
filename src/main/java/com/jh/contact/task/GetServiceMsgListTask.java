/*
 * Builds the current user's recent-conversation list and delivers it to backResult. doTask appends
 * the contact-scene entries first. It adds the latest red-packet, system and customer-service
 * entries, relabelled, with top settings for the service entry. Square entries follow, then
 * entries for every stored scene except the user's service scene. That order is the order of the
 * delivered list. Success is reported from inside the getAllScenes callback, so delivery waits for
 * that query. An exception in the outer part reports failure with the partly built list instead.
 */
package com.jh.contact.task;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.common.utils.DateUtils;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.domain.SceneDTO;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.model.db.QueryCallBack;
import com.jh.contact.model.db.SceneDBHelper;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.Constants;
import com.jh.exception.JHException;

import java.util.List;

public class GetServiceMsgListTask extends BaseTask {

	private Context mContext;
	private ICallBack<List<NewlyContactsDto>> backResult;
	private List<NewlyContactsDto> list;
	private AdvertiseSetting setting = AdvertiseSetting.getInstance();

	public GetServiceMsgListTask(Context mContext,
			ICallBack<List<NewlyContactsDto>> backResult) {
		this.mContext = mContext;
		this.backResult = backResult;
	}

	@Override
	public void doTask() throws JHException {
		try {
			list = NewlyContactsHelper.getInstance(mContext).query(
					ContextDTO.getCurrentUserId(),
					Constants.SCENE_TYPE_CONTACT);
			
			// The user's service scene type is used twice: to fetch the assistant entry and to
			// exclude that scene from the per-scene loop below, so its messages are not listed
			// twice.
			final String userSceneType = setting.getUserSceneType(ContextDTO
					.getCurrentUserId());
			
			//拼接广告的最新最后一条数据
			NewlyContactsDto newlyContactsDto = NewlyContactsHelper.getInstance(mContext).queryLastAdviews(ContextDTO
					.getCurrentUserId(),Constants.SCENE_TYPE_AD);
			
			if(newlyContactsDto != null){
				newlyContactsDto.setName("红包");
				list.add(newlyContactsDto);
			}
			
			//系统消息接口，添加最后一条最新的数据
			NewlyContactsDto newlyContactsDto2 = NewlyContactsHelper.getInstance(mContext).queryLast(ContextDTO
					.getCurrentUserId(),Constants.SCENE_TYPE_SYS);
			if(newlyContactsDto2 != null){
				newlyContactsDto2.setName("系统消息");
				list.add(newlyContactsDto2);
			}
			
			//添加客服助手默认置顶项
			NewlyContactsDto query = NewlyContactsHelper.getInstance(mContext).queryLast(ContextDTO
					.getCurrentUserId(),userSceneType);
			// With no message in the service scene, no assistant item is added.
			if (query!=null) {
				NewlyContactsDto csAsistantDto = query;
				boolean csIsTop = setting.getCSIsTop(ContextDTO
						.getCurrentUserId());
				String csTopTime = setting.getCSTopTime(ContextDTO
						.getCurrentUserId());
				csAsistantDto.setName("客服助手");
				csAsistantDto.setTop(csIsTop);
				// The stored top time string is converted to a Date so the entry can be ordered
				// with other top items.
				csAsistantDto.setTopTime(DateUtils.dealString2Date(csTopTime,
						null));
				csAsistantDto.setSceneType(Constants.SCENE_TYPE_SERVICE_ZHUSHOU);
				list.add(csAsistantDto);
			}

			// add square datas
			try {
				List<NewlyContactsDto> squareMsg = NewlyContactsHelper
						.getInstance(mContext).querySquareNewlyContacts(
								ContextDTO.getCurrentUserId());
				if (squareMsg != null && squareMsg.size() > 0) {
					list.addAll(squareMsg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			SceneDBHelper.getInstance(mContext).getAllScenes(
					new QueryCallBack<List<SceneDTO>>() {

						@Override
						public void finish(Object obj) {
							List<SceneDTO> sceneDTOs = getData();

							// A SceneDTO carrying only the scene type is used as the removal key,
							// so removal depends on SceneDTO equality matching on that field.
							SceneDTO sceneDTO = new SceneDTO();
							if (sceneDTOs != null && sceneDTOs.size() > 0) {
								sceneDTO.setSceneType(userSceneType);
								sceneDTOs.remove(sceneDTO);

								for (int i = 0; i < sceneDTOs.size(); i++) {
									// Each scene is queried in its own try, so one failing scene
									// does not drop the others.
									try {
										List<NewlyContactsDto> serviceMsg = NewlyContactsHelper
												.getInstance(mContext)
												.query(ContextDTO
														.getCurrentUserId(),
														sceneDTOs.get(i)
																.getSceneType());

										if (serviceMsg != null) {
											list.addAll(serviceMsg);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

								}

							}
							if (backResult != null) {

								backResult.success(list);
							}
						}
					});

		} catch (Exception e) {
			if (backResult != null) {
				backResult.fail(list);
			}
			e.printStackTrace();
		}

	}

	@SuppressWarnings("unchecked")
	public void success() {
		super.success();
	}

	/**
	 * Left empty; failures are already reported to backResult from doTask.
	 */
	public void fail(String errorMessage) {
	}

}
