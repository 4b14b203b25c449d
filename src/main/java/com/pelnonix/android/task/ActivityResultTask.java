/*
 * Turns an activity launch into a blocking call. execute wraps the target intent and a Messenger
 * in an intent for ResultActivity and posts the launch to the UI thread through SelfTask. It then
 * waits on this object's monitor until the main-thread Handler stores the reply and wakes it.
 * execute must run off the main thread, because the reply is handled on the main looper and a wait
 * there would never be woken.
 */
package com.pelnonix.android.task;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.pelnonix.android.app.ResultActivity;

public class ActivityResultTask extends Task<ActivityResultTask.ActivityResult>
	implements SelfTask.Callback, Handler.Callback
{
	private Context m_context;
	private Intent m_intent;
	private ActivityResult m_results;
	private boolean m_received;

	public static class ActivityResult {
		public int code;
		public Intent data;
	}

	public ActivityResultTask(Context context) {
		m_context = context;
	}

	public void setIntent(Intent intent) {
		m_intent = intent;
	}

	@Override
	public ActivityResultTask.ActivityResult execute() throws Exception
	{
		Intent intent = new Intent(m_context, ResultActivity.class);
		intent.putExtra("intent", m_intent);

		Handler handler = new Handler(Looper.getMainLooper(), this);
		Messenger messenger = new Messenger(handler);
		intent.putExtra("messenger", messenger);

		try {
			// The flags are reset under the lock before launching, so a reply from an earlier call
			// cannot end this wait. The loop also absorbs spurious wakeups.
			synchronized(this) {
				m_received = false;
				m_results = null;
				Tasks.execUI(new SelfTask(this, 0, intent));
				while(!m_received)
					this.wait();
				return m_results;
			}
		}
		catch (InterruptedException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void runTask(int id, Object... args)
	{
		Intent intent = (Intent)args[0];
		m_context.startActivity(intent);
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		synchronized(this) {
			m_results = new ActivityResult();
			// The message's what carries the result code and its obj carries the returned data
			// intent.
			m_results.code = msg.what;
			m_results.data = (Intent)msg.obj;
			m_received = true;
			this.notifyAll();
		}
		return true;
	}
}
