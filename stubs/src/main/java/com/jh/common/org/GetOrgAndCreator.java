package com.jh.common.org;

import android.text.TextUtils;

import com.jh.common.app.application.AppSystem;

/**
 * Stand-in for the platform SDK's lookup of the app's owner and creator, which the app's settings
 * file carries (appOwnerType, appOwnerId, appCreator).
 */
public class GetOrgAndCreator {
	private final GetOrgAndCreatorCallBack callBack;

	public GetOrgAndCreator(GetOrgAndCreatorCallBack callBack) {
		this.callBack = callBack;
	}

	public void start() {
		AppSystem system = AppSystem.getInstance();
		String type = system.getSetting("appOwnerType");
		if (TextUtils.isEmpty(type)) {
			callBack.fail();
			return;
		}
		callBack.success(new AppIdOwnerIdTypeDTO(Integer.parseInt(type.trim()), system.getSetting("appOwnerId")),
				system.getSetting("appCreator"), true);
	}
}
