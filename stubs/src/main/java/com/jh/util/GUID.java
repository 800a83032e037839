package com.jh.util;

import java.util.UUID;

/** Stand-in for the platform SDK's id helper. */
public class GUID {
	public static String getGUID() {
		return UUID.randomUUID().toString();
	}
}
