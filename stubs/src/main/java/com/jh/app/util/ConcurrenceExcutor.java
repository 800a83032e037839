package com.jh.app.util;

import android.os.Handler;
import android.os.Looper;

import com.jh.exception.JHException;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the platform SDK's task executor: a task starts from the main thread's queue (with
 * prepareTask), runs doTask on a pool of worker threads, and its result comes back on the main
 * thread.
 */
public class ConcurrenceExcutor {
	private static ConcurrenceExcutor instance;
	private final ExecutorService pool;
	private final Set<BaseTask> pending = Collections.newSetFromMap(new IdentityHashMap<BaseTask, Boolean>());

	public ConcurrenceExcutor(int threads) {
		pool = Executors.newFixedThreadPool(threads, r -> {
			Thread thread = new Thread(r, "task");
			thread.setDaemon(true);
			return thread;
		});
	}

	public static synchronized ConcurrenceExcutor getInstance() {
		if (instance == null) {
			instance = new ConcurrenceExcutor(4);
		}
		return instance;
	}

	public void appendTask(final BaseTask task) {
		final Handler main = new Handler(Looper.getMainLooper());
		synchronized (pending) {
			pending.add(task);
		}
		main.post(() -> {
			task.prepareTask();
			pool.execute(() -> run(task, main));
		});
	}

	private void run(final BaseTask task, Handler main) {
		JHException error = null;
		try {
			task.doTask();
		} catch (JHException e) {
			error = e;
		} catch (RuntimeException e) {
			e.printStackTrace();
			error = new JHException(e.toString());
		}
		final JHException failure = error;
		main.post(() -> {
			if (failure == null) {
				task.success();
			} else {
				task.fail(failure);
			}
		});
		// still pending until its result is on the main thread's queue
		synchronized (pending) {
			pending.remove(task);
		}
	}

	public void addTask(BaseTask task) {
		appendTask(task);
	}

	/** Runs the task unless that same task is still queued or running. */
	public void executeTaskIfNotExist(BaseTask task) {
		synchronized (pending) {
			if (pending.contains(task)) {
				return;
			}
		}
		appendTask(task);
	}
}
