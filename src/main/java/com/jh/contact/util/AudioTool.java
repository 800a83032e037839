/*
 * Keeps one recorder and one player in a single shared instance. Starting either one first stops
 * and releases the previous one, so a new recording or playback replaces the old. Recordings are
 * AMR-NB from the microphone, and their length is the elapsedRealtime difference between start and
 * stop.
 */
package com.jh.contact.util;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;

/**
 * Records voice messages with MediaRecorder and plays them with MediaPlayer, one at a time.
 */
public class AudioTool {
	private static AudioTool instance = new AudioTool();
	private MediaRecorder recorder;
	private MediaPlayer player;
	private long recordStart;

	public static AudioTool getInstance() {
		return instance;
	}

	public void startRecord(String path) throws Exception {
		// Ends any recording still running, so its file is closed before the new one opens.
		stopRecord();
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(path);
		recorder.prepare();
		recorder.start();
		recordStart = SystemClock.elapsedRealtime();
	}

	/** Stops the recording and gives its length in milliseconds (0 when none was running). */
	public long stopRecord() {
		if (recorder == null) {
			return 0;
		}
		// stop throws a RuntimeException when the recorder got no data, for example when stopped
		// right after starting. It is logged, and the recorder is released anyway.
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		recorder.release();
		recorder = null;
		// For example, a start at 10000 ms and a stop at 13500 ms give 3500.
		return SystemClock.elapsedRealtime() - recordStart;
	}

	public void play(String path, MediaPlayer.OnCompletionListener onDone) throws Exception {
		StopPlayRecord();
		player = new MediaPlayer();
		player.setDataSource(path);
		player.setOnCompletionListener(onDone);
		player.prepare();
		player.start();
	}

	public void StopPlayRecord() {
		if (player != null) {
			try {
				player.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			player.release();
			player = null;
		}
	}
}
