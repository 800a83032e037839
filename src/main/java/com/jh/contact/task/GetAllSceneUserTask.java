/*
 * Downloads every scene user for the current app and caches them as contacts of the logged-in
 * user. The request body is a hand-built JSON object holding only the app id. Each returned scene
 * entry becomes a contact whose name comes from GetSceneUserTask.getUserName and whose app id is
 * set to the current app. The whole list is inserted in one call, and any exception becomes a bare
 * JHException.
 */
package com.jh.contact.task;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.ContactSceneDTO;
import com.jh.contact.model.db.ContactDBHelper;
import com.jh.contact.util.HttpUtils;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class GetAllSceneUserTask extends BaseTask {
	
	private String result;

	@Override
	public void doTask() throws JHException {
		try {

			JHHttpClient client = ContextDTO.getWebClient();
			// For an app id abc the body is {"appId":"abc"}.
			StringBuffer sb = new StringBuffer();
			sb.append("{\"appId\":\"");
			sb.append(AppSystem.getInstance().getAppId());
			sb.append("\"}");
			result = client.request(HttpUtils.getAllSceneUserURL(), sb.toString());
			RetDTO reqResult = GsonUtil.parseMessage(result, RetDTO.class);
			List<ContactDTO> contacts = new ArrayList<ContactDTO>();
			ContactDTO contact = null;
			if (reqResult != null && reqResult.Content != null) {
				
				for (ContactSceneDTO contactScene : reqResult.Content) {
					contact = contactScene.getContactDTO();
					// The contact is added before the null check, so a null from getContactDTO
					// stays in the list given to insertAll.
					contacts.add(contact);
					if (contact != null) {
						String name = GetSceneUserTask.getUserName(contact,
								contact.getSceneName());
						String usericon = contact.getUrl();
						contact.setName(name);
						contact.setUrl(usericon);
						contact.setUserAppId(AppSystem.getInstance().getAppId());
					}
				}
				
				if (contacts != null) {
					ContactDBHelper.getInstance(AppSystem.getInstance().getContext()).insertAll(ContextDTO.getCurrentUserId(), contacts);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new JHException();
		}
	}
	
	@Override
	public void success() {
		super.success();
	}

	@Override
	public void fail(String msg) {
		super.fail(msg);
	}
	
	class RetDTO {
		List<ContactSceneDTO> Content;
	}

}
