/*
 * Offers one static check that accepts recording file type codes 1, 2, 3 and 10 and rejects every
 * other code.
 */
package com.jh.contact.util;

public class CCCommonUtils {
	private static CCCommonUtils instance = new CCCommonUtils();
	private CCCommonUtils()
	{
	}
	// 是否为支持的录音文件类型
	public static boolean isSupportedType(int fileType)
	{
		boolean bSupport = false;
		switch(fileType)
		{
		case 1:
		case 2:
		case 3:
		case 10:
			bSupport = true;
			break;
		default:
			break;
		}
		
		return bSupport;
	}
}
