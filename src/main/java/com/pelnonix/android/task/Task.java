/*
 * Defines a unit of work that works as a Callable or a Runnable. call runs prepare, execute and
 * cleanup in order, and skips cleanup if execute throws. run wraps call and prints any exception.
 */
package com.pelnonix.android.task;

import java.util.concurrent.Callable;

public abstract class Task<T> implements Callable<T>, Runnable
{
	@Override
	public final T call() throws Exception
	{
		prepare();
		T result = execute();
		cleanup();
		return result;
	}
	
	@Override
	public final void run()
	{
		try {
			call();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void prepare()
	{
		// Do nothing
	}
	
	public abstract T execute() throws Exception;
	
	public void cleanup()
	{
		// Do nothing
	}
}
