package com.jh.common.messagecenter;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.OnLineDTO;
import com.jh.contact.messageHandler.InitHandlerInstance;
import com.jh.contact.messageHandler.messagecallback.IOnLineCallback;
import com.jh.publicContactinterface.callback.ContactCallBack;
import com.jh.socketc.jni_socket_api;
import com.jh.util.GsonUtil;

/**
 * Stand-in for the platform's default message-centre handler: hands one-to-one chat packets to the
 * ContactCallBack, and answers to the online-users query to the IOnLineCallback, that
 * InitHandlerInstance holds.
 */
public class DefaultMessageHandler implements IMessageHandler {

	@Override
	public void handleMessage(MessagePacket message) {
	}

	@Override
	public void handleMessage(long packId) {
		String xns = jni_socket_api.GetCommand(packId, "xns");
		String cmd = jni_socket_api.GetCommand(packId, "cmd");
		InitHandlerInstance handlers = InitHandlerInstance.getInstance();
		if ("XNS_CHAT".equals(xns) && "PUSH_MSG".equals(cmd)) {
			ContactCallBack callBack = handlers.getContactCallback();
			if (callBack != null) {
				callBack.call(packId, "");
			}
		} else if ("XNS_ONLINE".equals(xns) && "GET_ONLINE".equals(cmd)) {
			IOnLineCallback callback = handlers.getIOnLineCallback();
			OnLineDTO online = GsonUtil.fromJson(jni_socket_api.GetCommand(packId, "msg"), OnLineDTO.class);
			if (callback != null && online != null) {
				callback.hasAdvertisement(AppSystem.getInstance().getContext(), online);
			}
		}
	}
}
