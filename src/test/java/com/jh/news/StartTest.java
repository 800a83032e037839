/*
 * Walks the app from launch to the home, signing in through the real screens, since this class
 * does not extend AppTestCase. It waits for two scenes in the scene database, then expects
 * InitAcitivity to start LoginActivity for a result. It types u1003 into the form and waits until
 * the user's status, scene type and square membership are fetched. Returning RESULT_OK to the
 * launcher must open HomePagerActivity. Finally, a login broadcast must close an open chat.
 */
package com.jh.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.jh.Env;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.contact.ContactDetailActivity;
import com.jh.contact.domain.SceneDTO;
import com.jh.contact.model.db.QueryCallBack;
import com.jh.contact.model.db.SceneDBHelper;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.market.contact.activity.HomePagerActivity;
import com.jh.news.start.activity.InitAcitivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServers;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@BeforeClass
	public static void servers() throws Exception {
		// Starts the local servers once, before any test in the class.
		StandInServers.start();
	}

	@Test
	public void startShowsSignInThenSigningInFetchesTheUserStatusAndOpensTheHome() {
		final List<SceneDTO> scenes = new ArrayList<SceneDTO>();
		// The query is issued afresh on every poll; its callback replaces the list, so the check
		// sees only the latest result.
		Env.await(() -> {
			SceneDBHelper.getInstance(RuntimeEnvironment.getApplication()).getAllScenes(new QueryCallBack<List<SceneDTO>>() {
				@Override
				public void finish(Object obj) {
					scenes.clear();
					scenes.addAll(getData());
				}
			});
			Env.drainDb();
			return scenes.size() == 2;
		});

		InitAcitivity launcher = Robolectric.buildActivity(InitAcitivity.class).setup().get();
		// The launcher starts sign-in for a result, which is handed back below.
		Intent signIn = shadowOf(launcher).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, signIn).setup().get();
		// The form is the first child of the content view, with the id field at index 0 and the
		// button at index 1, so these casts follow that layout order.
		ViewGroup form = (ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText("u1003");
		((Button) form.getChildAt(1)).performClick();
		assertTrue(login.isFinishing());
		assertEquals("u1003", ILoginService.getIntance().getLoginUserId());

		// Signing in fetches the user's status (code 2 here) and scene type, then the square
		// membership.
		Env.await(() -> AdvertiseSetting.getInstance().getUserStatusCode("u1003") == 2
				&& "3a1e5c7d-1b2c-4d3e-8f4a-5b6c7d8e9f01".equals(AdvertiseSetting.getInstance().getUserSceneType("u1003")));
		Env.await(() -> AdvertiseSetting.getInstance().isJoinedSquare("u1003", "5d4c3b2a-0002-4e5f-8a9b-0c1d2e3f4a5b"));

		// Handing RESULT_OK back to the launcher makes it finish and start the home.
		shadowOf(launcher).receiveResult(signIn, android.app.Activity.RESULT_OK, null);
		assertTrue(launcher.isFinishing());
		assertEquals(HomePagerActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

		ContactDetailActivity chat = Robolectric.buildActivity(ContactDetailActivity.class,
				ContactDetailActivity.getStartIntent(RuntimeEnvironment.getApplication())).setup().get();
		// A local broadcast on this action with login_content 3 must make the open chat finish;
		// Env.idle lets it be delivered first.
		LocalBroadcastManager.getInstance(chat).sendBroadcast(new Intent("com.jh.login.broadcast").putExtra("login_content", 3));
		Env.idle();
		assertTrue(chat.isFinishing());
	}
}
