package com.jh.contact.task;

import android.text.TextUtils;

import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.ContactSceneDTO;
import com.jh.contact.domain.GetUserInfosReq;
import com.jh.contact.util.HttpUtils;
import com.jh.exception.JHException;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the users of one scene of an app from the web service, named for showing.
 */
public class GetSceneUserTask extends CallBackTask<List<ContactDTO>> {
	private final GetUserInfosReq req;
	private final String sceneName;

	class RetDTO {
		List<ContactSceneDTO> Content;
	}

	public GetSceneUserTask(GetUserInfosReq req, String sceneName, ICallBack<List<ContactDTO>> callBack) {
		super(callBack);
		this.req = req;
		this.sceneName = sceneName;
	}

	/**
	 * The name a scene user is shown by: the display name, else the name, after the position (else
	 * the scene's name) in brackets, such as "[顾问]小王".
	 */
	public static String getUserName(ContactDTO dto, String sceneName) {
		String name = TextUtils.isEmpty(dto.getDisplayName()) ? dto.getName() : dto.getDisplayName();
		String title = TextUtils.isEmpty(dto.getPosition()) ? sceneName : dto.getPosition();
		name = name == null ? "" : name;
		return TextUtils.isEmpty(title) ? name : "[" + title + "]" + name;
	}

	@Override
	protected List<ContactDTO> fetch() throws Exception {
		RetDTO retDTO = GsonUtil.parseMessage(
				ContextDTO.getWebClient().request(HttpUtils.getSceneUserURL(), GsonUtil.format(req)), RetDTO.class);
		if (retDTO == null || retDTO.Content == null) {
			throw new JHException("no scene users");
		}
		List<ContactDTO> users = new ArrayList<ContactDTO>();
		for (ContactSceneDTO sceneUser : retDTO.Content) {
			ContactDTO contact = sceneUser.getContactDTO();
			contact.setName(getUserName(contact, sceneName));
			contact.setUserAppId(req.getAppId());
			users.add(contact);
		}
		return users;
	}
}
