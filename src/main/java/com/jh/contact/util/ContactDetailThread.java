/*
 * Writes chat messages in the background: all message rows in one helper call, then one
 * recent-list row per message, in list order.
 */
package com.jh.contact.util;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.exception.JHException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores chat messages: each message's row, and the row of its session in the recent list.
 */
public class ContactDetailThread extends BaseTask {
	private final List<ChatMsgEntity> entities;
	private final Context context;

	public ContactDetailThread(ChatMsgEntity entity, Context context) {
		// The single-message constructor wraps the entity in a new list, so doTask treats both
		// forms the same.
		this(new ArrayList<ChatMsgEntity>(), context);
		entities.add(entity);
	}

	public ContactDetailThread(List<ChatMsgEntity> entities, Context context) {
		this.entities = entities;
		this.context = context;
	}

	@Override
	public void doTask() throws JHException {
		ContactDetailHelper.getInstance(context).insert(entities);
		// Only the recent-list inserts are wrapped. Their exceptions fail the task after the
		// message rows have already been written.
		try {
			for (ChatMsgEntity entity : entities) {
				NewlyContactsHelper.getInstance(context).insert(entity);
			}
		} catch (Exception e) {
			throw new JHException(e.toString());
		}
	}
}
