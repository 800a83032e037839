/*
 * Filters pushed message packets for ad messages: each item's content is parsed as JSON, and an
 * item whose Code is AdJQYX (in any case) marks the ad scene unread in settings and, on a
 * background task, in the scene table. Its Content string is parsed into an AdvertiseMessageDto
 * tagged with the Id as sender and handed to MessageManager, and the item is then taken out of the
 * packet.
 */
package com.jh.market.callback;

import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.messagecenter.IMessageHandler;
import com.jh.common.messagecenter.JHMessage;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.model.db.SceneDBHelper;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.Constants;
import com.jh.exception.JHException;
import com.jh.util.GsonUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 处理推送消息处理器
 */
public class PushMessageProcessor implements IMessageHandler {
	private static PushMessageProcessor instance = new PushMessageProcessor();
	private AdvertiseSetting setting = AdvertiseSetting.getInstance();

	/**
	 * 单例
	 */
	public static PushMessageProcessor getInstance() {
		return instance;
	}

	@Override
	public void handleMessage(MessagePacket message) {
		if (null != message && null != message.getMessages()
				&& message.getMessages().size() > 0) {
			// An explicit iterator is needed because handled items are removed during the loop;
			// removing through the list itself would throw ConcurrentModificationException.
			for (Iterator<JHMessage> iterator = message.getMessages()
					.iterator(); iterator.hasNext();) {
				JHMessage messageItem = iterator.next();
				if (!TextUtils.isEmpty(messageItem.getContent())) {
					try {
						JSONObject object = new JSONObject(
								messageItem.getContent());
						if (object.has("Code")) {
							String code = object.getString("Code");
							if (!TextUtils.isEmpty(code)) {
								if (code.equalsIgnoreCase("AdJQYX")) {
									// 广告消息
									setting.setSceneMsgHasRead(
											ContextDTO.getCurrentUserId(),
											Constants.SCENE_TYPE_AD,
											false);

									ConcurrenceExcutor.getInstance()
											.appendTask(new BaseTask() {
												@Override
												public void doTask()
														throws JHException {
													SceneDBHelper
															.getInstance(
																	AppSystem
																			.getInstance()
																			.getContext())
															.updateRead(
																	Constants.SCENE_TYPE_AD,
																	false);

												}

											});
									// getString throws when Content or Id is missing; the catch
									// below then skips just this item, yet the scene has already
									// been marked unread.
									String content = object
											.getString("Content");
									String sessionId = object.getString("Id");
									if (!TextUtils.isEmpty(content)) {
										AdvertiseMessageDto dto = GsonUtil
												.parseMessage(content,
														AdvertiseMessageDto.class);
										if (null != dto) {
											setting.setHasNewMessage(
													ContextDTO
															.getCurrentUserId(),
													true);
											dto.setRead(false);
											dto.setFromid(sessionId);
											// 回调至UI更新
											MessageManager.getInstance()
													.hasMessage(dto);
											// Only items whose payload produced a DTO are removed;
											// the others stay in the packet.
											iterator.remove();
										}
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void handleMessage(long packId) {
		// TODO 对于离线包处理
	}
}
