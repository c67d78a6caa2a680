/*
 * Provides one lazily created pool shared by the whole process on which HTTP tasks run; HttpTask
 * uses the same package-visible fields directly.
 */
package com.tencent.android.snscore.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * simple multi-thread executor for http request<br>
 */
public final class HttpExecutor {

	static HttpExecutor instance;

	/**
	 * At most five requests run at once; further tasks wait in the pool's queue.
	 */
	ExecutorService executor = Executors.newFixedThreadPool(5);

	public static HttpExecutor getInstance() {
		if (instance == null) {
			instance = new HttpExecutor();
		}
		return instance;
	}

	public void submit(Runnable task) {
		executor.submit(task);
	}
}
