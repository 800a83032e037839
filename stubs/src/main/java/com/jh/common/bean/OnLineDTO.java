package com.jh.common.bean;

import java.util.List;

/** Stand-in for the platform SDK's answer to the online-users query. */
public class OnLineDTO {
	private List<OnLineUserDTO> userids;

	public List<OnLineUserDTO> getUserids() {
		return userids;
	}
}
