/*
 * Checks ContactComponentService and the session-list tasks against stored sessions, one in the
 * contact scene and one in PRE_SALE, which is registered through SceneDBHelper first. Both
 * GetMsgListTask and GetServiceMsgListTask are expected to report both sessions, and deleteContact
 * must clear a contact's session and chat rows together. A second test runs GetAllSceneUserTask
 * and polls until user u1003 is stored as a contact.
 */
package com.jh.contact.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jh.AppTestCase;
import com.jh.Env;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.domain.SceneDTO;
import com.jh.contact.model.db.ContactDBHelper;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.SceneDBHelper;
import com.jh.contact.task.GetAllSceneUserTask;
import com.jh.contact.task.GetMsgListTask;
import com.jh.contact.task.GetServiceMsgListTask;
import com.jh.contact.task.ICallBack;
import com.jh.market.contact.activity.HomePagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The contact component's calls and session-list tasks. */
@RunWith(RobolectricTestRunner.class)
public class ContactCallsTest extends AppTestCase {
	private static final String CONTACT_SCENE = "1920af7d-2aae-416c-a5e7-bcd108f91455";
	/**
	 * Second scene id, the one registered as a known scene below.
	 */
	private static final String PRE_SALE = "3a1e5c7d-1b2c-4d3e-8f4a-5b6c7d8e9f01";

	/**
	 * Collects each successful result; a failed task adds nothing, so the count awaited below
	 * never reaches two.
	 */
	private static ICallBack<List<NewlyContactsDto>> into(final List<List<NewlyContactsDto>> results) {
		return new ICallBack<List<NewlyContactsDto>>() {
			@Override
			public void success(List<NewlyContactsDto> sessions) {
				results.add(sessions);
			}

			@Override
			public void fail(List<NewlyContactsDto> sessions) {
			}
		};
	}

	@Test
	public void sessionsAreQueriedPerSceneListedByTheTasksAndDeletedFromBothTables() throws Exception {
		store("u1002", CONTACT_SCENE, "hi");
		store("u1004", PRE_SALE, "hi");
		SceneDTO preSale = new SceneDTO();
		preSale.setSceneType(PRE_SALE);
		// Registers PRE_SALE before the queries that expect its session.
		SceneDBHelper.getInstance(app).insertAllAndClearDB(Arrays.asList(preSale));
		Env.drainDb();
		ContactComponentService service = ContactComponentService.getInstance();
		assertEquals("u1002", service.queryNewlyContacts("u1001", CONTACT_SCENE).get(0).getOthersideuserid());
		assertEquals(1, service.queryNewlyContacts("u1001", PRE_SALE).size());

		final List<List<NewlyContactsDto>> results = new ArrayList<List<NewlyContactsDto>>();
		// GetMsgListTask takes an activity, so a home activity is built just to supply it.
		HomePagerActivity home = Robolectric.buildActivity(HomePagerActivity.class).setup().get();
		ConcurrenceExcutor.getInstance().appendTask(new GetMsgListTask(home, into(results)));
		ConcurrenceExcutor.getInstance().appendTask(new GetServiceMsgListTask(app, into(results)));
		// Both tasks run on the executor; two lists mean each reported success once.
		Env.await(() -> results.size() == 2);
		for (List<NewlyContactsDto> sessions : results) {
			assertTrue(sessions.stream().anyMatch(s -> "u1004".equals(s.getOthersideuserid())));
			assertTrue(sessions.stream().anyMatch(s -> "u1002".equals(s.getOthersideuserid())));
		}

		// Deleting must remove both the session and its detail rows for that contact and scene.
		service.deleteContact("u1001", appId, "u1002", CONTACT_SCENE);
		Env.drainDb();
		assertTrue(service.queryNewlyContacts("u1001", CONTACT_SCENE).isEmpty());
		assertTrue(ContactDetailHelper.getInstance(app).queryAdviewsChatMsg("u1001", appId, "u1002", CONTACT_SCENE, null, 10).isEmpty());
	}

	@Test
	public void allSceneUsersAreStoredAsContacts() {
		ConcurrenceExcutor.getInstance().appendTask(new GetAllSceneUserTask());
		// Drains inside the poll because the stored contact appears only after the queued writes
		// run.
		Env.await(() -> {
			Env.drainDb();
			return "u1003".equals(ContactDBHelper.getInstance(app).getUserInfoByID("u1001", "u1003").getUserid());
		});
		// The name is expected as the server provides it, prefix included.
		assertEquals("[顾问]小王", ContactDBHelper.getInstance(app).getUserInfoByID("u1001", "u1003").getName());
	}
}
