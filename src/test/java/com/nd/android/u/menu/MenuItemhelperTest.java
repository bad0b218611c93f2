/*
 * Loads menu definitions from raw resources through MenuItemhelper and checks item count, order
 * and icons. The friend-list menu has four items, with known titles at positions 0 and 2 and an
 * icon on the first. The fourth identity-select item has icon id 0, meaning it has none.
 */
package com.nd.android.u.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nd.android.u.allcommon.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MenuItemhelperTest {

	@Test
	public void rawMenuItemsComeInTheOrderTheClickHandlersRead() {
		List<MenuItem> items = MenuItemhelper.getInstance().getMenuItemList(RuntimeEnvironment.getApplication(),
				R.raw.main_friendlist_menu);
		assertEquals(4, items.size());
		assertEquals("查找用户", items.get(0).getTitle());
		assertEquals("刷新好友", items.get(2).getTitle());
		assertTrue(items.get(0).getIconResId() != 0);
		assertEquals(0, MenuItemhelper.getInstance().getMenuItemList(RuntimeEnvironment.getApplication(),
				R.raw.identityselect_menu).get(3).getIconResId());
	}
}
