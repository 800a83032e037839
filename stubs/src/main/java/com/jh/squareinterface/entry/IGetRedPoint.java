package com.jh.squareinterface.entry;

import android.content.Context;

/** Stand-in for the square component's entry that tells whether it has new messages. */
public interface IGetRedPoint {
	boolean hasMessage(Context context);
}
