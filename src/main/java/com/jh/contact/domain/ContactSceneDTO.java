/*
 * Holds a user's profile as seen inside one scene and turns it, on demand, into a ContactDTO.
 */
package com.jh.contact.domain;

public class ContactSceneDTO {

    private String UserId;

    private String SceneId;// 场景编码

    private String SceneName;// 场景名称

    private String UserIcon;// 用户头像

    private String UserName;// 用户名称

    private String DisplayName; // 在场景下的名称

    private String Position;// 用户职位

    private ContactDTO contactDTO;

    public ContactDTO getContactDTO() {
	// Built on the first call and cached, so later calls return the same object. SceneId becomes
	// the contact's scene type.
	if (null == contactDTO) {
	    contactDTO = new ContactDTO();
	    contactDTO.setName(UserName);

	    contactDTO.setUrl(UserIcon);
	    contactDTO.setSceneType(SceneId);
	    contactDTO.setDisplayName(DisplayName);
	    contactDTO.setPosition(Position);
	    contactDTO.setUserid(UserId);
	    contactDTO.setSceneName(SceneName);
	}
	return contactDTO;
    }


}
