/*
 * Each screen is built through Robolectric's controller, which runs it up to resumed and visible.
 * The second screen comes from the intent the first one started, and its view tree is walked for
 * button labels.
 */
package com.melbelio.FISHPhone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.Device;

/**
 * The app's start in its host: `mvn -B -q test -Dtest=AppStart`. Starts the device stand-in,
 * opens the launcher activity that the manifest declares, lets the splash pass and prints the
 * screen it reached.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		Device.start();
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		open(launch);
		// Runs the main-looper tasks due in the next three seconds, which is where a delayed start
		// of the next screen would fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Activity screen = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		StringBuilder out = new StringBuilder("\nScreen: " + screen.getClass().getName() + "\nButtons:");
		buttons(screen.getWindow().getDecorView(), out);
		System.out.println(out);
	}

	private static Activity open(Intent intent) throws ClassNotFoundException {
		// The class named by the intent's component is loaded by name, so the launcher activity
		// needs no compile-time reference.
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void buttons(View view, StringBuilder out) {
		// A depth-first walk in child order, so labels print in layout order.
		if (view instanceof Button) {
			out.append(" [").append(((Button) view).getText()).append("]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				buttons(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
