package com.melbelio.FISHPhone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import standin.Device;

/** Opens the app's screens as the app joins them, and waits for what their threads do. */
final class Screens {
	private static final List<ActivityController<?>> opened = new ArrayList<>();

	private Screens() {
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
		opened.add(controller);
		return controller.setup().get();
	}

	/** Opens the screen that the app started last, which must be of this class. */
	static <T extends Activity> T follow(Class<T> screen) {
		return open(screen, started(screen));
	}

	/** The controller of a screen that open gave, to take it through its life as the system does. */
	static ActivityController<?> controller(Activity screen) {
		for (ActivityController<?> controller : opened) {
			if (controller.get() == screen) {
				return controller;
			}
		}
		throw new AssertionError(screen + " was not opened");
	}

	/** Waits for the app to start a screen, which must be of this class. */
	static Intent started(Class<? extends Activity> screen) {
		Intent[] intent = new Intent[1];
		await("a screen to start", () -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), intent[0].getComponent().getClassName());
		return intent[0];
	}

	/** The device stand-in, started once, at its factory settings. */
	static Device device() throws IOException {
		Device device = Device.start();
		device.firstboot();
		return device;
	}

	/** An empty picture folder, and the video screen not yet shown. */
	static File emptyLibrary() {
		NewVideoActivity.thisviewpage = false;
		PictureScanAct.isPlayBack = 0;
		File folder = new File(PhotoView.imagepath);
		folder.mkdirs();
		for (File file : folder.listFiles()) {
			file.delete();
		}
		return folder;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; the app's timers and tasks run on threads. */
	static void await(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Taps an enabled view, as a user can. */
	static void click(Activity screen, int id) {
		View view = screen.findViewById(id);
		assertTrue(view.getResources().getResourceEntryName(id) + " is enabled", view.isEnabled());
		view.performClick();
		idle();
	}

	static void back(Activity screen) {
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Stops the screens a test opened: their timers, then the screens themselves. */
	static void closeAll() {
		for (ActivityController<?> controller : opened) {
			for (Class<?> c = controller.get().getClass(); c != Activity.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					if (field.getType() == Timer.class) {
						try {
							field.setAccessible(true);
							((Timer) field.get(controller.get())).cancel();
						} catch (IllegalAccessException e) {
							throw new AssertionError(e);
						}
					}
				}
			}
			if (!controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
		opened.clear();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}
}
