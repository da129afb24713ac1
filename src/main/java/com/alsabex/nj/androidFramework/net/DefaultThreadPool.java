/*
 * A lazily created singleton around one cached thread pool, which starts threads as needed and
 * reuses idle ones; execute hands each task to it. getInstance is synchronized, so concurrent
 * first calls still build only one instance.
 */
package com.alsabex.nj.androidFramework.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求线程池（单例）
 */
public class DefaultThreadPool {
	private static DefaultThreadPool instance;
	private final ExecutorService executor = Executors.newCachedThreadPool();

	public static synchronized DefaultThreadPool getInstance() {
		if (instance == null) {
			instance = new DefaultThreadPool();
		}
		return instance;
	}

	public void execute(Runnable runnable) {
		executor.execute(runnable);
	}
}
