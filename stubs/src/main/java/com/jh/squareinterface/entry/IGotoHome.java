package com.jh.squareinterface.entry;

import android.content.Context;

/** Stand-in for the square component's entry that opens a user's home page. */
public interface IGotoHome {
	void startHome(Context context, String userId, String userName, String headerIco, String signature, String appId);
}
