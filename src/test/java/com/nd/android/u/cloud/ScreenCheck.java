/*
 * Walks a laid-out view tree and collects one line for each problem a user would meet. The
 * problems are: controls with zero size, controls outside the root's area or clipped by a parent,
 * clickable views whose middle point goes to an unrelated view, text close to the plain colour
 * behind it, and buttons with neither text nor background. faults builds the screen rectangle once
 * and hands it to the recursive visit. Every helper measures views in window coordinates through
 * at, so the tree must have been laid out first.
 */
package com.nd.android.u.cloud;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks at a laid-out screen as a user does: each control or text shown on it (a view that can be
 * clicked, a text with words, a picture) is to have a size, lie inside the screen (or inside a list
 * or a scroll that can bring it in), take the touches at its middle, and a button is to show a word
 * or a picture.
 */
final class ScreenCheck {

	private ScreenCheck() {
	}

	/** The faults of the shown views under root, one line each, naming the view by its id. */
	static List<String> faults(View root) {
		List<String> faults = new ArrayList<String>();
		int[] at = at(root);
		// The screen is the root's own area in window coordinates, not the device display: a root
		// at (0,50) sized 480x800 gives the rectangle (0,50)-(480,850).
		Rect screen = new Rect(at[0], at[1], at[0] + root.getWidth(), at[1] + root.getHeight());
		visit(root, root, screen, faults);
		return faults;
	}

	private static void visit(View root, View v, Rect screen, List<String> faults) {
		// A view that is INVISIBLE or GONE ends the walk of its whole subtree, so nothing inside a
		// hidden panel is reported.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// An adapter view whose adapter reports rows but which has laid out no child and has no
		// width or height is reported as a whole, since its rows never exist to be checked.
		if (v instanceof AdapterView && ((AdapterView<?>) v).getCount() > 0 && ((ViewGroup) v).getChildCount() == 0
				&& (v.getWidth() == 0 || v.getHeight() == 0)) {
			faults.add(name(v) + ": a list with rows is 0 px");
		}
		// At most one placement fault is reported per control, in this order: zero size, outside
		// the screen, clipped by a parent, then the middle-touch check. A control under a
		// scrolling parent skips the two placement checks, since scrolling can bring it in.
		if (isControl(v)) {
			int[] at = at(v);
			Rect place = new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
			if (v.getWidth() == 0 || v.getHeight() == 0) {
				faults.add(name(v) + ": 0 px (" + v.getWidth() + "x" + v.getHeight() + ")");
			} else if (!scrolls(v) && !screen.contains(place)) {
				faults.add(name(v) + ": off the screen at " + place.toShortString());
			} else if (!scrolls(v) && cutBy(v, place) != null) {
				faults.add(name(v) + ": cut off by " + name(cutBy(v, place)) + " at " + place.toShortString());
			} else if (v.isClickable() && screen.contains(place.centerX(), place.centerY())) {
				View target = touched(root, place.centerX(), place.centerY());
				// A hit on the view itself, on something inside it, or on a parent around it (a
				// clickable row around a button) is expected; only a hit on an unrelated view,
				// such as a sibling laid over it, is a fault.
				if (target != null && !isAncestorOrSelf(v, target) && !isAncestorOrSelf(target, v)) {
					faults.add(name(v) + ": a touch at its middle reaches " + name(target));
				}
			}
			Integer back = v instanceof TextView ? background(v) : null;
			// Below a ratio of 1.5 the words count as unreadable. Luminances 0.10 and 0.05 give
			// 0.15/0.10 = 1.5 and are not reported; 0.08 and 0.05 give 0.13/0.10 = 1.3 and are.
			if (back != null && contrast(((TextView) v).getCurrentTextColor(), back) < 1.5) {
				faults.add(name(v) + ": its words are in the colour of its background");
			}
			if (v instanceof Button && ((Button) v).getText().length() == 0 && v.getBackground() == null) {
				faults.add(name(v) + ": a button with no word and no picture");
			}
		}
		if (v instanceof ViewGroup && !(v instanceof AdapterView && v.getWidth() == 0)) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				visit(root, g.getChildAt(i), screen, faults);
			}
		}
	}

	/** The colour drawn behind a view: the first plain colour of it or a parent, or null where none is plain. */
	private static Integer background(View v) {
		for (Object p = v; p instanceof View; p = ((View) p).getParent()) {
			Drawable d = ((View) p).getBackground();
			if (d instanceof ColorDrawable && ((ColorDrawable) d).getAlpha() > 0) {
				return ((ColorDrawable) d).getColor();
			}
			if (d instanceof GradientDrawable && ((GradientDrawable) d).getColor() != null) {
				return ((GradientDrawable) d).getColor().getDefaultColor();
			}
			if (d != null) {
				return null;
			}
		}
		return null;
	}

	/** The contrast ratio of two colours, 1 for the same, 21 for black on white. */
	private static double contrast(int a, int b) {
		// Color.luminance runs from 0 for black to 1 for white. The added 0.05 keeps the ratio
		// finite, giving 1.05/0.05 = 21 for black on white, and the max/min order makes the result
		// the same whichever colour is a.
		double la = Color.luminance(a) + 0.05;
		double lb = Color.luminance(b) + 0.05;
		return Math.max(la, lb) / Math.min(la, lb);
	}

	/** A view that a user sees or touches: clickable, a text with words, or a picture. */
	private static boolean isControl(View v) {
		// A clickable view counts only when it has an id. List views are left out, since their
		// rows are visited on their own.
		if (v.isClickable() && v.getId() != View.NO_ID && !(v instanceof AbsListView)) {
			return true;
		}
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString().trim().length() > 0;
		}
		return v instanceof ImageView && ((ImageView) v).getDrawable() != null && v.getId() != View.NO_ID;
	}

	/** The first parent that does not hold all of the view's place, or null. */
	private static View cutBy(View v, Rect place) {
		for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
			View parent = (View) p;
			int[] at = at(parent);
			if (!new Rect(at[0], at[1], at[0] + parent.getWidth(), at[1] + parent.getHeight()).contains(place)) {
				return parent;
			}
		}
		return null;
	}

	/** Whether a list or a scroll above the view can move it into the screen. */
	private static boolean scrolls(View v) {
		for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
			// Parents are also matched by class name, so a ViewPager, a Gallery or any class whose
			// name holds Scroll or ListView counts even when it extends none of the platform
			// classes tested first.
			if (p instanceof AbsListView || p instanceof ScrollView || p instanceof HorizontalScrollView
					|| p.getClass().getName().contains("ViewPager") || p.getClass().getName().contains("Scroll")
					|| p.getClass().getName().contains("Gallery") || p.getClass().getName().contains("ListView")) {
				return true;
			}
		}
		return false;
	}

	/** The view that takes a touch at a point of the screen, found as ViewGroup hands touches on: top child first. */
	private static View touched(View v, int x, int y) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		int[] at = at(v);
		if (x < at[0] || y < at[1] || x >= at[0] + v.getWidth() || y >= at[1] + v.getHeight()) {
			return null;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			// Children are tried from last to first, because later children are drawn over earlier
			// ones; the first child that returns a view wins.
			for (int i = g.getChildCount() - 1; i >= 0; i--) {
				View hit = touched(g.getChildAt(i), x, y);
				if (hit != null) {
					return hit;
				}
			}
		}
		// When no child takes the touch, the view takes it only if it is clickable or
		// long-clickable. Otherwise null lets the caller try the children below it.
		return v.isClickable() || v.isLongClickable() ? v : null;
	}

	/** Where a view lies in its window. */
	private static int[] at(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		return at;
	}

	private static boolean isAncestorOrSelf(View ancestor, View v) {
		for (Object p = v; p instanceof View; p = ((View) p).getParent()) {
			if (p == ancestor) {
				return true;
			}
		}
		return false;
	}

	static String name(View v) {
		// Builds the simple class name, then the id's entry name, then any TextView's text in
		// quotes, e.g. Button ok "Send". An id with no resource entry throws and is shown in hex
		// instead.
		String id = "";
		if (v.getId() != View.NO_ID) {
			try {
				id = v.getResources().getResourceEntryName(v.getId());
			} catch (RuntimeException e) {
				id = Integer.toHexString(v.getId());
			}
		}
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		return v.getClass().getSimpleName() + (id.isEmpty() ? "" : " " + id) + text;
	}
}
