/*
 * Requests an Alipay guarantee payment from the gold pay service in the background and reports the
 * outcome through a callback. doTask checks the network, stamps the request with the app id and
 * notify address, posts it as JSON and parses the reply into dto. success then passes both the
 * request and the parsed reply to the callback, while fail only signals failure; with no callback
 * set, both run just the base behaviour.
 */
package com.jh.paymentcomponent.web.ali.guarantee;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.net.NetworkUtils;
import com.jh.paymentcomponentinterface.callback.IGetAliGuaranteeUrlCallback;
import com.jh.paymentcomponentinterface.model.AlipayGuaranteeDTO;
import com.jh.paymentcomponentinterface.model.AlipayGuaranteeData;
import com.jh.util.GsonUtil;

public class GetAliGuaranteeUrlTask extends  BaseTask {
	private AlipayGuaranteeDTO data;
	private IGetAliGuaranteeUrlCallback callback;
	private Context context;
	private AlipayGuaranteeData dto;
	
	/**
	 * Both addresses are built once per task from the configured base addresses.
	 */
	private String serviceUrl=AddressConfig.getInstance().getAddress("GoldAddress")+"Jinher.AMP.FSP.SV.GoldPaySV.svc/PayViaAlipay";
	private String notifyUrl=AddressConfig.getInstance().getAddress("BTPAddress")+"PaymentNotify/Goldpay";
	public IGetAliGuaranteeUrlCallback getCallback() {
		return callback;
	}

	public void setCallback(IGetAliGuaranteeUrlCallback callback) {
		this.callback = callback;
	}

	public GetAliGuaranteeUrlTask(AlipayGuaranteeDTO data,Context context) {
		this.data = data;
		this.context=context;
	}

	@Override
	public void doTask()throws JHException {
		// Throwing here ends doTask before the request object is modified.
		if (!NetworkUtils.isNetworkAvailable(context)) {//调用SDK方法判断网络是否可用
			throw new JHException(NetError);
		}
		if(data==null){
			throw new JHException("data is null");
		}
		// These writes change the caller's DTO, so the object later given to the callback carries
		// the app id and notify URL.
		data.setAppId(AppSystem.getInstance().getAppId());
		data.setNotifyUrl(notifyUrl);
		JHHttpClient client;
		try {
			client = ContextDTO.getWebClient();
			client.setConnectTimeout(10000);// 设置超时时间
			client.setRetryTimes(1);// 设置尝试次数(超时或者操作超时重试次数)
			
			String response = client.request(serviceUrl,GsonUtil.format(data));

			dto=GsonUtil.parseMessage(response, AlipayGuaranteeData.class);
		} catch (ContextDTO.UnInitiateException e) {
			e.printStackTrace();
			throw new JHException(e.getMessage());
		}
	}

	
	@Override
	public void fail(String errorMessage) {
		super.fail(errorMessage);
		if(callback!=null){
			callback.getLoadUrlFail();
		}
	}

	@Override
	public void success() {
		super.success();
		if(callback!=null){
			callback.loadUrl(data, dto);
		}
	}

	/**
	 * Message thrown when no network is available.
	 */
	private static final String NetError = "net not work";
}
