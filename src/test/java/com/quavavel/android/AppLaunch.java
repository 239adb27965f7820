package com.quavavel.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quavavel.android.phone.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: runs the stand-in vessel server, points the app at it, launches StartActivity as the
 * launcher does and follows the screens it opens. Run with mvn -q test -Dtest=AppLaunch.
 */
public class AppLaunch extends ServerTestBase {
	@Test
	public void launch() throws Exception {
		System.out.println("vessel server at " + server.baseUrl());
		Activity launcher = Robolectric.buildActivity(StartActivity.class).setup().get();
		// StartActivity hands over to Main after an automatic login, or to LoginActivity.
		waitUntil(launcher::isFinishing);
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		// The screen is built from the intent's class name, so the test follows either choice
		// without naming it.
		Activity activity = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		System.out.println("screen reached: " + activity.getClass().getSimpleName());
	}
}
