package com.jh.contact.messageHandler.messagecallback;

import android.content.Context;

import com.jh.common.bean.OnLineDTO;

/**
 * Receives the message centre's answer to the online-users query.
 */
public interface IOnLineCallback {
	void hasAdvertisement(Context applicationContext, OnLineDTO dto);
}
