/*
 * Turns a callback into a Task whose execute passes the stored id and arguments to runTask, so an
 * object can queue its own work.
 */
package com.pelnonix.android.task;

public class SelfTask extends Task<Void>
{
	public static interface Callback {
		void runTask(int id, Object... args);
	}
	
	private int m_id;
	private Object[] m_args;
	private Callback m_callback;
	
	public SelfTask(Callback callback, int id, Object... args)
	{
		m_callback = callback;
		m_id = id;
		m_args = args;
	}
	
	@Override
	public Void execute() throws Exception
	{
		m_callback.runTask(m_id, m_args);
		return null;
	}
}
