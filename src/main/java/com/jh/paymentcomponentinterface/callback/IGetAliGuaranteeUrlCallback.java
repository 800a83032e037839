package com.jh.paymentcomponentinterface.callback;

import com.jh.paymentcomponentinterface.model.AlipayGuaranteeDTO;
import com.jh.paymentcomponentinterface.model.AlipayGuaranteeData;

/** Told how the request for an Alipay guarantee payment ended. */
public interface IGetAliGuaranteeUrlCallback {
	void getLoadUrlFail();

	void loadUrl(AlipayGuaranteeDTO request, AlipayGuaranteeData answer);
}
