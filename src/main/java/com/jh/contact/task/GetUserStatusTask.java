/*
 * Runs without a callback. With no signed-in user it does nothing. Otherwise it asks the web
 * service for the user's status and scene and writes both into AdvertiseSetting, keyed by that
 * user's id. Any request or parsing error is rethrown as JHException, and the stored values stay
 * as they were.
 */
package com.jh.contact.task;

import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.contact.util.HttpUtils;
import com.jh.exception.JHException;
import com.jh.util.GsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the signed-in user's status in this app (1 user, 2 customer service, ...) and the scene
 * the user serves, and keeps both in AdvertiseSetting.
 */
public class GetUserStatusTask extends BaseTask {

	class RetDTO {
		UserStatus Content;
	}

	class UserStatus {
		int StatusCode;
		String SceneType;
	}

	@Override
	public void doTask() throws JHException {
		String userId = ContextDTO.getCurrentUserId();
		// Returning here ends the task normally: no request is made and the settings are
		// untouched.
		if (TextUtils.isEmpty(userId)) {
			return;
		}
		try {
			Map<String, String> req = new HashMap<String, String>();
			req.put("userId", userId);
			req.put("appId", AppSystem.getInstance().getAppId());
			String result = ContextDTO.getWebClient().request(HttpUtils.getSingleUserSceneInfoURL(), GsonUtil.format(req));
			RetDTO retDTO = GsonUtil.parseMessage(result, RetDTO.class);
			// A reply without Content is ignored and the task still succeeds.
			if (retDTO != null && retDTO.Content != null) {
				AdvertiseSetting setting = AdvertiseSetting.getInstance();
				setting.setUserStatusCode(userId, retDTO.Content.StatusCode);
				// A missing scene type is stored as an empty string, never as null.
				setting.setUserSceneType(userId, retDTO.Content.SceneType == null ? "" : retDTO.Content.SceneType);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new JHException();
		}
	}
}
