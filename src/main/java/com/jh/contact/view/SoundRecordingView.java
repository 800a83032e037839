/*
 * Records voice messages and shows the recording panel. startAudio shows the slide-to-cancel hint,
 * picks a fresh .amr path in a voice folder under the app's files directory and starts the shared
 * AudioTool recorder. stopAudio keeps the length the recorder returns, for getMillionSeconds, and
 * getAudioPath names the file. getCallMess lets a caller switch the hint while recording goes on.
 */
package com.jh.contact.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.app.util.BaseToastV;
import com.jh.contact.R;
import com.jh.contact.util.AudioTool;
import com.jh.util.GUID;

import java.io.File;

/**
 * The panel shown while a voice message is recorded; it records into the voice folder and tells
 * how to cancel.
 */
public class SoundRecordingView extends LinearLayout {
	private final TextView hint;
	private ContactDetailView contactDetailView;
	private String audioPath;
	private long length;

	/** Changes the panel: 1 while recording, 0 while releasing would cancel. */
	public interface CallMess {
		void Call(int type);
	}

	private final CallMess callMess = new CallMess() {
		@Override
		public void Call(int type) {
			// Any type other than 0 shows the slide-to-cancel hint, so 1 and any unexpected value
			// look the same.
			hint.setText(type == 0 ? R.string.str_record_release_cancel : R.string.str_record_slide_cancel);
		}
	};

	public SoundRecordingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.sound_recording_view, this);
		hint = (TextView) findViewById(R.id.tv_record_hint);
	}

	public static String getSoundPath(Context context) {
		File dir = new File(context.getFilesDir(), "voice");
		// The result of mkdirs is ignored, so a voice folder that already exists is fine.
		dir.mkdirs();
		return dir.getPath() + File.separator;
	}

	public void setContactDetailView(ContactDetailView contactDetailView) {
		this.contactDetailView = contactDetailView;
	}

	public CallMess getCallMess() {
		return callMess;
	}

	public void startAudio() {
		callMess.Call(1);
		audioPath = getSoundPath(getContext()) + GUID.getGUID() + ".amr";
		length = 0;
		try {
			AudioTool.getInstance().startRecord(audioPath);
		} catch (Exception e) {
			e.printStackTrace();
			BaseToastV.getInstance(getContext()).showToastShort(getContext().getString(R.string.str_record_failed));
		}
	}

	public void stopAudio() {
		length = AudioTool.getInstance().stopRecord();
	}

	/** The length of the last recording, in whole seconds. */
	public long getMillionSeconds() {
		// Integer division by 1000 drops the remainder: a stored length of 2999 gives 2, and
		// anything under 1000 gives 0.
		return length / 1000;
	}

	public String getAudioPath() {
		return audioPath;
	}
}
