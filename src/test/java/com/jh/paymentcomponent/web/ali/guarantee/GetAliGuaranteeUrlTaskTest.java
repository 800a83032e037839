/*
 * Runs the guarantee-URL task on ConcurrenceExcutor twice with one shared callback, signed in as
 * u1001. With a network, one answer arrives: unpaid, with a pay URL ending in the app's
 * Mobile/Payment address. Then ConnectivityManager reports no active network, and a fresh task
 * must end in getLoadUrlFail without adding a second answer.
 */
package com.jh.paymentcomponent.web.ali.guarantee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.jh.Env;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.paymentcomponentinterface.callback.IGetAliGuaranteeUrlCallback;
import com.jh.paymentcomponentinterface.model.AlipayGuaranteeDTO;
import com.jh.paymentcomponentinterface.model.AlipayGuaranteeData;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServers;

/** The Alipay guarantee payment request: the billing stand-in answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class GetAliGuaranteeUrlTaskTest {
	/**
	 * Starts the local servers once, before any test in the class.
	 */
	@BeforeClass
	public static void servers() throws Exception {
		StandInServers.start();
	}

	@Test
	public void thePaymentRequestIsAnsweredUnpaidAndFailsWithoutANetwork() {
		Application app = RuntimeEnvironment.getApplication();
		Env.signIn("u1001");
		final List<AlipayGuaranteeData> answers = new ArrayList<AlipayGuaranteeData>();
		final List<String> failures = new ArrayList<String>();
		// Both runs report here, so the counts accumulate: one answer after the first, one failure
		// after the second.
		IGetAliGuaranteeUrlCallback callback = new IGetAliGuaranteeUrlCallback() {
			@Override
			public void getLoadUrlFail() {
				failures.add("fail");
			}

			@Override
			public void loadUrl(AlipayGuaranteeDTO request, AlipayGuaranteeData answer) {
				answers.add(answer);
			}
		};
		GetAliGuaranteeUrlTask task = new GetAliGuaranteeUrlTask(new AlipayGuaranteeDTO(), app);
		task.setCallback(callback);
		ConcurrenceExcutor.getInstance().appendTask(task);
		Env.await(() -> answers.size() == 1);
		assertFalse(answers.get(0).isPaid());
		assertTrue(answers.get(0).getPayUrl().endsWith("Mobile/Payment?appId=" + AppSystem.getInstance().getAppId()));

		// A null active network makes ConnectivityManager report no connection for the second
		// task.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		task = new GetAliGuaranteeUrlTask(new AlipayGuaranteeDTO(), app);
		task.setCallback(callback);
		ConcurrenceExcutor.getInstance().appendTask(task);
		Env.await(() -> failures.size() == 1);
		// The failing run added no answer.
		assertEquals(1, answers.size());
	}
}
