/*
 * Runs submitted tasks on one process-wide fixed pool of three threads; further tasks wait in the
 * pool's queue, in submission order, until a thread is free.
 */
package com.evrovan.singlegame.sdk.db;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small pool for the SDK's background work (file and database tasks).
 */
public class ThreadPoolManager {

	private static final int POOL_SIZE = 3;

	private static ThreadPoolManager mInstance;

	private final ExecutorService mPool = Executors.newFixedThreadPool(POOL_SIZE);

	private ThreadPoolManager() {
	}

	/**
	 * Synchronized so two first callers cannot each create a pool.
	 */
	public static synchronized ThreadPoolManager getInstance() {
		if (mInstance == null) {
			mInstance = new ThreadPoolManager();
		}
		return mInstance;
	}

	public void addTask(Runnable task) {
		mPool.execute(task);
	}
}
