/*
 * Runs HTTP requests off the main thread: startRequest wraps one request and its callback in a
 * worker and executes a new AsyncTask, whose background method runs each worker in turn.
 */
package com.dallario.wifi.request;

import android.content.Context;
import android.os.AsyncTask;

public final class HttpRequestTask extends AsyncTask<HttpRequestWorker, Void, Void> {

	@Override
	protected final Void doInBackground(HttpRequestWorker... workers) {
		for (HttpRequestWorker worker : workers) {
			worker.executeRequest();
		}
		return null;
	}

	public static void startRequest(Context context, HttpRequest request, ResponseCallback callback) {
		HttpRequestWorker worker = new HttpRequestWorker(context, request, callback);
		new HttpRequestTask().execute(worker);
	}

	private HttpRequestTask() {
	}
}
