package com.jh.common.messagecenter;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the platform's batch of pushed messages; handlers remove what they took. */
public class MessagePacket {
	private final List<JHMessage> messages = new ArrayList<JHMessage>();

	public List<JHMessage> getMessages() {
		return messages;
	}
}
