/*
 * Robolectric tests of the video screen. They cover live view with the battery icon, LED control,
 * snapshots and recording against a Device reset to factory settings, then playback of a saved
 * recording. A recording file is an 8-byte mark followed by one 4-byte frame at 25 frames a
 * second, which is how lengths are worked out from file sizes. Screens are opened through Screens,
 * and waits use await because the app's polls and requests run on threads and timers.
 */
package com.melbelio.FISHPhone;

import static com.melbelio.FISHPhone.Screens.await;
import static com.melbelio.FISHPhone.Screens.click;
import static com.melbelio.FISHPhone.Screens.open;
import static com.melbelio.FISHPhone.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import com.solrorel.media.widget.VideoView;

import standin.Device;

/** The video screen: live view against the device and video stand-ins, then playback. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	/**
	 * Message the screen's handler takes to poll the battery; sending it ourselves skips waiting
	 * for the regular poll.
	 */
	private static final int SEND_GETBATY = 769;
	private Device device;

	@Before
	public void setUp() throws Exception {
		device = Screens.device();
		Screens.emptyLibrary();
	}

	@After
	public void close() {
		Screens.closeAll();
	}

	/**
	 * Live view is ready once the loading spinner is gone and the snapshot button is enabled.
	 */
	private static NewVideoActivity live() {
		NewVideoActivity screen = open(NewVideoActivity.class, new Intent());
		await("the video to start", () -> screen.findViewById(R.id.pbLoading).getVisibility() == View.GONE
				&& screen.findViewById(R.id.btn_ctl_picture).isEnabled());
		return screen;
	}

	private static File saved(String extension) {
		// Returns the file only when exactly one has the extension and it holds more than the
		// 8-byte mark, otherwise null.
		File[] files = new File(PhotoView.imagepath).listFiles((dir, name) -> name.endsWith(extension));
		return files.length == 1 && files[0].length() > 8 ? files[0] : null;
	}

	private static int icon(ImageView view) {
		// 0 stands for no drawable, so the check works before the first poll sets an icon.
		return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void liveViewSnapshotRecordingAndPlayback() throws Exception {
		NewVideoActivity screen = live();
		ImageView battery = (ImageView) screen.findViewById(R.id.battery_imaged);
		// The device's factory battery level maps to the beaty2 icon.
		await("the battery poll", () -> icon(battery) == R.drawable.beaty2);

		click(screen, R.id.btn_ctl_ledo);
		// Each LED step is checked on the device, since commands are sent off the main thread.
		await("the LED to turn on", () -> device.ledLevel == 1);
		click(screen, R.id.BtnLedPlus);
		click(screen, R.id.BtnLedPlus);
		await("the LED to brighten", () -> device.ledLevel == 2);
		click(screen, R.id.BtnLedMinu);
		await("the LED to dim", () -> device.ledLevel == 1);
		click(screen, R.id.btn_ctl_ledo);
		await("the LED to turn off", () -> device.ledLevel == 0);

		click(screen, R.id.btn_ctl_picture);
		await("the snapshot", () -> saved(".jpg") != null);
		// The toast text is checked exactly.
		assertEquals("Picture Saved!", ShadowToast.getTextOfLatestToast());

		click(screen, R.id.btn_ctl_recv);
		// About three seconds of real time, since frames are written by the app's threads.
		Thread.sleep(3000);
		click(screen, R.id.btn_ctl_recv);
		File recording = saved(".avi");
		// Frames = (bytes − 8) / 4, seconds = frames / 25 rounded up; for example 308 bytes give
		// 75 frames, which is 3 s.
		int seconds = (int) Math.ceil((recording.length() - 8) / 4 / 25.0);
		assertTrue("recorded " + seconds + " s", seconds >= 2);

		click(screen, R.id.btn_ctl_videolibrary);
		started(PictureScanAct.class);

		// Playback mode comes from these two statics, the same ones a tap in the library sets.
		PictureScanAct.isPlayBack = 1;
		NewVideoActivity.playRecFile = recording.getPath();
		NewVideoActivity playback = open(NewVideoActivity.class, new Intent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The stop time shows the whole recording length.
		assertEquals(playback.formatTimer(seconds), ((TextView) playback.findViewById(R.id.pbStopTime)).getText().toString());
		assertEquals("00:00:01", ((TextView) playback.findViewById(R.id.pbCurrentTime)).getText().toString());
		// Pausing and resuming keeps the playback position.
		Screens.controller(playback).pause().resume();
		android.widget.SeekBar progress = (android.widget.SeekBar) playback.findViewById(R.id.seekBarProgress);
		// The bar uses a scale of 10000, so after one second it stands at 10000/seconds; for
		// example 3333 for three seconds.
		assertEquals(10000 / seconds, progress.getProgress());
		assertFalse(playback.isFinishing());
		// seek to the end: the next second ends the playback
		float end = progress.getWidth() - 1, y = progress.getHeight() / 2f;
		progress.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, end, y, 0));
		progress.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, end, y, 0));
		assertEquals(playback.formatTimer(seconds), ((TextView) playback.findViewById(R.id.pbCurrentTime)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The next tick passes the end, finishes the screen and sets the playback flag back to 0.
		assertTrue(playback.isFinishing());
		assertEquals(0, PictureScanAct.isPlayBack);
	}

	@Test
	public void playbackPositionsReachAViewWithoutACallback() throws Exception {
		// A recording of all-zero frames played in a bare VideoView with no callback; the test
		// passes if one second of playback throws nothing.
		File recording = new File(PhotoView.imagepath, "clip.avi");
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(recording))) {
			out.writeBytes("VSHOWREC");
			out.write(new byte[4 * 50]);
		}
		VideoView view = new VideoView(RuntimeEnvironment.getApplication());
		view.setVideoURL(recording.getPath());
		view.startPlayback();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		view.stopPlayback();
	}

	@Test
	public void batteryIconFollowsTheLevel() {
		NewVideoActivity screen = live();
		ImageView battery = (ImageView) screen.findViewById(R.id.battery_imaged);
		// Boundaries checked: 116 gives beaty, 117 to 127 give beaty1, 128 to 132 give beaty2, and
		// 133 gives beaty3.
		int[] levels = { 116, 117, 127, 128, 132, 133 };
		int[] icons = { R.drawable.beaty, R.drawable.beaty1, R.drawable.beaty1, R.drawable.beaty2, R.drawable.beaty2, R.drawable.beaty3 };
		for (int i = 0; i < levels.length; i++) {
			device.battery = levels[i];
			int expected = icons[i];
			await("the battery icon for " + levels[i], () -> {
				// Sent on every poll so the icon follows the new level without waiting for the
				// timer.
				screen.mHandler.sendEmptyMessage(SEND_GETBATY);
				return icon(battery) == expected;
			});
		}
	}

	@Test
	public void ledLevelStaysWithinZeroToFive() {
		NewVideoActivity screen = live();
		SeekBar level = (SeekBar) screen.findViewById(R.id.seekbad);
		click(screen, R.id.BtnLedPlus);
		// Plus does nothing while the LED is off.
		assertEquals(0, level.getProgress());
		click(screen, R.id.btn_ctl_ledo);
		// dragging along the upright bar: its top is the brightest
		float x = level.getWidth() / 2f;
		// Dragged from the bottom to 40% of the height, so 60% of the way up a 0 to 5 range: 0.6 ×
		// 5 = 3.
		level.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, level.getHeight() - 1, 0));
		level.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, level.getHeight() * 0.4f, 0));
		level.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, level.getHeight() * 0.4f, 0));
		assertEquals(3, level.getProgress());
		await("the LED to follow the bar", () -> device.ledLevel == 3);
		// Seven presses from 3 would pass 5, so the level stops at the top.
		for (int i = 0; i < 7; i++) {
			click(screen, R.id.BtnLedPlus);
		}
		await("the brightest LED", () -> device.ledLevel == 5);
		assertEquals(5, level.getProgress());
		// Seven presses from 5 stop at 0.
		for (int i = 0; i < 7; i++) {
			click(screen, R.id.BtnLedMinu);
		}
		await("the dimmest LED", () -> device.ledLevel == 0);
		assertEquals(0, level.getProgress());
	}

	@Test
	public void leavingIsRefusedWhileRecording() throws InterruptedException {
		NewVideoActivity screen = live();
		// Volume keys are not handled by the screen.
		assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		click(screen, R.id.btn_ctl_recv);
		Screens.back(screen);
		// Back is refused while recording, with a toast.
		assertEquals("The video being recorded, please stop it first!", ShadowToast.getTextOfLatestToast());
		click(screen, R.id.btn_ctl_videoback);
		click(screen, R.id.btn_ctl_videolibrary);
		assertEquals("The video being recorded, please stop the video and then exit the system!", ShadowToast.getTextOfLatestToast());
		// Both leave buttons are refused too, and no screen is started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		click(screen, R.id.btn_ctl_recv);
		Screens.back(screen);
		// Once recording stops, back goes to the main menu.
		started(Fishmain.class);
		// the screen left behind polls no more
		Thread.sleep(1100);
		// The left screen's handler has no queued message of this kind after a little over a
		// second.
		assertFalse(screen.mHandler.hasMessages(0x505)); // CHANGE_RECVBACK
	}

	@Test
	public void emptyLibraryAndFullScreen() {
		NewVideoActivity screen = live();
		click(screen, R.id.btn_ctl_videolibrary);
		// The library button only shows a toast when the folder is empty.
		assertEquals("no picture! ", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.svVideo).performClick();
		// Tapping the video hides the header and the right panel, and a second tap shows them
		// again.
		assertEquals(View.GONE, screen.findViewById(R.id.header_relatlayout).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.rightlayout).getVisibility());
		screen.findViewById(R.id.svVideo).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.header_relatlayout).getVisibility());
		click(screen, R.id.btn_ctl_videoback);
		// The back button returns to the main menu.
		started(Fishmain.class);
	}

	@Test
	public void formatTimerWritesHoursMinutesSeconds() {
		NewVideoActivity screen = live();
		// Hours are not capped at 24 and are zero-padded: 3599 gives 00:59:59 and 36000 gives
		// 10:00:00.
		int[] seconds = { 0, 9, 59, 61, 3599, 3600, 36000 };
		String[] texts = { "00:00:00", "00:00:09", "00:00:59", "00:01:01", "00:59:59", "01:00:00", "10:00:00" };
		for (int i = 0; i < seconds.length; i++) {
			assertEquals(texts[i], screen.formatTimer(seconds[i]));
		}
	}
}
