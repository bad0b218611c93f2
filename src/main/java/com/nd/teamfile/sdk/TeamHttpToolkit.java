/*
 * Wraps one URL of the group-file service. Each call gets the OAP client through http(), which
 * also empties mResponse, so getResponse returns only the body of the latest doGet or doPost and
 * must be read before the next call. downloadFile(File) writes to disk and leaves mResponse empty.
 */
package com.nd.teamfile.sdk;

import android.content.Context;
import android.os.AsyncTask;

import com.common.ApplicationVariable;
import com.nd.rj.common.login.communication.OapHttpRequest;
import com.nd.rj.common.util.http.HttpRequest;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.json.JSONObject;

/**
 * One request to the OAP group-file service. It goes through the OAP client with the session's
 * sid; each call returns the HTTP status and keeps the body for getResponse.
 */
public class TeamHttpToolkit {
	private Context mContext;
	private String mUrl;
	private StringBuilder mResponse = new StringBuilder();

	public TeamHttpToolkit(Context context, String url) {
		mContext = context;
		mUrl = url;
	}

	private OapHttpRequest http() {
		OapHttpRequest http = OapHttpRequest.getInstance_2(mContext);
		http.setSid(ApplicationVariable.INSTANCE.getSid());
		// Cleared here, on every call, so a body never mixes with an earlier one.
		mResponse.setLength(0);
		return http;
	}

	public int doGet() {
		return http().doGet(mUrl, mResponse);
	}

	public int doPost(JSONObject json) {
		return http().doPost(mUrl, json, mResponse);
	}

	public int doPost(HttpEntity entity) {
		return http().doPost(mUrl, entity, mResponse);
	}

	public String getResponse() {
		return mResponse.toString();
	}

	/** Saves the body into file; returns the HTTP status. */
	public int downloadFile(File file) {
		return http().doDownFile(mUrl, file);
	}

	/**
	 * Downloads into path off the main thread. The listener hears 0 at the start and 100 at the
	 * end on the main thread, then finish with the path, or with null on failure.
	 */
	public void downloadFile(final String path, final HttpRequest.DownloadListener listener) {
		new AsyncTask<Void, Integer, String>() {
			@Override
			protected String doInBackground(Void... params) {
				publishProgress(0);
				File file = new File(path);
				int code = downloadFile(file);
				// Only 200 and 201 count as success; any other status deletes the file, so no
				// partial copy is left at path.
				if (code == HttpStatus.SC_OK || code == HttpStatus.SC_CREATED) {
					publishProgress(100);
					return path;
				}
				file.delete();
				return null;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				// Runs on the main thread, so the listener may update views.
				listener.updateStatus(values[0]);
			}

			@Override
			protected void onPostExecute(String result) {
				// Also on the main thread; result is path or null, as returned by doInBackground.
				listener.finish(result);
			}
		}.execute();
	}
}
