/*
 * Starts AddressSelector with a region code and checks that its list is filled and that the code's
 * full name resolves. It then presses OK and reads the result the activity set.
 */
package com.nd.address.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.nd.rj.common.administrativeregions.lib.AdministrativeRegionsHandle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AddressSelectorTest {

	@Test
	public void theHomeTownListComesFromTheRegionsAssetAndKeepsTheGivenCode() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressSelector.class);
		intent.putExtra("code", "350102");
		AddressSelector activity = Robolectric.buildActivity(AddressSelector.class, intent).setup().get();
		// View ids are found by name through getIdentifier rather than through an R field.
		int id = activity.getResources().getIdentifier("lv_address_selector", "id", activity.getPackageName());
		ListView list = (ListView) activity.findViewById(id);
		assertTrue(list.getAdapter().getCount() >= 3);
		// With true, the full name joins the province, city and district of 350102.
		assertEquals("福建省福州市鼓楼区", AdministrativeRegionsHandle.INSTANCE.getFullName("350102", true));

		activity.findViewById(activity.getResources().getIdentifier("btn_OK", "id", activity.getPackageName()))
				.performClick();
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("350102", result.getStringExtra("newCode"));
		// Because the default passed is true, this passes only if hasChange is present and false,
		// which means the code was kept.
		assertFalse(result.getBooleanExtra("hasChange", true));
	}
}
