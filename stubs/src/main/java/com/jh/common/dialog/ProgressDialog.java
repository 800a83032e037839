package com.jh.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** Stand-in for the platform SDK's loading dialog: a spinner and a message. */
public class ProgressDialog extends Dialog {
	private final TextView message;

	public ProgressDialog(Context context, boolean cancelable) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(cancelable);
		LinearLayout layout = new LinearLayout(context);
		layout.setPadding(32, 32, 32, 32);
		layout.addView(new ProgressBar(context));
		message = new TextView(context);
		message.setPadding(24, 0, 0, 0);
		layout.addView(message);
		setContentView(layout);
	}

	public ProgressDialog(Context context, String message) {
		this(context, true);
		setMessage(message);
	}

	public void setMessage(String text) {
		message.setText(text);
	}
}
