/*
 * Fragment base that implements SelfTask.Callback with an empty runTask; subclasses override it to
 * handle the ids they pass to execUI or execBG.
 */
package com.pelnonix.android.ypmobile.fragments;

import com.pelnonix.android.app.BaseFragment;
import com.pelnonix.android.task.SelfTask;
import com.pelnonix.android.task.Tasks;
import com.pelnonix.android.ypmobile.log.LogClickListener;

import java.util.concurrent.Future;

public class YPFragment extends BaseFragment implements SelfTask.Callback {
	@Override
	public void runTask(int taskId, Object... params) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Unregisters this fragment from LogClickListener when it is destroyed.
		LogClickListener.remove(this);
	}

	protected void execUI(int taskId, Object... params) {
		Tasks.execUI(new SelfTask(this, taskId, params));
	}

	/**
	 * Returns the Future from Tasks.execBG; SocialOptInFragment ignores it.
	 */
	protected Future<Void> execBG(int taskId, Object... params) {
		return Tasks.execBG(new SelfTask(this, taskId, params));
	}
}
