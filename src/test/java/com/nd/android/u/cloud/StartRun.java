/*
 * Drives one launch of the app inside a Robolectric sandbox: from the launcher, through the login,
 * to the main frame. The StubServer runs for the whole start and is stopped in finally, even when
 * a step throws. print lists an activity's visible texts through StartDriver. save renders the
 * main frame's decor view into a bitmap and writes it as a PNG.
 */
package com.nd.android.u.cloud;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.nd.android.u.cloud.activity.LoginActivity;
import com.nd.android.u.cloud.activity.MainFrameActivty;
import com.nd.android.u.cloud.activity.PreLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import server.StubServer;

/**
 * The start that StartMain runs (not a test: surefire does not pick it up by name): the launcher,
 * a login with the stand-in server's account, and the main frame; it prints each activity shown
 * with its visible texts and whether the app is online at the message server, and saves a PNG of
 * the last screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

	@Test
	public void start() throws IOException {
		StubServer server = StubServer.start();
		try {
			PreLoginActivity pre = StartDriver.launch();
			print(pre);
			LoginActivity login = StartDriver.openLogin(pre);
			print(login);
			// The account and password come from the start.account and start.password system
			// properties, defaulting to 1001 and 123456, so a run can log in as another user
			// without code changes.
			StartDriver.submit(login, System.getProperty("start.account", "1001"),
					System.getProperty("start.password", "123456"));
			MainFrameActivty main = StartDriver.follow(MainFrameActivty.class);
			print(main);
			System.out.println("message server: " + (StartDriver.online() ? "online" : "not online"));
			// The main frame hosts its tabs through a LocalActivityManager; null here means that
			// no tab activity is current.
			Activity tab = main.getLocalActivityManager().getCurrentActivity();
			System.out.println("tab shown: " + (tab == null ? "none" : tab.getClass().getName()));
			File png = new File(System.getProperty("start.png", "start-screen.png"));
			save(main.getWindow().getDecorView(), png);
			System.out.println("screen saved: " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	private static void print(Activity activity) {
		System.out.println("activity shown: " + activity.getClass().getName());
		for (String text : StartDriver.visibleTexts(activity.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
	}

	private static void save(View view, File file) throws IOException {
		// A view that has not been laid out reports a width or height of zero, which createBitmap
		// rejects, so each side is clamped to at least 1 pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		try {
			// PNG is lossless, so the quality of 100 has no effect. The stream is closed in
			// finally even when compress throws.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
