package com.jh.contact.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jh.contact.R;

/**
 * A confirmation dialog: a title, a text, cancel and OK; OK calls the confirm listener.
 */
public class AlertView extends Dialog {
	private final TextView title;
	private final TextView content;
	private final Button ok;
	private DialogInterface.OnClickListener onConfirmListener;

	public AlertView(Context context) {
		super(context, R.style.process_dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_alert_view);
		title = (TextView) findViewById(R.id.tv_alert_title);
		content = (TextView) findViewById(R.id.tv_alert_content);
		ok = (Button) findViewById(R.id.bt_alert_ok);
		findViewById(R.id.bt_alert_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (onConfirmListener != null) {
					onConfirmListener.onClick(AlertView.this, DialogInterface.BUTTON_POSITIVE);
				}
			}
		});
	}

	@Override
	public void setTitle(CharSequence text) {
		title.setText(text);
	}

	@Override
	public void setTitle(int resId) {
		title.setText(resId);
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setContent(String text) {
		content.setText(text);
	}

	public void setOkText(String text) {
		ok.setText(text);
	}

	public void setOnConfirmListener(DialogInterface.OnClickListener onConfirmListener) {
		this.onConfirmListener = onConfirmListener;
	}
}
