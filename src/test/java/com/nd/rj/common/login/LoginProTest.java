package com.nd.rj.common.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.common.ApplicationVariable;
import com.nd.rj.common.login.atomoperation.OperUserInfo;
import com.nd.rj.common.login.dbreposit.CfgDBHelper;
import com.nd.rj.common.login.entity.JobNumberUserInfo;
import com.nd.rj.common.login.entity.UserInfo;
import com.nd.rj.common.login.entity.WorkerUserInfoTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginProTest {
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		ApplicationVariable.INSTANCE.applicationContext = context;
	}

	@After
	public void tearDown() {
		CfgDBHelper.getInstance().close();
	}

	@Test
	public void theLastSavedUserOfEitherKindIsTheLastUser() {
		assertNull(LoginPro.getLastUserInfo(context));
		JobNumberUserInfo worker = new JobNumberUserInfo();
		worker.setOap_uid(1001);
		worker.setUser_name("s1001");
		LoginPro.saveUserInfo(worker);
		assertEquals("s1001", ((JobNumberUserInfo) LoginPro.getLastUserInfo(context)).getUser_name());

		UserInfo account = new UserInfo();
		account.setUapUid(77);
		account.setUserName("uap77");
		assertEquals(0, OperUserInfo.getInstance().SetUserInfo(account));
		assertEquals("uap77", ((UserInfo) LoginPro.getLastUserInfo(context)).getUserName());
		assertEquals(2, LoginPro.getAllUserList(context).size());
		assertTrue(LoginPro.getAllUserList(context).get(0) instanceof UserInfo);

		LoginPro.saveUserInfo(worker);
		assertTrue(LoginPro.getLastUserInfo(context) instanceof JobNumberUserInfo);
	}

	@Test
	public void aSavedWorkerWhoseUnitChangedKeepsTheNewLogin() {
		JobNumberUserInfo worker = new JobNumberUserInfo();
		worker.setOap_uid(1001);
		worker.setUnit_id(1001);
		worker.setTicket("old");
		LoginPro.saveUserInfo(worker);
		worker.setUnit_id(1002);
		worker.setTicket("new");
		LoginPro.saveUserInfo(worker);
		assertEquals("new", WorkerUserInfoTable.GetUserInfo(1001).getTicket());
	}
}
