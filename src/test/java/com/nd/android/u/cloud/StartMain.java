/*
 * Runs StartRun through JUnitCore as a plain program, prints the stack trace of each failure, and
 * exits with status 0 only when every test passed, otherwise 1.
 */
package com.nd.android.u.cloud;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The README's start command: starts the app under Robolectric with the stand-in servers of
 * stubs/ (StartRun), prints what it shows and saves a PNG of the screen.
 */
public class StartMain {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(StartRun.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
