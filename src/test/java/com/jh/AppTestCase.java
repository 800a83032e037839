package com.jh;

import android.app.Application;

import com.jh.common.app.application.AppSystem;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.util.ContactDetailThread;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import standin.StandInServers;

/** A test of the running app: the stand-in servers run, and a user signs in before each test. */
public abstract class AppTestCase {
	protected Application app;
	protected String appId;

	@BeforeClass
	public static void servers() throws Exception {
		StandInServers.start();
	}

	/** The user each test signs in as. */
	protected String user() {
		return "u1001";
	}

	@Before
	public void signIn() {
		app = RuntimeEnvironment.getApplication();
		appId = AppSystem.getInstance().getAppId();
		Env.signIn(user());
	}

	/** Stores a text message from another user to the signed-in one, with its session. */
	protected void store(String from, String sceneType, String text) {
		ContactDTO contact = new ContactDTO();
		contact.setUserid(from);
		contact.setName(from);
		contact.setUserAppId(appId);
		ChatMsgEntity entity = new ChatMsgEntity();
		entity.setContactDTO(contact);
		entity.setUserid(user());
		entity.setMsgid(from + sceneType + text);
		entity.setType(ChatMsgEntity.CHAT_MSG_TYPE_TEXT);
		entity.setMessage(text);
		entity.setSceneType(sceneType);
		entity.setDate(new Date());
		new ContactDetailThread(entity, app).doTask();
		Env.drainDb();
	}
}
