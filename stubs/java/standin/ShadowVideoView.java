package standin;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.solrorel.media.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * STAND-IN for the native video library libvshowplayer, which can't be had here: a Robolectric
 * shadow of VideoView's native methods. An empty url is the device's live stream of plain solid
 * frames at FPS; recording writes each frame's colour to the file; a recorded file plays back for
 * as long as it was recorded (its frames at FPS), reporting its length with VIDEO_START, its
 * position each second, then VIDEO_STOP. Events reach VideoView's own onVideoEvent; timed ones
 * run on the main looper.
 */
@Implements(value = VideoView.class, isInAndroidSdk = false)
public class ShadowVideoView extends ShadowSurfaceView {
	static final int WIDTH = 320, HEIGHT = 240, FPS = 25;
	static final int VIDEO_START = 0x64, VIDEO_STOP = 0x65, VIDEO_SIZE = 0x66, VIDEO_POSITION = 0x67, ERROR_OPEN = 0xC8;
	private static final String MAGIC = "VSHOWREC";

	@RealObject
	private VideoView real;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Runnable tick = this::tick;
	private String url = "";
	private boolean playing, paused;
	private long nextFrameAt;
	private int frameCount;
	private DataOutputStream recording;
	/** The recording played back: its frames' colours, its length and position in seconds. */
	private int[] frames;
	private int length, position;

	@Implementation
	protected int setVideoURL(String url) {
		this.url = url == null ? "" : url;
		return 0;
	}

	@Implementation
	protected int startPlayback() {
		if (url.isEmpty()) {
			frames = null;
			event(VIDEO_SIZE, WIDTH, HEIGHT);
			playing = true;
			event(VIDEO_START, FPS, 0);
			return 0;
		}
		try {
			frames = load(url);
		} catch (IOException e) {
			event(ERROR_OPEN, 0, 0);
			return -1;
		}
		length = (frames.length + FPS - 1) / FPS;
		position = 0;
		event(VIDEO_SIZE, WIDTH, HEIGHT);
		playing = true;
		paused = false;
		event(VIDEO_START, length, 0);
		main.postDelayed(tick, 1000);
		return 0;
	}

	private static int[] load(String file) throws IOException {
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			byte[] magic = new byte[MAGIC.length()];
			in.readFully(magic);
			if (!MAGIC.equals(new String(magic, "US-ASCII"))) {
				throw new IOException(file + " is not a recording");
			}
			int[] colours = new int[64];
			int n = 0;
			try {
				while (true) {
					int colour = in.readInt();
					if (n == colours.length) {
						colours = Arrays.copyOf(colours, n * 2);
					}
					colours[n++] = colour;
				}
			} catch (EOFException end) {
				return Arrays.copyOf(colours, n);
			}
		}
	}

	private void tick() {
		if (!playing || paused) {
			return;
		}
		if (position >= length) {
			stopPlayback();
			return;
		}
		position++;
		event(VIDEO_POSITION, position, 0);
		main.postDelayed(tick, 1000);
	}

	@Implementation
	protected int stopPlayback() {
		main.removeCallbacks(tick);
		stopRecord();
		if (!playing) {
			return 0;
		}
		synchronized (this) {
			playing = false;
		}
		event(VIDEO_STOP, 0, 0);
		return 0;
	}

	@Implementation
	protected int pause() {
		paused = true;
		main.removeCallbacks(tick);
		return 0;
	}

	@Implementation
	protected int resume() {
		if (paused && frames != null && playing) {
			paused = false;
			main.postDelayed(tick, 1000);
		}
		return 0;
	}

	@Implementation
	protected int setPosition(int seconds) {
		position = Math.max(0, Math.min(seconds, length));
		return 0;
	}

	@Implementation
	protected synchronized int startRecord(String filename) {
		try {
			recording = new DataOutputStream(new FileOutputStream(filename));
			recording.writeBytes(MAGIC);
			return 0;
		} catch (IOException e) {
			recording = null;
			return -1;
		}
	}

	@Implementation
	protected synchronized int stopRecord() {
		if (recording == null) {
			return 0;
		}
		try {
			recording.close();
			return 0;
		} catch (IOException e) {
			return -1;
		} finally {
			recording = null;
		}
	}

	/** Called on VideoView's render thread: a frame when one is due at FPS, else 0. */
	@Implementation
	protected synchronized int getVideoFrame(Bitmap bitmap) {
		long now = System.nanoTime();
		if (!playing || bitmap == null || now < nextFrameAt) {
			return 0;
		}
		nextFrameAt = now + 1000000000L / FPS;
		int colour = frames == null ? Color.rgb(0, 96, (frameCount * 8) & 0xff)
				: frames.length == 0 ? Color.BLACK : frames[Math.min(position * FPS, frames.length - 1)];
		frameCount++;
		bitmap.eraseColor(colour);
		if (recording != null) {
			try {
				recording.writeInt(colour);
			} catch (IOException e) {
				stopRecord();
			}
		}
		return 1;
	}

	private void event(int type, int param1, int param2) {
		ReflectionHelpers.callInstanceMethod(VideoView.class, real, "onVideoEvent",
				ClassParameter.from(int.class, type), ClassParameter.from(int.class, param1),
				ClassParameter.from(int.class, param2));
	}
}
