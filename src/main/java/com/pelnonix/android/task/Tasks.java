package com.pelnonix.android.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class Tasks
{
	/**
	 * Bound to the main looper, so execUI and execUIDelayed always run on the main thread.
	 */
	private static final Handler m_handler = new Handler(Looper.getMainLooper());
	/**
	 * Cached pool: each background task reuses an idle thread or gets a new one, with no upper
	 * limit.
	 */
	private static final ExecutorService m_executor = Executors.newCachedThreadPool();

	public static <T> Future<T> execBG(Task<T> task)
	{
		// Task is both Callable and Runnable; submit it as a Callable to keep its result
		return m_executor.submit((Callable<T>) task);
	}

	public static void execUI(Runnable runnable)
	{
		m_handler.post(runnable);
	}

	public static void execUIDelayed(Runnable runnable, long delayMillis)
	{
		m_handler.postDelayed(runnable, delayMillis);
	}

}
