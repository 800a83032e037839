package com.jh.market.adapter;

import android.content.Context;

import com.jh.contact.adapter.SessionAdapter;
import com.jh.contact.domain.NewlyContactsDto;

import java.util.List;

/**
 * The rows of the message home: the given sessions, drawn and ordered as sessions are.
 */
public class VisitorMessageAdapter extends SessionAdapter {
	public VisitorMessageAdapter(Context context, List<NewlyContactsDto> sessions) {
		super(context, null);
		notifyData(sessions);
	}
}
