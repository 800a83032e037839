package com.jh.paymentcomponentinterface.model;

/**
 * A request to set the payment password, which the payment component takes.
 */
public class SetPwdDTO {
}
