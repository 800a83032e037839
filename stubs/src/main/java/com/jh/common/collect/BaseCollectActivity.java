package com.jh.common.collect;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;

/** Stand-in for the platform SDK's base activity that runs its screen's tasks. */
public class BaseCollectActivity extends BaseActivity {
	public void excuteTask(BaseTask task) {
		ConcurrenceExcutor.getInstance().appendTask(task);
	}
}
