package com.nd.android.concurrent;

import android.os.AsyncTask;

/**
 * An AsyncTask that loads cached data.
 */
public abstract class NdCacheAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
