/*
 * Each execute hands doInBackground to one shared cached thread pool, so tasks run side by side.
 * The result is then posted to the main looper for onPostExecute.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs onPreExecute() on the main thread, doInBackground() on a background thread, then
 * onPostExecute(result) on the main thread. status is FINISHED once onPostExecute has run.
 */
public abstract class BaseAsyncTask {
	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	public volatile Status status = Status.PENDING;

	public final void execute(Void... params) {
		this.status = Status.RUNNING;
		// Runs on the thread that calls execute, which need not be the main one.
		onPreExecute();
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// An exception here is not caught, so onPostExecute is never posted and status
				// stays RUNNING.
				final Object result = doInBackground();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(result);
						status = Status.FINISHED;
					}
				});
			}
		});
	}

	protected void onPreExecute() {
	}

	protected abstract Object doInBackground();

	protected void onPostExecute(Object result) {
	}

	protected void onCancelled() {
	}
}
