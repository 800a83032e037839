package com.jh.contact.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * The chat area: a touch on it closes the input bar's emoji panel and keyboard.
 */
public class MyChatLayoutView extends RelativeLayout {
	private FaceRelativeView faceRelativeView;

	public MyChatLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFaceRelativeView(FaceRelativeView faceRelativeView) {
		this.faceRelativeView = faceRelativeView;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && faceRelativeView != null) {
			faceRelativeView.hideInput();
		}
		return super.onInterceptTouchEvent(event);
	}
}
