/*
 * Walks the app from its launcher through login into the main frame while a stub server runs, and
 * checks every window on the way with ScreenCheck.faults. For each of the five tabs, it gathers
 * the visible controls and the first list rows, then touches each one. A touch that starts an
 * activity or shows a new dialog gets that window checked and then closed. Every fault is
 * collected with the path of screens that led to it, and the test asserts at the end that none
 * were found.
 */
package com.nd.android.u.cloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.nd.android.u.cloud.activity.LoginActivity;
import com.nd.android.u.cloud.activity.MainFrameActivty;
import com.nd.android.u.cloud.activity.PreLoginActivity;
import com.nd.android.u.oap.xy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import server.StubServer;

/**
 * On a phone of 360 by 740 dp, from the start: the launcher, the login, the main frame's five tabs and the
 * screens and dialogs that a touch on a tab's controls opens each show their controls and texts with a size,
 * inside the screen, and reached by a touch at their middle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class, qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenWalkTest {
	private final List<String> faults = new ArrayList<String>();
	/**
	 * Activity class names already opened by a touch; Set.add returns false on a repeat, so each
	 * screen is built and checked only once, whichever tab reaches it first.
	 */
	private final Set<String> opened = new HashSet<String>();

	@Test
	public void theScreensWithinThreeTouchesOfTheStartShowEachControlWhereATouchReachesIt() throws Exception {
		StubServer server = StubServer.start();
		try {
			PreLoginActivity pre = StartDriver.launch();
			check("launcher", pre.getWindow().getDecorView());
			LoginActivity login = StartDriver.openLogin(pre);
			check("login", login.getWindow().getDecorView());
			StartDriver.submit(login, "1001", "123456");
			MainFrameActivty main = StartDriver.follow(MainFrameActivty.class);
			for (int tab : new int[] {R.id.main_foot_layout_chat, R.id.main_foot_layout_contacts,
					R.id.main_foot_layout_friendcircle, R.id.main_foot_layout_wall, R.id.main_foot_layout_set}) {
				Activity shown = StartDriver.showTab(main, tab);
				String name = shown.getClass().getSimpleName();
				// The main frame's whole window is checked under the tab's name, while the
				// controls come from the tab activity's own decor view.
				check(name, main.getWindow().getDecorView());
				for (View control : controls(shown.getWindow().getDecorView(), new ArrayList<View>())) {
					touch(name, control);
				}
			}
			StartDriver.awaitLoads();
		} finally {
			server.stop();
		}
		assertEquals("", String.join("\n", faults));
	}

	/** Touches a control and checks the screen or dialog that it opens, once each. */
	private void touch(String from, View control) {
		if (!control.isShown() || control.getId() == R.id.logoff_layout) {
			return;
		}
		// Without this, getNextStartedActivity could return an activity started by an earlier
		// touch.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		Dialog before = ShadowDialog.getLatestDialog();
		// performClick on a row view would not reach the list's item listener, so rows go through
		// performItemClick with their position and id.
		if (control.getParent() instanceof AbsListView) {
			AbsListView list = (AbsListView) control.getParent();
			int row = list.getPositionForView(control);
			list.performItemClick(control, row, list.getItemIdAtPosition(row));
		} else {
			control.performClick();
		}
		StartDriver.idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// When a touch both starts an activity and shows a dialog, only the activity is checked.
		if (intent != null && intent.getComponent() != null && opened.add(intent.getComponent().getClassName())) {
			try {
				Activity screen = Robolectric.buildActivity(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
				StartDriver.idle();
				check(from + " > " + screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
				screen.finish();
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		} else if (dialog != null && dialog != before && dialog.isShowing()) {
			check(from + " > a dialog", dialog.getWindow().getDecorView());
			dialog.dismiss();
		}
		// Lets the finish or dismiss settle before the next control is touched.
		StartDriver.idle();
	}

	/** The clickable views with an id under a view, and the first rows of its lists. */
	private static List<View> controls(View v, List<View> out) {
		// A view that is invisible or gone prunes its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		// Because && binds tighter than ||, any direct child of a list is added whether or not it
		// is clickable or has an id, and a list itself is never added.
		if (v.isClickable() && v.getId() != View.NO_ID && !(v instanceof AbsListView)
				|| v.getParent() instanceof AbsListView) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			// Inside a list, only children 0 to 2 are visited, so a list with ten rows yields
			// three; other groups visit every child.
			for (int i = 0; i < ((ViewGroup) v).getChildCount() && (!(v instanceof AbsListView) || i < 3); i++) {
				controls(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	/**
	 * Each fault is prefixed with the path that led to it, such as "tab > a dialog: ".
	 */
	private void check(String screen, View root) {
		for (String fault : ScreenCheck.faults(root)) {
			faults.add(screen + ": " + fault);
		}
	}
}
