/*
 * Wraps AsyncTask so that a subclass writes only _doInBackground, and each lifecycle callback on
 * the main thread is forwarded to one optional TaskListener. Set the listener before execute, or
 * onPreExecute will not reach it. A null listener simply silences the callbacks.
 */
package com.nd.android.u.task;

import android.os.AsyncTask;

/**
 * An AsyncTask whose work is _doInBackground and whose steps go to its TaskListener. The work may
 * leave a message (shown by listeners) and a result object in paraData.
 */
public abstract class GenericTask extends AsyncTask<TaskParams, Object, TaskResult> {

	private TaskListener mListener;
	private boolean isCancelable = true;
	public String message;
	public Object paraData;

	protected abstract TaskResult _doInBackground(TaskParams... params);

	public void setListener(TaskListener listener) {
		mListener = listener;
	}

	public TaskListener getListener() {
		return mListener;
	}

	public String getMessage() {
		return message;
	}

	public void setCancelable(boolean flag) {
		isCancelable = flag;
	}

	public boolean isCancelable() {
		return isCancelable;
	}

	@Override
	protected TaskResult doInBackground(TaskParams... params) {
		// Runs on the worker thread. Whatever the subclass returns reaches onPostExecute
		// unchanged.
		return _doInBackground(params);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mListener != null) {
			mListener.onPreExecute(this);
		}
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		super.onPostExecute(result);
		if (mListener != null) {
			mListener.onPostExecute(this, result);
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
		// Only the first progress value is forwarded. Extra values and empty publishes are
		// dropped.
		if (mListener != null && values != null && values.length > 0) {
			mListener.onProgressUpdate(this, values[0]);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (mListener != null) {
			mListener.onCancelled(this);
		}
	}
}
