package com.jh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import com.jh.common.app.application.AppSystem;
import com.jh.persistence.db.DBExecutorHelper;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

/**
 * Test helpers. Robolectric gives every test a new application and data folder but keeps the
 * classes loaded, so the app's singletons that hold the old context are made again here.
 */
public final class Env {
	/** Singletons whose static fields are emptied (lazy ones) before each test. */
	private static final String[] LAZY = { "com.jh.contact.model.db.ContactDetailHelper",
			"com.jh.contact.model.db.NewlyContactsHelper", "com.jh.contact.model.db.ContactDBHelper",
			"com.jh.contact.model.db.SceneDBHelper", "com.jh.contact.model.db.SquareDBHelper" };
	/** Singletons made eagerly, as "instance", that are made again before each test. */
	private static final String[] EAGER = { "com.jh.contact.util.AdvertiseSetting" };

	public static Application reset() {
		drainDb();
		Application app = RuntimeEnvironment.getApplication();
		AppSystem.getInstance().init(app);
		try {
			for (String name : LAZY) {
				for (Field f : Class.forName(name).getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
							&& !f.getType().isPrimitive()) {
						f.setAccessible(true);
						f.set(null, null);
					}
				}
			}
			for (String name : EAGER) {
				Class<?> c = Class.forName(name);
				Constructor<?> ctor = c.getDeclaredConstructors()[0];
				ctor.setAccessible(true);
				Object instance = ctor.getParameterCount() == 0 ? ctor.newInstance() : ctor.newInstance(app);
				Field f = c.getDeclaredField("instance");
				f.setAccessible(true);
				f.set(null, instance);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return app;
	}

	/** Waits until every DB task queued so far has run, then runs the callbacks they posted. */
	public static void drainDb() {
		SQLiteOpenHelper memory = new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		DBExecutorHelper helper = new DBExecutorHelper(memory);
		helper.executeBlock(helper.new TranctionTask() {
			@Override
			public void excuteTranction(SQLiteDatabase db) {
			}
		});
		memory.close();
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for up to ten seconds. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
