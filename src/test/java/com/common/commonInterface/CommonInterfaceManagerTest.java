/*
 * Checks that CommonInterfaceManager passes a request to the handler registered for its module,
 * returns the handler's code and shares the data object. It also checks that a module with no
 * handler is reported as unregistered.
 */
package com.common.commonInterface;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonInterfaceManagerTest {

	@After
	public void tearDown() {
		// The manager is one shared instance, so the handler must be removed or it would answer in
		// later tests.
		CommonInterfaceManager.INSTANCE.unregisterModel(CIConst.MAIN_MODELID);
	}

	@Test
	public void requestGoesToTheModuleHandlerAndItsAnswerComesBack() {
		CommonInterfaceManager.INSTANCE.registerModel(CIConst.MAIN_MODELID, new ICommonInterObserver() {
			@Override
			public int onCommonInterModelProc(int requestId, BaseCommonStruct data) {
				data.sPara = "handled " + requestId;
				// Only 91002 is answered as handled; any other request gets the not-defined code.
				return requestId == CIConst.MAIN_ON_GET_RELOGINSID_91002 ? CIConst.COM_RET_OK : CIConst.COM_RET_NO_ID_DIFINE;
			}
		});
		BaseCommonStruct data = new BaseCommonStruct();
		assertEquals(CIConst.COM_RET_OK, CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.MAIN_MODELID,
				CIConst.MAIN_ON_GET_RELOGINSID_91002, data));
		// The caller sees the handler's change to data, so the same object is passed through.
		assertEquals("handled 91002", data.sPara);
		assertEquals(CIConst.COM_RET_NO_ID_DIFINE,
				CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.MAIN_MODELID, CIConst.MAIN_IMS_NO_SID_LOGIN_91003,
						new BaseCommonStruct()));
	}

	@Test
	public void moduleWithoutHandlerAnswersNoModelRegister() {
		// Holds only while no test leaves a handler registered for the ERP module.
		assertEquals(CIConst.COM_RET_NO_MODEL_REGISTER,
				CommonInterfaceManager.INSTANCE.CommonInterfaceID(CIConst.ERP_MODELID, CIConst.ERP_ALLOCATE_TASK_50001,
						new BaseCommonStruct()));
	}
}
