package com.jh.market.adapter;

import android.content.Context;

import com.jh.contact.adapter.SessionAdapter;
import com.jh.contact.domain.NewlyContactsDto;

import java.util.List;

/**
 * The rows of the advertiser list: each advertiser's last ad, drawn as a session.
 */
public class AdViewsListAdapter extends SessionAdapter {
	public AdViewsListAdapter(Context context, List<NewlyContactsDto> advertisers) {
		super(context, null);
		notifyData(advertisers);
	}
}
