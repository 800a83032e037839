package com.jh.contact.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jh.common.image.ImageLoader;

/**
 * A user's picture: the default one until the picture at the URL has loaded.
 */
public class HeaderView extends ImageView {

	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageResource(String url, int defaultResId) {
		ImageLoader.load(getContext(), this, url, defaultResId, getLayoutParams().width, getLayoutParams().height);
	}
}
