package com.jh.common.about.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the platform SDK's pull-down container: pulling its list down from the top past a
 * threshold shows the header and asks the listener for more (older) rows.
 */
public class PullToRefreshView extends LinearLayout {
	private static final int THRESHOLD = 60;
	private final TextView header;
	private final TextView footer;
	private OnHeaderRefreshListener listener;
	private float downY;
	private boolean refreshing;

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = label(context, "下拉加载更多");
		footer = label(context, "加载更多");
	}

	private TextView label(Context context, String text) {
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		label.setPadding(0, 16, 0, 16);
		label.setText(text);
		label.setVisibility(GONE);
		return label;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		this.listener = listener;
	}

	/** True when the list has nothing more to load at its foot. */
	public void setNoAddMore(boolean noAddMore) {
		footer.setText(noAddMore ? "" : "加载更多");
	}

	public void setFootViewVisible(boolean visible) {
		footer.setVisibility(visible ? VISIBLE : GONE);
	}

	public void onHeaderRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	private boolean listAtTop() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) child;
				return list.getChildCount() == 0
						|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
			}
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			return !refreshing && event.getY() - downY > 10 && listAtTop();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float pulled = event.getY() - downY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			header.setVisibility(VISIBLE);
			header.setText(pulled > THRESHOLD ? "松开加载" : "下拉加载更多");
			return true;
		case MotionEvent.ACTION_UP:
			if (pulled > THRESHOLD && !refreshing) {
				refreshing = true;
				header.setText("正在加载…");
				if (listener != null) {
					listener.onHeaderRefresh(this);
				}
			} else if (!refreshing) {
				header.setVisibility(GONE);
			}
			return true;
		default:
			return true;
		}
	}
}
