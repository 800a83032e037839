package com.jh;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.persistence.db.DBExecutorHelper;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Test helpers. Robolectric gives every test a new application and data folder but keeps the
 * classes loaded, so before the app starts the singletons that hold the old context are made again.
 */
public final class Env {
	/** Singletons made eagerly as "instance", made again in this order. */
	private static final String[] EAGER = { "com.jh.contact.util.AdvertiseSetting",
			"com.jh.contact.util.MessageHandlerUtil", "com.jh.contact.util.SquareMessageHandler",
			"com.jh.market.callback.MessageManager", "com.jh.market.callback.PushMessageProcessor",
			"com.jh.market.db.AdvertisiterDBOperator", "com.jh.contact.service.MessageControler",
			"com.jh.market.callback.ContactRemindHandler" };
	/** Classes whose static references are emptied, so they are made again lazily. */
	private static final String[] LAZY = { "com.jh.contact.model.db.ContactDetailHelper",
			"com.jh.contact.model.db.NewlyContactsHelper", "com.jh.contact.model.db.ContactDBHelper",
			"com.jh.contact.model.db.SceneDBHelper", "com.jh.contact.model.db.SquareDBHelper",
			"com.jh.contact.service.ContactComponentService" };
	/** Static collections that are emptied. */
	private static final String[][] COLLECTIONS = { { "com.jh.contact.framework.EventHandler", "handlers" },
			{ "com.jh.contact.util.ContactActivityManager", "activities" },
			{ "com.jh.contact.util.ContactActivityManager", "remindAndDetail" } };

	public static void reset(Application app) {
		drainDb(app);
		AppSystem.getInstance().init(app);
		try {
			Class<?> socket = find("com.jh.common.messagecenter.protocal.SocketApi");
			Field current = socket.getDeclaredField("instance");
			current.setAccessible(true);
			Object old = current.get(null);
			current.set(null, null);
			if (old != null) {
				Method close = socket.getDeclaredMethod("close");
				close.setAccessible(true);
				close.invoke(old);
			}
			for (String name : LAZY) {
				Class<?> c = find(name);
				for (Field f : c == null ? new Field[0] : c.getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
							&& !f.getType().isPrimitive() && !f.getType().isEnum()) {
						f.setAccessible(true);
						f.set(null, null);
					}
				}
			}
			for (String name : EAGER) {
				Class<?> c = find(name);
				if (c == null) {
					continue;
				}
				Constructor<?> ctor = c.getDeclaredConstructors()[0];
				ctor.setAccessible(true);
				set(c, "instance", ctor.getParameterCount() == 0 ? ctor.newInstance() : ctor.newInstance(app));
			}
			Class<?> squares = find("com.jh.contact.util.SquareMessageHandler");
			if (squares != null) {
				set(squares, "socketApi", null);
			}
			for (String[] field : COLLECTIONS) {
				Class<?> c = find(field[0]);
				if (c != null) {
					Field f = c.getDeclaredField(field[1]);
					f.setAccessible(true);
					Object value = f.get(null);
					if (value instanceof Map) {
						((Map<?, ?>) value).clear();
					} else {
						((Collection<?>) value).clear();
					}
				}
			}
			set(find("com.jh.WirteMsgToSDCard"), "DIR", AppSystem.getInstance().getExternalPath());
			// else the old app's receivers stay registered and each sign-in runs once per earlier test
			set(LocalBroadcastManager.class, "mInstance", null);
			// else tasks whose start was left on the old main looper stay pending
			Set<?> pending = pendingTasks();
			synchronized (pending) {
				pending.clear();
			}
			Class<?> init = find("com.jh.market.util.ContactInitTool");
			if (init != null) {
				setFinal(init.getDeclaredField("setting"), find(EAGER[0]).getMethod("getInstance").invoke(null));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Class<?> find(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	private static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	private static void setFinal(Field f, Object value) throws Exception {
		Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		theUnsafe.setAccessible(true);
		sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
		unsafe.putObject(unsafe.staticFieldBase(f), unsafe.staticFieldOffset(f), value);
	}

	/** Waits until every DB task queued so far has run, then runs the callbacks they posted. */
	public static void drainDb() {
		drainDb(RuntimeEnvironment.getApplication());
		idle();
	}

	private static void drainDb(Application app) {
		SQLiteOpenHelper memory = new SQLiteOpenHelper(app, null, null, 1) {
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
	}

	/** Whether the host reports this app's process in front; as on recent platforms, the tasks are its own. */
	public static void inFront(boolean front) {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app.getPackageName(), "Main");
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
	}

	/** Signs the user in as the sign-in screen does, and waits until the app is in the default square. */
	public static void signIn(final String userId) {
		ILoginService.getIntance().login(userId, userId);
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
				.sendBroadcast(new Intent("com.jh.login.broadcast").putExtra("login_content", 1));
		await(() -> AdvertiseSetting.getInstance().isJoinedSquare(userId, AppSystem.getInstance().getAppId()));
		awaitTasks();
	}

	/** Waits until the app's tasks, those they start and the DB tasks have all run: the app is done. */
	public static void awaitTasks() {
		Set<?> pending = pendingTasks();
		await(() -> {
			synchronized (pending) {
				return pending.isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
			}
		});
		drainDb();
	}

	private static Set<?> pendingTasks() {
		try {
			Field f = ConcurrenceExcutor.class.getDeclaredField("pending");
			f.setAccessible(true);
			return (Set<?>) f.get(ConcurrenceExcutor.getInstance());
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Puts a file on the stand-in file server, as another user's app does, and gives its address. */
	public static String upload(String name, byte[] bytes) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(
				AppSystem.getInstance().getSetting("FileAddress") + "File/Upload/" + name).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(bytes);
		}
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, its clock moving on, until the condition holds (ten seconds at most). */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
