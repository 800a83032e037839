package com.jh.publicContactinterface.callback;

/**
 * Tells the caller of startServiceList how it ended: 1 no network, 2 the scene request failed,
 * 3 the scenes were received.
 */
public interface IServiceListCallBack {
	void finish(int code);
}
