package com.jh.common.messagecenter;

/** Stand-in for the platform's pushed message: a JSON text with Code, Content and Id. */
public class JHMessage {
	private final String content;

	public JHMessage(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
