/*
 * Fixed integer codes for the news, audio, contact and trade app types.
 */
package com.jh.publicshareinterface.costant;

public class Constant {
	public static final int APPTYPE_NEWS = 1;
	public static final int APPTYPE_AUDIO = 2;
	public static final int APPTYPE_CONTACT = 3;
	public static final int APPTYPE_TRADE = 4;
}
