package com.jh.market.callback;

import com.jh.contact.domain.AdvertiseMessageDto;

/**
 * Receives new ad messages; returns true when it showed the message.
 */
public interface AdvertiseMessageHandler {
	boolean hasMessage(AdvertiseMessageDto dto);
}
