package com.nd.android.u.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommUtilTest {

	@Test
	public void generateIdCarriesItsCategoryAndTime() {
		long before = System.currentTimeMillis();
		String id = CommUtil.generate(4);
		assertEquals(4, CommUtil.getCategoryFromGenerateId(id));
		assertTrue(CommUtil.getcurrentTimeMillis(id) >= before);
		assertFalse(id.equals(CommUtil.generate(4)));
		assertEquals(-1, CommUtil.getCategoryFromGenerateId("abc"));
		assertFalse(CommUtil.getSecondTween(CommUtil.getcurrentTimeMillis(id), 20));
	}

	@Test
	public void negativeJsonNumbersAreRead() throws Exception {
		JSONObject json = new JSONObject("{\"msgid\":-1,\"code\":\"x1\"}");
		assertEquals(-1, JSONObjecthelper.getInt(json, "msgid"));
		assertEquals(0, JSONObjecthelper.getInt(json, "code"));
	}

	@Test
	public void imageFilesAreMadeForShortNames() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(FileHelper.getDefaultImageFile("ab").getName().startsWith("ab"));
	}
}
