package com.jh.paymentcomponentinterface.callback;

/** Told how setting the payment password ended, by the payment component. */
public interface ISetPwdCallBack {
}
