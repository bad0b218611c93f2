package com.nd.android.u.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nd.android.u.cloud.activity.LoginActivity;
import com.nd.android.u.cloud.activity.MainFrameActivty;
import com.nd.android.u.cloud.activity.PreLoginActivity;
import com.nd.android.u.oap.xy.R;
import com.nd.rj.common.login.jobnumber.CaptchaWidget;
import com.nd.rj.common.login.jobnumber.InputWidget;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the app's start under Robolectric the way a user does: launch PreLoginActivity, press
 * login, type the account into LoginActivity, and follow the activities the app starts.
 */
final class StartDriver {
	private static final long TIMEOUT_MS = 60000;

	private StartDriver() {
	}

	/** Launches the launcher activity, as the system does for a start. */
	static PreLoginActivity launch() {
		PreLoginActivity pre = Robolectric.buildActivity(PreLoginActivity.class).setup().get();
		idle();
		return pre;
	}

	/** Presses login on PreLoginActivity and opens the LoginActivity that it starts. */
	static LoginActivity openLogin(PreLoginActivity pre) {
		pre.findViewById(R.id.bt_login).performClick();
		Intent intent = nextStarted(LoginActivity.class);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		idle();
		return login;
	}

	/** Types account and password and presses the login button. */
	static void submit(LoginActivity login, String account, String password) {
		((InputWidget) login.findViewById(R.id.account_input)).setText(account);
		((InputWidget) login.findViewById(R.id.password_input)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
	}

	/** Waits until the app starts an activity of the given class and opens it. */
	static <T extends Activity> T follow(Class<T> cls) {
		Intent intent = nextStarted(cls);
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	/** Runs the main looper and waits (background tasks included) for an activity of cls to be started. */
	static Intent nextStarted(Class<?> cls) {
		Intent intent = waitForStart(cls, TIMEOUT_MS);
		if (intent == null) {
			throw new AssertionError("the app started no " + cls.getSimpleName() + "; last toast: "
					+ ShadowToast.getTextOfLatestToast());
		}
		return intent;
	}

	/** Whether the app starts an activity of cls within the given time. */
	static boolean startsWithin(Class<?> cls, long ms) {
		return waitForStart(cls, ms) != null;
	}

	private static Intent waitForStart(Class<?> cls, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			idle();
			Intent intent;
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
					return intent;
				}
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		return null;
	}

	/** Runs the main looper until the toasts number n or the captcha shows. */
	static void waitFor(int toasts, CaptchaWidget captcha) {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (ShadowToast.shownToastCount() < toasts && !captcha.isShow()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the login gave no answer");
			}
			idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the main looper until a toast has been shown. */
	static String waitForToast() {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (ShadowToast.shownToastCount() == 0) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no toast shown");
			}
			idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		return ShadowToast.getTextOfLatestToast();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses the tab at the bottom of the main frame and returns the activity its group shows. */
	static Activity showTab(MainFrameActivty main, int layoutId) {
		main.findViewById(layoutId).performClick();
		idle();
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** The texts of the visible TextViews under a view, in layout order. */
	static List<String> visibleTexts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View v, List<String> texts) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) {
				texts.add(t.toString().trim());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), texts);
			}
		}
	}
}
