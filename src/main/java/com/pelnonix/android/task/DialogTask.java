/*
 * Shows a dialog by launching DialogActivity through an ActivityResultTask and blocking until it
 * returns. The setters add extras to the shared intent before execute runs. execute returns the
 * "id" extra from the result data, or 0 when the activity is finishing, the wait was interrupted
 * or no data came back.
 */
package com.pelnonix.android.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelnonix.android.app.DialogActivity;
import com.pelnonix.android.libhelper.google.AndroidPermissionManager;

public class DialogTask extends Task<Integer>
{
	/**
	 * The field is static, so every DialogTask in the process shares this flag. It is cleared only
	 * when the blocking call returns normally.
	 */
	private static boolean m_isInForeground;
	private Activity m_activity;
	private Intent m_intent;
	private ActivityResultTask m_art;
	
	public DialogTask(Activity activity)
	{
		m_activity = activity;
		m_intent = new Intent(activity, DialogActivity.class);
		m_art = new ActivityResultTask(activity);
		m_art.setIntent(m_intent);
	}
	
	public void setDialog(Class<?> dialog)
	{
		m_intent.putExtra("name", dialog.getName());
	}
	
	public void setFlag(String name, boolean flag)
	{
		m_intent.putExtra(name, flag);
	}
	
	public void setArguments(Bundle args)
	{
		m_intent.putExtra("args", args);
	}

	public boolean isDialogInForeground()
	{
		return (m_isInForeground | AndroidPermissionManager.isPermissionDialogInForeground);
	}
	
	@Override
	public Integer execute() throws Exception
	{
		if(m_activity.isFinishing())
			return 0;

		m_isInForeground = true;
		ActivityResultTask.ActivityResult result = m_art.execute();
		m_isInForeground = false;

		if(result != null && result.data != null)
			return result.data.getIntExtra("id", 0);
		return 0;
	}
}
