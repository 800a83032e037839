package com.jh.paymentcomponentinterface.model;

/**
 * The answer to an Alipay guarantee payment request: whether it is paid, and the page that pays
 * it.
 */
public class AlipayGuaranteeData {
	private boolean IsPaid;
	private String PayUrl;

	public boolean isPaid() {
		return IsPaid;
	}

	public String getPayUrl() {
		return PayUrl;
	}
}
