package com.jh.persistence.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Stand-in for the platform SDK's DB executor: every TranctionTask runs inside a transaction on one
 * shared worker thread, in the order given; its FinishDBTask is then called on the main thread.
 */
public class DBExecutorHelper {
	private static Thread workerThread;
	private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
		workerThread = new Thread(r, "db-executor");
		workerThread.setDaemon(true);
		return workerThread;
	});
	private final SQLiteOpenHelper helper;

	public DBExecutorHelper(SQLiteOpenHelper helper) {
		this.helper = helper;
	}

	public interface FinishDBTask {
		void finish(Object result);
	}

	public abstract class TranctionTask {
		private final FinishDBTask finishTask;
		private Object result;

		public TranctionTask() {
			this(null);
		}

		public TranctionTask(FinishDBTask finishTask) {
			this.finishTask = finishTask;
		}

		public abstract void excuteTranction(SQLiteDatabase db) throws Exception;

		public void setResult(Object result) {
			this.result = result;
		}
	}

	public void excute(final TranctionTask task) {
		worker.execute(() -> {
			run(task);
			if (task.finishTask != null) {
				new Handler(Looper.getMainLooper()).post(() -> task.finishTask.finish(task.result));
			}
		});
	}

	/** Waits for the task and returns what it passed to setResult. */
	public Object executeBlock(final TranctionTask task) {
		if (Thread.currentThread() == workerThread) {
			run(task);
			return task.result;
		}
		Future<?> future = worker.submit(() -> run(task));
		try {
			future.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return task.result;
	}

	private void run(TranctionTask task) {
		SQLiteDatabase db;
		// the helpers' own synchronized queries close the database: none may do so in between
		synchronized (helper) {
			db = helper.getWritableDatabase();
			db.acquireReference();
		}
		try {
			db.beginTransaction();
			try {
				task.excuteTranction(db);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.releaseReference();
		}
	}

	public void insert(final String table, final String nullColumnHack, final ContentValues values, FinishDBTask finishTask) {
		excute(new TranctionTask(finishTask) {
			@Override
			public void excuteTranction(SQLiteDatabase db) {
				setResult(db.insert(table, nullColumnHack, values));
			}
		});
	}

	public void update(final String table, final ContentValues values, final String where, final String[] args) {
		excute(new TranctionTask() {
			@Override
			public void excuteTranction(SQLiteDatabase db) {
				db.update(table, values, where, args);
			}
		});
	}

	public void delete(final String table, final String where, final String[] args) {
		excute(new TranctionTask() {
			@Override
			public void excuteTranction(SQLiteDatabase db) {
				db.delete(table, where, args);
			}
		});
	}

	public void excuteRawsql(final String sql) {
		excute(new TranctionTask() {
			@Override
			public void excuteTranction(SQLiteDatabase db) {
				db.execSQL(sql);
			}
		});
	}
}
