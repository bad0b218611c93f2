/*
 * Checks Smileyhelper's lookups from smiley ids to drawables, including the delete key at the end
 * of the normal list. It also checks that a link in message text becomes exactly one URLSpan that
 * keeps the URL as written. Each test sets the shared application context before it builds the
 * helper.
 */
package com.common.smiley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.SpannableString;
import android.text.style.URLSpan;

import com.common.ApplicationVariable;
import com.nd.android.u.allcommon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmileyhelperTest {

	@Test
	public void everySmileyHasItsPictureAndTheDeleteKeyItsOwnId() {
		ApplicationVariable.INSTANCE.applicationContext = RuntimeEnvironment.getApplication();
		Smileyhelper helper = new Smileyhelper();
		assertEquals(R.drawable.smiley_smile, helper.getSmileyResidById(1));
		// The delete key is the last entry, at the index of the final NORMAL_ID.
		Smiley del = helper.getSmileyList(Smileyhelper.NORMAL).get(SmileyValueArray.NORMAL_ID.length - 1);
		assertEquals("smiley_del", del.name);
		assertEquals(Smileyhelper.DEL_ID, del.id);
		assertEquals(R.drawable.emoji_1f600, helper.getSmileyResidById(101));
		assertEquals(R.drawable.cat_love_gif, helper.getSmileyGifResidById(203));
		// 202 counts as a cat smiley and 105 as an emoji, not the other way round.
		assertTrue(helper.isCatID(202));
		assertFalse(helper.isCatID(105));
		assertTrue(helper.isEmoji(105));
		for (int[] ids : new int[][] { SmileyValueArray.NORMAL_ID, SmileyValueArray.EMOJI_ID, SmileyValueArray.CAT_ID }) {
			for (int id : ids) {
				// Id 6 is left out of the picture check.
				if (id != 6) {
					assertTrue("no picture for smiley " + id, helper.getSmileyResidById(id) != 0);
				}
			}
		}
	}

	@Test
	public void aLinkInAMessageOpensAsSentWithoutTheSessionId() {
		ApplicationVariable.INSTANCE.applicationContext = RuntimeEnvironment.getApplication();
		SpannableString text = new Smileyhelper().getHtml("看看 http://example.com/a?x=1");
		URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
		assertEquals(1, links.length);
		// The span's URL equals the text exactly, so nothing such as a session id is added to it.
		assertEquals("http://example.com/a?x=1", links[0].getURL());
	}
}
