package com.selnetra.android.simon16.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBitmapDrawable;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/**
 * Stands in for the display surface, the host's part: Robolectric's holder hands out no canvas.
 * Each frame goes to a canvas that notes which pad image is drawn where (a lit pad is a light_
 * image), so a test looks at the board as a player would, taps where a colour is shown, and
 * reads the lights as they come on. A test that uses it names both shadows in its @Config. The
 * game's sounds are the host's part too: knowTheSounds makes them known to Robolectric.
 */
class GameScreen extends ShadowSurfaceView.FakeSurfaceHolder {

	static final int WIDTH = 320;
	static final int HEIGHT = 480;
	private static final Pattern DRAWABLE = Pattern.compile("drawable/(\\w+)");

	/** Each time lights come on: a colour, or "all" when all four are lit. */
	private final List<String> flashes = new ArrayList<>();
	private int flashesRead = 0;
	/** The centre of each colour's pad, where the last frame drew it. */
	private final Map<String, Point> places = new HashMap<>();
	private String lit = "";
	private long litSince = System.currentTimeMillis();

	/** A SurfaceView whose holder is a GameScreen. */
	@Implements(SurfaceView.class)
	public static class ShadowGameSurfaceView extends ShadowSurfaceView {
		private final GameScreen screen = new GameScreen();

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return screen;
		}
	}

	/**
	 * Robolectric's own BitmapDrawable draws every image at (0, 0); this one draws it into its
	 * bounds, as Android does, so that a frame knows where each pad is.
	 */
	@Implements(BitmapDrawable.class)
	public static class ShadowPlacedBitmapDrawable extends ShadowBitmapDrawable {
		@RealObject
		private BitmapDrawable drawable;

		@Implementation
		@Override
		protected void draw(Canvas canvas) {
			canvas.drawBitmap(drawable.getBitmap(), null, drawable.getBounds(), drawable.getPaint());
		}
	}

	private static class Frame extends Canvas {
		final Map<String, Point> drawn = new HashMap<>();
		final List<String> lights = new ArrayList<>();

		Frame() {
			super(Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
			Matcher name = DRAWABLE.matcher(shadowOf(bitmap).getDescription());
			if (name.find()) {
				String colour = name.group(1).replace("light_", "");
				drawn.put(colour, new Point(dst.centerX(), dst.centerY()));
				if (name.group(1).startsWith("light_")) {
					lights.add(colour);
				}
			}
		}
	}

	@Override
	public Canvas lockCanvas(Rect dirty) {
		// A display hands out a new frame about every 10 ms.
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return new Frame();
	}

	@Override
	public synchronized void unlockCanvasAndPost(Canvas canvas) {
		Frame frame = (Frame) canvas;
		places.putAll(frame.drawn);
		String now = frame.lights.size() == 4 ? "all" : String.join(",", frame.lights);
		if (!now.equals(lit)) {
			if (!now.isEmpty()) {
				flashes.add(now);
			}
			lit = now;
			litSince = System.currentTimeMillis();
		}
	}

	/** Runs the main looper, as Android would, until the condition holds; fails after 10 s. */
	static void await(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the next count lights to come on and returns them. */
	List<String> nextFlashes(int count) {
		await(count + " lights", () -> {
			synchronized (this) {
				return flashes.size() >= flashesRead + count;
			}
		});
		synchronized (this) {
			List<String> seen = new ArrayList<>(flashes.subList(flashesRead, flashesRead + count));
			flashesRead += count;
			return seen;
		}
	}

	/** Where each colour is drawn now. */
	synchronized Map<String, Point> places() {
		return new HashMap<>(places);
	}

	/**
	 * Tells Robolectric's MediaPlayer of the game's two sounds, which MediaPlayer.create otherwise
	 * answers with null, and returns the players as the game makes them.
	 */
	static List<ShadowMediaPlayer> knowTheSounds() {
		for (int sound : new int[] {R.raw.sad_trombone, R.raw.shuffle}) {
			ShadowMediaPlayer.addMediaInfo(
					DataSource.toDataSource("android.resource://com.selnetra.android.simon16.light/" + sound),
					new ShadowMediaPlayer.MediaInfo(500, 0));
		}
		List<ShadowMediaPlayer> players = Collections.synchronizedList(new ArrayList<>());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		return players;
	}

	/** Whether one of the players made so far plays the sound. */
	static boolean played(List<ShadowMediaPlayer> players, int sound) {
		synchronized (players) {
			return players.stream().anyMatch(p -> p.getSourceResId() == sound
					&& p.getState() == ShadowMediaPlayer.State.STARTED);
		}
	}

	/** How many times lights have come on so far. */
	synchronized int flashCount() {
		return flashes.size();
	}

	/** Waits until the board has been dark for quietMillis, as the player's turn begins. */
	void waitForDark(long quietMillis) {
		await("a dark board", () -> {
			synchronized (this) {
				return lit.isEmpty() && System.currentTimeMillis() - litSince > quietMillis;
			}
		});
	}

	/** Taps the pad where the colour is shown now. */
	void tap(View board, String colour) {
		Point place = places().get(colour);
		board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, place.x, place.y, 0));
	}

	/** Taps the colour, then sees its light come on and go out again. */
	void press(View board, String colour) {
		tap(board, colour);
		assertEquals(colour, nextFlashes(1).get(0));
		waitForDark(50);
	}

	/** Watches the sequence of count lights, waits for the player's turn and plays it back. */
	List<String> playRound(View board, int count) {
		List<String> sequence = nextFlashes(count);
		waitForDark(600);
		for (String colour : sequence) {
			press(board, colour);
		}
		return sequence;
	}

	/** A colour other than the given one. */
	static String otherThan(String colour) {
		return "red".equals(colour) ? "green" : "red";
	}
}
