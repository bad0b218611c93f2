/*
 * Builds the version history screen with Robolectric and checks its list against the bundled
 * asset. There must be one row, with the version 1.0. Its text must hold a real line break and no
 * literal backslash-n, which shows that the written escape was converted.
 */
package com.nd.android.u.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.android.u.cloud.activity.VersionResumeActivity;
import com.nd.android.u.oap.xy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The version history of the settings: the asset named by XYExtentConfig.MAIN_VERSION_HISTORY,
 * read in pairs of version and text, with a written "\n" turned into a line break.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionResumeTest {

	@Test
	public void historyListsEachVersionWithItsLines() {
		VersionResumeActivity activity = Robolectric.buildActivity(VersionResumeActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.version_listview);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("1.0", ((TextView) row.findViewById(R.id.tvversion_code)).getText().toString());
		String text = ((TextView) row.findViewById(R.id.tvversion_text)).getText().toString();
		assertTrue(text.contains("\n"));
		// Both checks are needed: a real newline alone could come from the file itself, while the
		// absence of the two-character sequence shows that every written escape was replaced.
		assertFalse(text.contains("\\n"));
	}
}
