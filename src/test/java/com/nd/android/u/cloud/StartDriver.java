/*
 * Test helper that plays a user through the app under Robolectric and does the system work
 * Robolectric only records. Every wait goes through idle(), which drains the main looper and then
 * runServices(), which creates, starts and destroys the services the app asked for. open() resets
 * process-wide singletons on the first activity of each test, detected by a new Application
 * instance; runServices() keys its service maps the same way. The waits (waitForStart, waitFor,
 * waitForToast, online) poll on wall-clock time with 50 ms sleeps, so background threads can
 * finish between passes.
 */
package com.nd.android.u.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.commonInterface.IMSStateManager;
import com.nd.android.concurrent.NdExecutors;
import com.nd.android.u.cloud.activity.LoginActivity;
import com.nd.android.u.cloud.activity.MainFrameActivty;
import com.nd.android.u.cloud.activity.PreLoginActivity;
import com.nd.android.u.cloud.data.SysParam;
import com.nd.android.u.ims.service.ReceiveMessageServiceBase;
import com.nd.android.u.oap.xy.R;
import com.nd.rj.common.login.jobnumber.CaptchaWidget;
import com.nd.rj.common.login.jobnumber.InputWidget;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import de.greenrobot.event.EventBus;

/**
 * Drives the app's start under Robolectric the way a user does: launch PreLoginActivity, press
 * login, type the account into LoginActivity, and follow the activities the app starts.
 */
final class StartDriver {
	/**
	 * Wall-clock limit for each wait below, in milliseconds (one minute).
	 */
	private static final long TIMEOUT_MS = 60000;
	/** More tasks in a row than any screen of the app posts before its main thread rests. */
	private static final int MAX_TASKS = 20000;

	/** The services the app has started and not stopped: the binding that holds each, and its last start id. */
	private static final Map<ComponentName, ServiceConnection> started = new HashMap<ComponentName, ServiceConnection>();
	/**
	 * Count of starts per started service, compared with the id of a stopSelf to decide whether
	 * the last start has been stopped.
	 */
	private static final Map<ComponentName, Integer> startIds = new HashMap<ComponentName, Integer>();
	/**
	 * Application whose services the two maps describe; a different one means a new test, and the
	 * maps are cleared.
	 */
	private static Application startedIn;
	/** The application of the test that last opened an activity here. */
	private static Application openedIn;

	static {
		// a binding creates the real service and hands on its binder (Robolectric's own switch)
		System.setProperty("robolectric.bindRealServices", "true");
	}

	/**
	 * Static helpers only; never instantiated.
	 */
	private StartDriver() {
	}

	/**
	 * Launches the launcher activity, as the system does for a start, on a device whose external
	 * storage is mounted as a phone's is (the host starts with it removed).
	 */
	static PreLoginActivity launch() {
		// Set before the activity is built so that the launcher's onCreate already sees mounted
		// storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// open() resets the process-wide state first, then runs the activity through create, start
		// and resume.
		PreLoginActivity pre = open(Robolectric.buildActivity(PreLoginActivity.class));
		idle();
		return pre;
	}

	/** Presses login on PreLoginActivity and opens the LoginActivity that it starts. */
	static LoginActivity openLogin(PreLoginActivity pre) {
		// The click only asks for LoginActivity; Robolectric records the intent and the activity
		// is built here from that same intent.
		pre.findViewById(R.id.bt_login).performClick();
		Intent intent = nextStarted(LoginActivity.class);
		LoginActivity login = open(Robolectric.buildActivity(LoginActivity.class, intent));
		idle();
		return login;
	}

	/** Types account and password and presses the login button. */
	static void submit(LoginActivity login, String account, String password) {
		((InputWidget) login.findViewById(R.id.account_input)).setText(account);
		((InputWidget) login.findViewById(R.id.password_input)).setText(password);
		// Returns right after the click; callers wait for the answer (follow, waitFor or
		// waitForToast).
		login.findViewById(R.id.btn_login).performClick();
	}

	/** Waits until the app starts an activity of the given class and opens it. */
	/** From the start: the launcher, its login screen with the account and password, and the main frame that opens. */
	static MainFrameActivty logIn(String account, String password) {
		// Chain order matters: each step needs the activity the one before it opened.
		submit(openLogin(launch()), account, password);
		return follow(MainFrameActivty.class);
	}

	/**
	 * Takes the recorded start intent so the activity sees the extras the app put on it; fails
	 * with AssertionError if none comes within TIMEOUT_MS.
	 */
	static <T extends Activity> T follow(Class<T> cls) {
		Intent intent = nextStarted(cls);
		T activity = open(Robolectric.buildActivity(cls, intent));
		idle();
		return activity;
	}

	/**
	 * Opens an activity. The first one of a test starts the process-wide state of the app afresh, as
	 * a new process would: the LocalBroadcastManager (so that receivers of the activities of earlier
	 * tests do not answer), the records of when data was fetched and of a unit sync under way, and
	 * the event bus's delivery to the main thread, which waits for a message that an earlier test's
	 * looper dropped (its subscribers stay: process-wide caches of the app are among them).
	 */
	private static <T extends Activity> T open(ActivityController<T> controller) {
		// A new Application marks a new test; the reset below runs once per test, before its first
		// activity exists.
		if (RuntimeEnvironment.getApplication() != openedIn) {
			openedIn = RuntimeEnvironment.getApplication();
			try {
				// Nulling the cached singletons makes the next getInstance build fresh ones bound
				// to this test's Application.
				for (Field instance : new Field[] {LocalBroadcastManager.class.getDeclaredField("mInstance"),
						DataUpdateManager.class.getDeclaredField("mInstance")}) {
					instance.setAccessible(true);
					instance.set(null, null);
				}
				// EventBus's main-thread poster keeps pending events in a queue field and a flag
				// saying a handler message is on its way.
				Object poster = field(EventBus.getDefault(), "mainThreadPoster");
				Object queue = field(poster, "queue");
				java.lang.reflect.Method poll = queue.getClass().getDeclaredMethod("poll");
				poll.setAccessible(true);
				// Drains the queue; events queued by an earlier test are dropped rather than
				// delivered to this one's subscribers.
				while (poll.invoke(queue) != null) {
					// an undelivered event of an earlier test
				}
				// With the flag cleared, the next main-thread post sends a fresh handler message
				// instead of waiting for the one the earlier looper lost.
				Field active = poster.getClass().getDeclaredField("handlerActive");
				active.setAccessible(true);
				active.set(poster, false);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
			// Clears the record of a unit-contact fetch so this test's login fetches again.
			SysParam.getInstance().setObtainUnitContact(0);
		}
		// setup() drives create, start, postCreate, resume and visible, so the returned activity
		// is on screen.
		return controller.setup().get();
	}

	/** Runs the main looper and waits (background tasks included) for an activity of cls to be started. */
	static Intent nextStarted(Class<?> cls) {
		// Null only when TIMEOUT_MS passes; the latest toast is put in the message since it is
		// usually the app's error text.
		Intent intent = waitForStart(cls, TIMEOUT_MS);
		if (intent == null) {
			throw new AssertionError("the app started no " + cls.getSimpleName() + "; last toast: "
					+ ShadowToast.getTextOfLatestToast());
		}
		return intent;
	}

	/** Whether the app starts an activity of cls within the given time. */
	static boolean startsWithin(Class<?> cls, long ms) {
		// Unlike nextStarted, a miss is not a failure, so a test can assert that something is not
		// opened.
		return waitForStart(cls, ms) != null;
	}

	/**
	 * Each pass drains the whole record of started activities: intents for other classes are
	 * consumed and lost, so a later wait for one of them will not find it.
	 */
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
				// The sleep lets background threads (AsyncTask and the app's pools) reach their
				// next post to the main thread.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		return null;
	}

	/** Runs the main looper until the toasts number n or the captcha shows. */
	static void waitFor(int toasts, CaptchaWidget captcha) {
		// Stops as soon as either condition holds, e.g. toasts=1 returns on the first toast or on
		// the captcha appearing, whichever comes first.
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
		// Any toast counts, including one shown before the call, since the count is of toasts
		// shown in this test.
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

	/**
	 * Runs the main looper until no task is due, then the services the app has started. A main
	 * thread that never rests (each task posting the next, as a layout pass that asks for another
	 * does) fails the test instead of holding it.
	 */
	static void idle() {
		// Runs tasks one at a time so the count can be checked; a plain idle() on the shadow would
		// loop without limit.
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int i = 0; !looper.isIdle(); i++) {
			// Reaching MAX_TASKS (20000) without the looper going idle fails the test instead of
			// hanging.
			if (i == MAX_TASKS) {
				throw new AssertionError("the main thread never rests: " + MAX_TASKS + " tasks in a row");
			}
			looper.runOneTask();
		}
		// Services last, so starts requested by the tasks just run are handled in this same call.
		runServices();
	}

	/**
	 * Waits until the screens' loads and the login's background tasks have ended within the test, so that none ends
	 * in the next test's start (one that commits its preferences to a store that is gone waits for ever).
	 */
	static void awaitLoads() {
		// AsyncTask's shared pool is idle when no worker is active.
		AccountJobsTest.waitUntil("the screens' loads",
				() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		ThreadPoolExecutor pool = (ThreadPoolExecutor) NdExecutors.getBackgroundThreadPool();
		// getTaskCount counts every task ever submitted, so equality with the completed count
		// means nothing queued or running is left.
		AccountJobsTest.waitUntil("the background tasks", () -> pool.getCompletedTaskCount() == pool.getTaskCount());
	}

	/** The app's message client outlives a test: it logs out, and the next start logs in again. */
	static void logOutMessageClient() {
		// The client is a static field; it is null until a login has opened it.
		if (ReceiveMessageServiceBase.messageSendClient != null) {
			ReceiveMessageServiceBase.messageSendClient.closeResourceByLogout();
		}
		// Forces the offline state so the next test's start sees a logged-out client and logs in
		// again.
		IMSStateManager.getInstance().setConnectState(IMSStateManager.CONNECT_STATE_OFFLINE);
	}

	/** Runs the main looper until the app is online at the message server; whether it came online in time. */
	static boolean online() {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		// Returns early once online; the final check below gives the result either way, so a
		// timeout is reported rather than thrown.
		while (!IMSStateManager.getInstance().isOnline() && System.currentTimeMillis() < end) {
			idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		return IMSStateManager.getInstance().isOnline();
	}

	/**
	 * Does the system's part for the services that the app starts, which Robolectric only records:
	 * the first start creates the service, each start reaches onStartCommand, and stopService or a
	 * stopSelf of the last start destroys it once nothing is bound to it. A started service is held
	 * by a binding of its own, so that the app's bindings reach the same instance.
	 */
	private static void runServices() {
		// Robolectric gives each test a new Application, so the maps from the last one refer to
		// services of a process that is gone.
		Application app = RuntimeEnvironment.getApplication();
		if (app != startedIn) {
			started.clear();
			startIds.clear();
			startedIn = app;
		}
		ShadowApplication host = shadowOf(app);
		Intent intent;
		// Stops are handled before the new starts recorded in this pass.
		while ((intent = host.getNextStoppedService()) != null) {
			stop(app, intent.getComponent());
		}
		while ((intent = host.getNextStartedService()) != null) {
			ComponentName component = intent.getComponent();
			// Robolectric records bindings as starts too: the holds' and the app's own
			if (component == null || "hold".equals(intent.getIdentifier()) || isBinding(component, intent)) {
				continue;
			}
			// The first start binds the service under a private connection, and BIND_AUTO_CREATE
			// with real-service binding creates the instance; idling delivers that creation before
			// onStartCommand is called.
			if (!started.containsKey(component)) {
				ServiceConnection hold = new ServiceConnection() {
					public void onServiceConnected(ComponentName name, IBinder service) {
					}

					public void onServiceDisconnected(ComponentName name) {
					}
				};
				started.put(component, hold);
				app.bindService(new Intent().setComponent(component).setIdentifier("hold"), hold, Context.BIND_AUTO_CREATE);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// Start ids count from 1: a first start gets 1, a second 2, and so on until the
			// service is stopped.
			int id = startIds.containsKey(component) ? startIds.get(component) + 1 : 1;
			startIds.put(component, id);
			((Service) field(record(component), "service")).onStartCommand(intent, 0, id);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Iterates over a copy because stop() removes from started.
		for (ComponentName component : new ArrayList<ComponentName>(started.keySet())) {
			Object record = record(component);
			ShadowService service = record == null ? null : Shadow.<ShadowService>extract(field(record, "service"));
			if (service != null && service.isStoppedBySelf()
					&& (service.getStopSelfId() == 0 || service.getStopSelfId() == startIds.get(component))) {
				stop(app, component);
			}
		}
	}

	private static void stop(Application app, ComponentName component) {
		// Removing the hold unbinds the service; Robolectric destroys it if the app holds no other
		// binding. A component never started is a no-op.
		ServiceConnection hold = started.remove(component);
		startIds.remove(component);
		if (hold != null) {
			app.unbindService(hold);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Whether the app has bound the component with this intent. */
	private static boolean isBinding(ComponentName component, Intent intent) {
		Object record = record(component);
		// Robolectric keys the binders of a bound service by Intent.FilterComparison, so an intent
		// equal in action, data, type, class, categories and identifier counts as the same
		// binding.
		return record != null && ((Map<?, ?>) field(record, "binders")).containsKey(new Intent.FilterComparison(intent));
	}

	/** Robolectric's record of the real service bound under the component, or null. */
	private static Object record(ComponentName component) {
		// The real bound services live in a private field of ShadowInstrumentation, reached by
		// reflection on the shadow of the current instrumentation.
		Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
		Object bound = field(instrumentation, ShadowInstrumentation.class, "realBoundServices");
		return ((Map<?, ?>) field(bound, "records")).get(component);
	}

	/**
	 * Looks only at fields declared by the owner's own runtime class; a field of a superclass
	 * needs the three-argument form, as record() uses.
	 */
	private static Object field(Object owner, String name) {
		return field(owner, owner.getClass(), name);
	}

	/**
	 * A missing or unreadable field fails the test with AssertionError rather than returning null.
	 */
	private static Object field(Object owner, Class<?> cls, String name) {
		try {
			Field f = cls.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Presses the tab at the bottom of the main frame and returns the activity its group shows. */
	static Activity showTab(MainFrameActivty main, int layoutId) {
		// The click swaps the tab in the frame's ActivityGroup; idling lets the tab activity run
		// its launch before it is read.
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

	/**
	 * A view that is not VISIBLE (INVISIBLE or GONE) is skipped along with all its children.
	 */
	private static void collect(View v, List<String> texts) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			// Texts are trimmed and blank ones dropped, so padding and empty labels do not appear
			// in the list.
			if (t != null && t.toString().trim().length() > 0) {
				texts.add(t.toString().trim());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			// Depth-first, children in index order, which gives the layout order the list
			// promises.
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), texts);
			}
		}
	}
}
