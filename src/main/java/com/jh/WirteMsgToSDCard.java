/*
 * Appends timestamped text to LOG.txt under the app's external path and echoes it to the debug
 * log. Both entry points share one static writer, which does nothing unless external storage is
 * mounted.
 */
package com.jh;

import android.os.Environment;
import android.util.Log;

import com.jh.common.app.application.AppSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class WirteMsgToSDCard {

	private static String DIR = AppSystem.getInstance().getExternalPath();
	private static String FILE = "LOG.txt";

	public void writeToSDcardFile1(String rspose) {
		Date date = new Date();
		String s = "\r\n" + date.toString() + "\r\n" + rspose;
		Log.d("jpc", "s--->>" + s);
		writeToSDcardFile(FILE, DIR, s);
	}

	public static void writeToSDcardFile2(String rspose) {
		Date date = new Date();
		String s = "\r\n" + date.toString() + "\r\n" + rspose;
		Log.d("jpc", "s--->>" + s);
		writeToSDcardFile(FILE, DIR, s);
	}

	/**
	 * Opens the file in append mode, so each call adds to earlier entries. mkdir creates only the
	 * last directory level, and any I/O exception is printed and swallowed.
	 */
	public static void writeToSDcardFile(String filename, String destFilePath, String szOutText) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				FileOutputStream fos = null;
				File destDir = new File(destFilePath);
				if (!destDir.exists()) {
					destDir.mkdir();
				}
				File myFile = new File(destDir + File.separator + filename);
				if (!myFile.exists()) {
					myFile.createNewFile();
				}
				fos = new FileOutputStream(myFile, true);
				try {
					fos.write(szOutText.getBytes());
				} finally {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
