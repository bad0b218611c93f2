/*
 * Callbacks that GenericTask invokes. Each one receives the task itself, so one listener can serve
 * several tasks.
 */
package com.nd.android.u.task;

/**
 * Told of each step of a GenericTask, on the main thread.
 */
public interface TaskListener {
	String getName();

	void onPreExecute(GenericTask task);

	void onPostExecute(GenericTask task, TaskResult result);

	void onProgressUpdate(GenericTask task, Object param);

	void onCancelled(GenericTask task);
}
