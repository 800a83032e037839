/*
 * Singleton data-access layer for advertiser conversations that coordinates two stores:
 * NewlyContactsHelper keeps the advertiser list, and ContactDetailHelper keeps the chat messages
 * exchanged with each advertiser. Rows are narrowed by user or sender id, the current app id and a
 * scene type. The app id is read from AppSystem on every call instead of being cached. Queries
 * return null when the helper throws, and most writes print the exception and carry on.
 */
package com.jh.market.db;

import android.content.Context;

import com.jh.common.app.application.AppSystem;
import com.jh.contact.domain.AdvertiseMessageDto;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;

import java.util.Date;
import java.util.List;

public class AdvertisiterDBOperator {
	private Context mContext;
	/**
	 * Created eagerly when the class first loads, so the constructor's AppSystem context must
	 * already be available at that moment.
	 */
	private static AdvertisiterDBOperator instance = new AdvertisiterDBOperator();

	private AdvertisiterDBOperator() {
		mContext = AppSystem.getInstance().getContext();
	}

	public static AdvertisiterDBOperator getInstance() {
		return instance;
	}

	/**
	 * 获得数据库中所有的新的广告商
	 * 
	 * @return
	 */
	public List<NewlyContactsDto> getAdvertisiters(String userId,String sceneType) {
		// Stays null if the helper throws, so callers must handle null as well as an empty list.
		List<NewlyContactsDto> list = null;
		try {
			list = NewlyContactsHelper.getInstance(mContext).queryAdviewsList(
					userId,sceneType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 获得与某广告商的聊天记录
	 * 
	 * @param senderId
	 *            发送方id
	 * @param fromId
	 *            广告商id
	 * @param sendTime
	 *            查询的消息的截止时间
	 * @param counts
	 *            从截止时间之前的最近的counts条数据
	 * @param sceneType
	 *            场景类型
	 * @return
	 */
	public List<ChatMsgEntity> getAdviewsChatMsg(String senderId,
			String fromId, String sceneType, Date sendTime,
			int counts) {
		List<ChatMsgEntity> list = null;
		try {
			String appId = AppSystem.getInstance().getAppId();
			list = ContactDetailHelper.getInstance(mContext)
					.queryAdviewsChatMsg(senderId, appId, fromId,sceneType,sendTime, counts);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 插入新消息并把消息插入数据库
	 * 
	 * @param newContacts
	 */
	public void insertAdvertMessage(AdvertiseMessageDto newContacts) {
		// No try block here: an exception from the list insert propagates to the caller and the
		// chat-message insert never runs.
		NewlyContactsHelper.getInstance(mContext).insertAdviewsList(
				newContacts);
		ContactDetailHelper.getInstance(mContext).insertAdviewsChatMsg(
				newContacts);
	}

	/**
	 * 更新列表状态
	 * 
	 * @param newContacts
	 */
	public void updateAdviewsListStatus(NewlyContactsDto newContacts) {
		String appId = AppSystem.getInstance().getAppId();
		// Stamps the current app id onto the caller's own DTO before the update, so the caller's
		// object is changed too.
		newContacts.setUserAppId(appId);
		NewlyContactsHelper.getInstance(mContext).updateAdviewsList(
				newContacts);
	}

	/**
	 * 更新消息状态
	 * 
	 * @param chatMsgEntity
	 */
	public void updateChatMsgItemStatus(ChatMsgEntity chatMsgEntity) {
		try {
			ContactDetailHelper.getInstance(mContext)
					.updateChatMsgItemStatus(chatMsgEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 删除所有的广告内容
	 * 
	 * @param senderId
	 */
	public void deleteAllAdviewsContent(String senderId,String sceneType) {
		try {
			// The list delete is keyed by sender id alone, while the chat delete below also
			// filters by app id and scene type.
			NewlyContactsHelper.getInstance(mContext).deleteAllAdData(senderId);
			String appId = AppSystem.getInstance().getAppId();
			ContactDetailHelper.getInstance(mContext).delete(senderId, appId,sceneType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除某个广告商及其与该广告商的聊天记录
	 * 
	 * @param senderId
	 * @param fromId
	 */
	public void deleteAdviewsListItemContent(String senderId, String fromId,String sceneType) {
		try {
			// Both deletes use the same four keys, so the list row and its chat history go
			// together unless the first call throws.
			NewlyContactsHelper.getInstance(mContext).delete(senderId,
					AppSystem.getInstance().getAppId(), fromId,sceneType);
            ContactDetailHelper.getInstance(mContext).deleteother(senderId, AppSystem.getInstance().getAppId(),fromId,sceneType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
