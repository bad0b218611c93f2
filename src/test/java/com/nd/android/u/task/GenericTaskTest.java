/*
 * Runs a GenericTask subclass end to end and checks that its listener hears onPreExecute and then
 * onPostExecute, carrying the message and paraData that the background work set. A second test
 * checks the typed getters of TaskParams.
 */
package com.nd.android.u.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GenericTaskTest {

	@Test
	public void listenerHearsStartThenResultWithTheTaskMessage() throws Exception {
		final List<String> calls = new ArrayList<String>();
		GenericTask task = new GenericTask() {
			@Override
			protected TaskResult _doInBackground(TaskParams... params) {
				// getLong reads the int 1001 put below, so the typed getters convert across the
				// stored type.
				message = "got " + params[0].getLong("uid");
				paraData = params[0].getString("name");
				return TaskResult.OK;
			}
		};
		task.setListener(new TaskAdapter() {
			@Override
			public void onPreExecute(GenericTask t) {
				calls.add("pre");
			}

			@Override
			public void onPostExecute(GenericTask t, TaskResult result) {
				calls.add("post " + result + " " + t.getMessage() + " " + t.paraData);
			}
		});
		TaskParams params = new TaskParams();
		params.put("uid", 1001);
		params.put("name", "n");
		task.execute(params);
		// task.get waits for the background result; onPostExecute reaches the listener only after
		// the main looper is idled.
		assertSame(TaskResult.OK, task.get());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[pre, post OK got 1001 n]", calls.toString());
	}

	@Test
	public void typedParamGettersThrowForMissingValues() {
		TaskParams params = new TaskParams();
		params.put("type", "3");
		// The string "3" is parsed into the int 3.
		assertEquals(3, params.getInt("type"));
		try {
			// A missing key makes getLong throw NumberFormatException rather than return a
			// default.
			params.getLong("pid");
			fail("a missing long must throw");
		} catch (NumberFormatException expected) {
			// callers catch it and keep their default
		}
	}
}
