/*
 * Checks the customer-service flow for user u1003. startServiceList looks up an app's scenes and
 * reports a code to its callback. It starts the scene list when there are several scenes and the
 * service list for that scene when there is only one. The scene list shows the scenes it was given
 * or, with none, those stored in SceneDBHelper. The service list shows cached users from
 * ContactDBHelper, then replaces them with the server's users on refresh.
 */
package com.jh.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.jh.AppTestCase;
import com.jh.Env;
import com.jh.common.login.ILoginService;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.SceneDTO;
import com.jh.contact.model.db.ContactDBHelper;
import com.jh.contact.model.db.SceneDBHelper;
import com.jh.contact.util.StartActivityUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Customer service: startServiceList, the scene list and the service list. */
@RunWith(RobolectricTestRunner.class)
public class ServiceListTest extends AppTestCase {
	private static final String PRE_SALE = "3a1e5c7d-1b2c-4d3e-8f4a-5b6c7d8e9f01";
	private static final String PARTNER = "b2c0d1e4-3f5a-4b6c-9d7e-8f9a0b1c2d3e";
	private final List<Integer> codes = new ArrayList<Integer>();

	@Override
	protected String user() {
		return "u1003";
	}

	/**
	 * Clears the codes, waits for the callback, then idles so the started activity is recorded. It
	 * returns null if nothing was started.
	 */
	private Intent startServiceList(String forApp) {
		codes.clear();
		StartActivityUtils.getInstance().startServiceList(forApp, code -> codes.add(code));
		Env.await(() -> !codes.isEmpty());
		Env.idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void startServiceListOpensTheSceneListOrTheOnlySceneAndReportsItsCode() {
		Intent scenes = startServiceList(appId);
		// The test app's own id has two scenes: code 3 and the scene list, which gets both scenes.
		assertEquals(Arrays.asList(3), codes);
		assertEquals(CustomerServiceSceneActivity.class.getName(), scenes.getComponent().getClassName());
		assertEquals(2, ((List<?>) scenes.getSerializableExtra("scene_list")).size());

		// PARTNER has a single scene, so the service list opens straight away with that scene's
		// type.
		Intent list = startServiceList(PARTNER);
		assertEquals(Arrays.asList(3), codes);
		assertEquals(CustomerServiceListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("3a1e5c7d-1b2c-4d3e-8f4a-5b6c7d8e9f03", list.getStringExtra("scene_type"));

		// A malformed id reports 2 and starts nothing. Appended after that, offline reports 1, and
		// the callback runs before startServiceList returns because no wait is needed.
		assertNull(startServiceList("bad\"id"));
		assertEquals(Arrays.asList(2), codes);

		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		StartActivityUtils.getInstance().startServiceList(appId, code -> codes.add(code));
		assertEquals(Arrays.asList(2, 1), codes);
	}

	@Test
	public void theSceneListShowsTheGivenOrStoredScenesAndOpensOne() {
		Intent given = startServiceList(appId);
		CustomerServiceSceneActivity scenes = Robolectric.buildActivity(CustomerServiceSceneActivity.class, given).setup().get();
		ListView rows = (ListView) scenes.findViewById(R.id.lv_scene_list);
		assertEquals(2, rows.getAdapter().getCount());
		// Clicking row 1 opens the service list for the second scene of this app.
		rows.performItemClick(null, 1, 1);
		Intent opened = shadowOf(scenes).getNextStartedActivity();
		assertEquals("3a1e5c7d-1b2c-4d3e-8f4a-5b6c7d8e9f02", opened.getStringExtra("scene_type"));
		assertEquals(appId, opened.getStringExtra("app_id"));

		// Lets the tasks started by the first list finish before the stored scenes are replaced.
		Env.awaitTasks();
		SceneDTO stored = new SceneDTO();
		stored.setSceneType("scene-local");
		stored.setSceneName("本地场景");
		SceneDBHelper.getInstance(app).insertAllAndClearDB(Arrays.asList(stored));
		Env.drainDb();
		// Built with no scene extra, the list falls back to the one scene stored just before.
		scenes = Robolectric.buildActivity(CustomerServiceSceneActivity.class, new Intent(app, CustomerServiceSceneActivity.class)).setup().get();
		ListView local = (ListView) scenes.findViewById(R.id.lv_scene_list);
		Env.await(() -> local.getAdapter().getCount() == 1);
		assertEquals("本地场景", ((SceneDTO) local.getAdapter().getItem(0)).getSceneName());
	}

	@Test
	public void theServiceListShowsCachedThenServerUsersWithoutTheSignedInUser() {
		ContactDTO cached = new ContactDTO();
		cached.setUserid("u9999");
		cached.setName("缓存客服");
		cached.setSceneType(PRE_SALE);
		ContactDBHelper.getInstance(app).insertAll("u1003", Arrays.asList(cached));
		Env.drainDb();
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// Going offline means the list can only show the user cached for u1003.
		shadowOf(network).setActiveNetworkInfo(null);
		Intent intent = new Intent(app, CustomerServiceListActivity.class).putExtra("scene_type", PRE_SALE)
				.putExtra("scene_name", "售前咨询").putExtra("app_id", appId);
		CustomerServiceListActivity list = Robolectric.buildActivity(CustomerServiceListActivity.class, intent).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.customer_service_list);
		Env.await(() -> rows.getAdapter().getCount() == 1);
		assertEquals("缓存客服", ((ContactDTO) rows.getAdapter().getItem(0)).getName());

		shadowOf(network).setActiveNetworkInfo(online);
		shadowOf(list).clickMenuItem(R.id.menu_refresh);
		// Once online, a refresh puts the single server user in place of the cached one, and a
		// title in brackets comes before the name.
		Env.await(() -> "u1004".equals(((ContactDTO) rows.getAdapter().getItem(0)).getUserid()));
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("[经理]赵六", ((ContactDTO) rows.getAdapter().getItem(0)).getName());
		Env.drainDb();
		// The refresh also rewrites the cache: u1004 is stored, and the lookup for u9999 returns a
		// contact with a null id.
		assertEquals("u1004", ContactDBHelper.getInstance(app).getUserInfoByID("u1003", "u1004").getUserid());
		assertNull(ContactDBHelper.getInstance(app).getUserInfoByID("u1003", "u9999").getUserid());

		rows.performItemClick(null, 0, 0);
		Intent chat = shadowOf(list).getNextStartedActivity();
		assertEquals("u1004", ((ContactDTO) chat.getSerializableExtra("ContactDTO")).getUserid());
		assertEquals(PRE_SALE, chat.getStringExtra("scene_type"));

		// Signing in with empty ids acts as signed out. The refresh then leaves the list visible,
		// and u1003 signs back in afterwards.
		ILoginService.getIntance().login("", "");
		shadowOf(list).clickMenuItem(R.id.menu_refresh);
		Env.awaitTasks();
		assertEquals(View.VISIBLE, rows.getVisibility());
		ILoginService.getIntance().login("u1003", "u1003");

		// A scene with no users shows the reload view. Clicking it while offline keeps the reload
		// view showing and the list hidden.
		intent.putExtra("scene_type", "scene-without-users");
		list = Robolectric.buildActivity(CustomerServiceListActivity.class, intent).setup().get();
		View reload = list.findViewById(R.id.rl_reload);
		Env.await(() -> reload.getVisibility() == View.VISIBLE);
		shadowOf(network).setActiveNetworkInfo(null);
		reload.performClick();
		assertEquals(View.VISIBLE, reload.getVisibility());
		assertTrue(list.findViewById(R.id.customer_service_list).getVisibility() != View.VISIBLE);
	}
}
