package com.pelnonix.android.ypmobile.data;

import android.os.Looper;

import com.pelnonix.android.data.DataBlob;
import com.pelnonix.android.task.Tasks;

import java.util.HashSet;
import java.util.Set;

/**
 * Base session that tells registered listeners which property changed. Listeners are always called
 * on the main thread.
 */
public abstract class Session extends DataBlob
{
	public interface Listener
	{
		public void onSessionChanged(Session session, String property);
	}

	/** The set of listeners able to listen for session changes. */
	private Set<Listener> m_listeners = new HashSet<Listener>();

	/**
	 * Adds a listener to the session. Listeners are notified when the session
	 * changes. There are no duplicate listeners.
	 * 
	 * @param listener
	 *            the listener to receive change notifications
	 */
	public void addListener(Listener listener)
	{
		m_listeners.add(listener);
	}

	/**
	 * Removes a listener from the session such that it does not receive change
	 * notifications.
	 * 
	 * @param listener
	 *            the listener to stop receiving change notifications
	 */
	public void removeListener(Listener listener)
	{
		m_listeners.remove(listener);
	}

	protected void fireSessionChange(String property)
	{
		// On the main thread, listeners run synchronously before this returns. From any other
		// thread, the call is handed to Tasks.execUI and runs later.
		if (Looper.myLooper() == Looper.getMainLooper())
			(new NotifyRunner(property)).run();
		else
			Tasks.execUI(new NotifyRunner(property));
	}

	private class NotifyRunner implements Runnable
	{
		private String m_property;

		/**
		 * Construct a new runnable that notifies listeners of a session
		 * change.
		 * 
		 * @param property
		 *            the name of the changed property
		 */
		public NotifyRunner(String property)
		{
			m_property = property;
		}

		@Override
		public void run()
		{
			// Iterating a copy lets a listener add or remove listeners during its callback. Call
			// order is unspecified because the set is a HashSet.
			for (Listener listener : new HashSet<Listener>(m_listeners))
			{
				listener.onSessionChanged(Session.this, m_property);
			}
		}
	}
}
