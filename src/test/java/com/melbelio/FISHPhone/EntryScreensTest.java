/*
 * Robolectric tests that follow the app's first screens. They check the timed splash, the warning
 * screen's buttons and the storage path it builds, the info screens' way back, the main menu, and
 * how the web page screen walks its history before leaving. Each test opens screens through
 * Screens and checks the intent the app started next, and the @After hook closes everything so no
 * started intent or timer reaches the next test.
 */
package com.melbelio.FISHPhone;

import static com.melbelio.FISHPhone.Screens.back;
import static com.melbelio.FISHPhone.Screens.click;
import static com.melbelio.FISHPhone.Screens.open;
import static com.melbelio.FISHPhone.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EntryScreensTest {
	/**
	 * Page that the web screen loads for viewno "1", the value the warning screen's web button
	 * passes.
	 */
	private static final String MAKER = "http://maker.example/index.php?app=fp";
	/**
	 * Page loaded for viewno "2", the value the main menu's operation button passes.
	 */
	private static final String INSTRUCTIONS = "http://maker.example/apps/fishphone/instructions/fishphone-instructions.html";

	@After
	public void close() {
		// Cancels each opened screen's Timer fields and destroys the screens, then drains started
		// intents, so the next test's started() sees only its own.
		Screens.closeAll();
	}

	@Test
	public void splashOpensTheWarningAfterThreeSeconds() {
		// Taken before open because setup itself may move the looper clock forward.
		long created = SystemClock.uptimeMillis();
		SplashActivity splash = open(SplashActivity.class, new Intent());
		// Idles to one millisecond short of three seconds after creation, wherever setup left the
		// clock; for example, if setup used 10 ms, this idles 2989 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 2999 - SystemClock.uptimeMillis()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// The last millisecond crosses the three-second mark, so the warning screen must start now
		// and not earlier.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		started(fishwarn.class);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void warningButtonsOpenTheirScreens() {
		// Paired by index with screens below, so buttons[i] must lead to screens[i].
		int[] buttons = { R.id.tapping, R.id.agreebtn, R.id.usagebtn, R.id.webbtn };
		Class<?>[] screens = { fishtapp.class, Fishmain.class, fishusage.class, fishwebview.class };
		for (int i = 0; i < buttons.length; i++) {
			// A fresh warning screen for each button, since every click finishes the screen it
			// came from.
			fishwarn warn = open(fishwarn.class, new Intent());
			click(warn, buttons[i]);
			Intent intent = started(screens[i].asSubclass(Activity.class));
			assertTrue(warn.isFinishing());
			if (buttons[i] == R.id.webbtn) {
				// The web button tells the web screen which page to show through the "viewno"
				// extra.
				assertEquals("1", intent.getStringExtra("viewno"));
			}
		}
		// With the default storage root, the built path ends in the user folder "0" followed by
		// DCIM/Camera.
		assertTrue(fishwarn.save_path.endsWith("/0/DCIM/Camera"));
		// a storage root that holds the user's number already
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/storage/emulated/0"));
		open(fishwarn.class, new Intent());
		// Opening again rebuilds the static path, and "0" is not added a second time when the root
		// already ends in it.
		assertEquals("/storage/emulated/0/DCIM/Camera", fishwarn.save_path);
	}

	@Test
	public void infoScreensGoBackToTheWarning() {
		fishtapp tapp = open(fishtapp.class, new Intent());
		click(tapp, R.id.tappbackbtn);
		started(fishwarn.class);
		assertTrue(tapp.isFinishing());
		fishusage usage = open(fishusage.class, new Intent());
		click(usage, R.id.usagebackbtn);
		started(fishwarn.class);
		assertTrue(usage.isFinishing());
	}

	@Test
	public void mainMenuOpensWifiListInstructionsAndSettings() {
		Fishmain main = open(Fishmain.class, new Intent());
		click(main, R.id.btn_main_connect);
		// The wifi list learns that it came from the main menu through viewno "main".
		assertEquals("main", started(getwifilist.class).getStringExtra("viewno"));
		click(main, R.id.btn_main_operation);
		assertEquals("2", started(fishwebview.class).getStringExtra("viewno"));
		click(main, R.id.btn_main_system);
		started(FishSettingview.class);
	}

	/**
	 * Opens the web screen with only "viewno" in its extras, as the warning screen and main menu
	 * pass it.
	 */
	private static fishwebview web(String viewno) {
		Bundle bundle = new Bundle();
		bundle.putString("viewno", viewno);
		return open(fishwebview.class, new Intent().putExtras(bundle));
	}

	@Test
	public void webPageBackStepsThroughHistoryThenLeaves() {
		fishwebview maker = web("1");
		WebView view = (WebView) maker.findViewById(R.id.webview);
		assertEquals(MAKER, shadowOf(view).getLastLoadedUrl());
		// Two history entries give WebView one step back, so the first back can go back in
		// history.
		shadowOf(view).pushEntryToHistory(MAKER);
		shadowOf(view).pushEntryToHistory("http://maker.example/other");
		back(maker);
		// The first back steps back inside the page, and no screen is started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		back(maker);
		// With no history left, back leaves for the warning screen, because this page was opened
		// with viewno "1".
		started(fishwarn.class);
		assertTrue(maker.isFinishing());

		fishwebview instructions = web("2");
		assertEquals(INSTRUCTIONS, shadowOf((WebView) instructions.findViewById(R.id.webview)).getLastLoadedUrl());
		back(instructions);
		// For viewno "2" back returns to the main menu instead, so viewno picks the screen that
		// back returns to.
		started(Fishmain.class);
	}
}
