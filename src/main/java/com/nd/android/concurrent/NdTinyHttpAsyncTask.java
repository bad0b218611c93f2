package com.nd.android.concurrent;

import android.os.AsyncTask;

/**
 * An AsyncTask for a short HTTP request.
 */
public abstract class NdTinyHttpAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
