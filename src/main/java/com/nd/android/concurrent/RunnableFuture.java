package com.nd.android.concurrent;

import java.util.concurrent.Future;

/**
 * A Future that the caller can run directly to produce its own result.
 */
public interface RunnableFuture<V> extends Future<V> {

	/**
     * Sets this Future to the result of its computation
     * unless it has been cancelled.
     */
    void run();
}
