package com.jh.market.adapter;

import android.content.Context;

import com.jh.contact.adapter.ChatMsgAdapter;
import com.jh.contact.domain.ChatMsgEntity;

import java.util.List;

/**
 * The bubbles of a chat with an advertiser: its ads (text and picture) and the user's replies.
 */
public class AdChatAdapter extends ChatMsgAdapter {
	public AdChatAdapter(Context context, String sceneType) {
		super(context, null);
		setSceneType(sceneType);
	}

	/** The bubbles shown; the chat screen changes this list itself. */
	public List<ChatMsgEntity> getMessageList() {
		return getList();
	}
}
