/*
 * Lazily creates one shared instance that keeps the application context and exposes contact
 * operations over two local database helpers. It queries recent contacts for a user and scene, and
 * removes one contact from both the contact detail store and the recent-contacts store.
 */
package com.jh.contact.service;

import android.content.Context;

import com.jh.common.app.application.AppSystem;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;

import java.util.List;

public class ContactComponentService {
	
	private static ContactComponentService service;
	
	private Context con;
	
	private ContactComponentService(){
		con = AppSystem.getInstance().getContext();
	}
	
	/**
	 * Returns the same instance on every later call; the context is captured once in the
	 * constructor.
	 */
	public static ContactComponentService getInstance() {
		if(service == null) {
			service = new ContactComponentService();
		} 
			
		return service;
	}
	
	public void startChat(Context context, List<ContactDTO> contacts, String url, String sceneType,String howToMakeFriends) {
	}

	public List<NewlyContactsDto> queryNewlyContacts(String userId,String sceneType) throws Exception {
		return NewlyContactsHelper.getInstance(AppSystem.getInstance().getContext()).query(userId, sceneType);
	}
	
	/**
	 * Deletes from the contact detail table first, then from the recent-contacts table; if the
	 * first call throws, the second is not reached and the exception goes to the caller.
	 */
	public void deleteContact(String userid, String userAppId, String otheruserid, String sceneType) throws Exception {
		ContactDetailHelper.getInstance(con).deleteother(userid, userAppId, otheruserid, sceneType);
		NewlyContactsHelper.getInstance(con).delete(userid, userAppId, otheruserid, sceneType);
	}
}
