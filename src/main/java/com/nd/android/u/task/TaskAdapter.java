/*
 * Lets a listener override only the callbacks it needs. Its name defaults to the simple name of
 * the concrete subclass.
 */
package com.nd.android.u.task;

/**
 * A TaskListener that does nothing; listeners override the steps they need.
 */
public abstract class TaskAdapter implements TaskListener {

	@Override
	public String getName() {
		// For an anonymous subclass this is an empty name.
		return getClass().getSimpleName();
	}

	@Override
	public void onPreExecute(GenericTask task) {
	}

	@Override
	public void onPostExecute(GenericTask task, TaskResult result) {
	}

	@Override
	public void onProgressUpdate(GenericTask task, Object param) {
	}

	@Override
	public void onCancelled(GenericTask task) {
	}
}
