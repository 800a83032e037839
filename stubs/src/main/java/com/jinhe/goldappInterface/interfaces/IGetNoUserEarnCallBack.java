package com.jinhe.goldappInterface.interfaces;

/** Stand-in for a callback type of the gold-coin component (absent here). */
public interface IGetNoUserEarnCallBack {
}
