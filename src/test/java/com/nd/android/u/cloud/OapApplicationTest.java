/*
 * Checks that the process-wide set-up has already run once Robolectric has created the
 * application. The application instance must be the one shared through ApplicationVariable, and
 * the product and login type must be fixed. The settings read from the appStrConfig asset must
 * have reached XYExtentConfig, Configuration and ChatConfiguration, together with the addresses
 * built from them. Every expected module must answer on CommonInterfaceManager, while the ERP
 * module must not.
 */
package com.nd.android.u.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.common.ApplicationVariable;
import com.common.ProductTypeDef;
import com.common.commonInterface.BaseCommonStruct;
import com.common.commonInterface.CIConst;
import com.common.commonInterface.CommonInterfaceManager;
import com.nd.android.u.Configuration;
import com.nd.android.u.chat.ChatConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The process set-up of OapApplication.onCreate: settings from the asset appStrConfig, the
 * addresses derived from them, and the module handlers on the common interface.
 */
@RunWith(RobolectricTestRunner.class)
public class OapApplicationTest {

	@Test
	public void setUpReadsTheAssetAndRegistersEveryModule() {
		// The runner creates the application before the test body runs, so onCreate has already
		// stored itself; getInstance must hand back that same object.
		assertSame(RuntimeEnvironment.getApplication(), OapApplication.getInstance());
		assertSame(OapApplication.getInstance(), ApplicationVariable.INSTANCE.applicationContext);
		assertEquals(ProductTypeDef.Product.PRODUCT_91XY, Configuration.PRODUCT);
		assertEquals(1, Configuration.LOGIN_TYPE);

		// from appStrConfig: by field name into XYExtentConfig, by key into Configuration and ChatConfiguration
		assertTrue(XYExtentConfig.MAIN_APP_NAME.length() > 0);
		// The grade range read from the asset must be non-empty, with its lower end strictly below
		// its upper end.
		assertTrue(XYExtentConfig.MAIN_SEARCH_FRIEND_GRADE_FROM < XYExtentConfig.MAIN_SEARCH_FRIEND_GRADE_TO);
		assertTrue(Configuration.OAPSERVICEURL.endsWith("/"));
		// Both derived addresses are OASERVICEURL plus a suffix, so only the exact concatenation
		// passes; a base ending in "/oa" must give "/oa/v2/" and "/oa/".
		assertEquals(Configuration.OASERVICEURL + "/v2/", Configuration.V2_API_SERVICE_URL);
		assertEquals(Configuration.OASERVICEURL + "/", Configuration.OAP_BLACKLIST_SERVER_URL);
		assertTrue(ChatConfiguration.LBS_PORT > 0);

		// each module answers its own calls; a module with no handler answers "not registered"
		for (int module : new int[] { CIConst.CONTACT_MODELID, CIConst.CHAT_MODELID, CIConst.WEIBO_MODELID,
				CIConst.NDCOMMON_MODELID, CIConst.ALBUM_MODELID, CIConst.TASK_MODELID, CIConst.MAIN_MODELID }) {
			// Call 0 with an empty struct only probes dispatch: any answer other than
			// COM_RET_NO_MODEL_REGISTER shows a handler is bound for that module id.
			int ret = CommonInterfaceManager.INSTANCE.CommonInterfaceID(module, 0, new BaseCommonStruct());
			assertTrue("module " + module, ret != CIConst.COM_RET_NO_MODEL_REGISTER);
		}
		// ERP is the control case, because with no handler bound the manager returns the
		// not-registered code itself.
		assertEquals(CIConst.COM_RET_NO_MODEL_REGISTER,
				CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.ERP_MODELID, 0, new BaseCommonStruct()));
	}
}
