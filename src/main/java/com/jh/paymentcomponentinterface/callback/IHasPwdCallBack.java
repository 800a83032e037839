package com.jh.paymentcomponentinterface.callback;

/** Told whether the user has a payment password, by the payment component. */
public interface IHasPwdCallBack {
}
