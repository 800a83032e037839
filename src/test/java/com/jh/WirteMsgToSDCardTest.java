/*
 * Checks that both the static and the instance write method append to LOG.txt in the app's
 * external path, each entry a line with a time followed by the message line.
 */
package com.jh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.jh.common.app.application.AppSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The log file. */
@RunWith(RobolectricTestRunner.class)
public class WirteMsgToSDCardTest {
	@Test
	public void eachCallAppendsADatedEntry() throws Exception {
		// The writers need external storage reported as mounted, and Robolectric does not report
		// it that way by default.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		WirteMsgToSDCard.writeToSDcardFile2("first");
		new WirteMsgToSDCard().writeToSDcardFile1("second");
		String log = new String(Files.readAllBytes(new File(AppSystem.getInstance().getExternalPath(), "LOG.txt").toPath()),
				StandardCharsets.UTF_8);
		// Split on CRLF, two entries give five pieces. The messages are at 2 and 4, and piece 1
		// holds a time in hh:mm:ss form.
		String[] entries = log.split("\r\n");
		assertEquals(5, entries.length);
		assertEquals("first", entries[2]);
		assertEquals("second", entries[4]);
		assertTrue(entries[1].matches(".* \\d\\d:\\d\\d:\\d\\d .*"));
	}
}
