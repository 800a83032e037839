package com.jh.common.bean;

/** Stand-in for the platform SDK's online user, as the message centre reports it. */
public class OnLineUserDTO {
	private String userid;

	public String getUserid() {
		return userid;
	}
}
