/*
 * Robolectric tests of the picture library, the photo viewer and the grid screen, all over one
 * folder. Before each test the folder is emptied and then holds two JPEGs of different widths and
 * a two-second recording. The tests find items by name or icon, not by order, and check which
 * screen or outside player each tap starts and that deleting marked files changes the list.
 */
package com.melbelio.FISHPhone;

import static com.melbelio.FISHPhone.Screens.click;
import static com.melbelio.FISHPhone.Screens.follow;
import static com.melbelio.FISHPhone.Screens.open;
import static com.melbelio.FISHPhone.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.IntFunction;

/** The library screens over pictures and a recording made in PhotoView.imagepath. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	/**
	 * Kept to check paths in started intents and which files remain after a delete.
	 */
	private File wide, small, recording;

	@Before
	public void setUp() throws IOException {
		// Clears the folder and resets the static playback flags, so earlier tests leave nothing
		// in the grid.
		File folder = Screens.emptyLibrary();
		// Widths 64 and 32 differ so shownWidth can tell which picture the viewer shows.
		wide = picture(folder, "wide.jpg", 64, 48);
		small = picture(folder, "small.jpg", 32, 24);
		recording = new File(folder, "clip.avi");
		// two seconds in the video stand-in's recording format: its mark, then a colour a frame
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(recording))) {
			out.writeBytes("VSHOWREC");
			// At 25 frames a second, 50 frames make the two seconds that the playback stop time
			// shows as 00:00:02.
			for (int i = 0; i < 50; i++) {
				out.writeInt(0xff336699);
			}
		}
	}

	@After
	public void close() {
		Screens.closeAll();
	}

	private static File picture(File folder, String name, int width, int height) throws IOException {
		File file = new File(folder, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank bitmap is enough, since only the file type and the width matter here.
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** The first of count items whose name ends with the wanted one. */
	private static int position(int count, IntFunction<String> name, String wanted) {
		// Searches by name instead of fixed index because the tests do not assume the order the
		// library lists files in; a missing name fails the test.
		for (int i = 0; i < count; i++) {
			if (name.apply(i).endsWith(wanted)) {
				return i;
			}
		}
		throw new AssertionError(wanted + " is not listed");
	}

	private static void tap(AdapterView<?> grid, int position) {
		// Builds the item's view and clicks it with its position as both position and id, then
		// idles so the handler's posted work runs.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		Screens.idle();
	}

	private static int shownWidth(PhotoView photo) {
		// Reads the width of the bitmap in imageView1: 64 means wide.jpg is shown, 32 means
		// small.jpg.
		return ((BitmapDrawable) ((ImageView) photo.findViewById(R.id.imageView1)).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void libraryOpensPicturesAndRecordingsAndDeletesMarked() {
		PictureScanAct library = open(PictureScanAct.class, new Intent());
		AdapterView<?> grid = (AdapterView<?>) library.findViewById(R.id.picture_grid);
		// Both pictures and the recording are listed.
		assertEquals(3, grid.getAdapter().getCount());
		IntFunction<String> name = i -> ((TextView) grid.getAdapter().getView(i, null, grid)
				.findViewById(R.id.FileName)).getText().toString();
		int clip = position(3, name, "clip.avi");
		ImageView clipImage = (ImageView) grid.getAdapter().getView(clip, null, grid).findViewById(R.id.scan_img);
		// A recording shows the video drawable in place of a thumbnail.
		assertEquals(R.drawable.video, shadowOf(clipImage.getDrawable()).getCreatedFromResId());

		tap(grid, position(3, name, "wide.jpg"));
		// The viewer gets the picture's full path in the "position" extra.
		assertEquals(wide.getPath(), started(PhotoView.class).getStringExtra("position"));

		tap(grid, clip);
		// Tapping a recording sets the static playback flag and file, then starts the video
		// screen, which follow opens.
		NewVideoActivity playback = follow(NewVideoActivity.class);
		assertEquals(1, PictureScanAct.isPlayBack);
		assertEquals(recording.getPath(), NewVideoActivity.playRecFile);
		// After one second of playback the stop time shows the whole length, 50 frames at 25 a
		// second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("00:00:02", ((TextView) playback.findViewById(R.id.pbStopTime)).getText().toString());

		View item = grid.getAdapter().getView(position(3, name, "wide.jpg"), null, grid);
		((CheckBox) item.findViewById(R.id.scan_select)).performClick();
		// Only checked items are deleted: wide.jpg goes, small.jpg stays, and the grid drops from
		// three items to two.
		click(library, R.id.pic_delete);
		assertFalse(wide.exists());
		assertTrue(small.exists());
		assertEquals(2, grid.getAdapter().getCount());
	}

	@Test
	public void photoViewShowsThePictureAndItsGallery() {
		PhotoView photo = open(PhotoView.class, new Intent().putExtra("position", wide.getPath()));
		assertEquals(64, shownWidth(photo));
		AdapterView<?> gallery = (AdapterView<?>) photo.findViewById(R.id.gallery);
		// The viewer's gallery lists the two pictures but not the recording.
		assertEquals(2, gallery.getAdapter().getCount());
		tap(gallery, position(2, i -> (String) gallery.getAdapter().getItem(i), "small.jpg"));
		// Tapping a gallery item swaps the shown picture, from width 64 to 32.
		assertEquals(32, shownWidth(photo));
		// The switch button moves to the grid screen and finishes the viewer.
		click(photo, R.id.swich);
		started(FishGridView.class);
		assertTrue(photo.isFinishing());
	}

	@Test
	public void gridOpensPicturesAndHandsRecordingsToThePlayer() {
		FishGridView gridScreen = open(FishGridView.class, new Intent());
		AdapterView<?> grid = (AdapterView<?>) gridScreen.findViewById(R.id.gridview);
		assertEquals(3, grid.getAdapter().getCount());
		// Grid items are bare ImageViews, so the recording is found by its videop icon, mapped to
		// a label that position can match.
		int clip = position(3, i -> shadowOf(((ImageView) grid.getAdapter().getView(i, null, grid))
				.getDrawable()).getCreatedFromResId() == R.drawable.videop ? "video" : "picture", "video");
		tap(grid, clip);
		Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, player.getAction());
		assertEquals("video/*", player.getType());
		assertEquals("file", player.getData().getScheme());
		assertEquals(recording.getPath(), player.getData().getPath());

		// Any index other than the recording's is one of the two pictures.
		tap(grid, clip == 0 ? 1 : 0);
		assertTrue(started(PhotoView.class).getStringExtra("position").endsWith(".jpg"));
		// Opening a picture from the grid finishes the grid screen.
		assertTrue(gridScreen.isFinishing());
	}
}
