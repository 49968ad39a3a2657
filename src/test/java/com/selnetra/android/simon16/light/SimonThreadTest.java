/*
 * Runs SimonThread alone against a GameScreen made directly, with no activity or SurfaceView. A
 * main-looper Handler keeps the last score the thread reports. Delays are read and preset through
 * reflection on the thread's private long fields. Only play starts the thread, and every test
 * stops and joins it afterwards.
 */
package com.selnetra.android.simon16.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The level rules, reached through SimonThread itself: the level menu keeps two levels locked. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameScreen.ShadowPlacedBitmapDrawable.class)
public class SimonThreadTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final GameScreen screen = new GameScreen();
	private volatile String score = "0";
	private final SimonThread thread = new SimonThread(screen, context, new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message message) {
			// Only messages that carry a score string change the score; any other message leaves
			// it as it was.
			if (message.getData().getString("score") != null) {
				score = message.getData().getString("score");
			}
		}
	});
	/** Stands in for SimonView: hands the board's touches to the thread. */
	private final View board = new View(context);

	@After
	public void stopTheThread() throws InterruptedException {
		thread.setRunning(false);
		thread.join();
	}

	/**
	 * Throws NoSuchFieldException if the field is renamed, which fails the test.
	 */
	private long field(String name) throws ReflectiveOperationException {
		Field field = SimonThread.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.getLong(thread);
	}

	private void setField(String name, long value) throws ReflectiveOperationException {
		Field field = SimonThread.class.getDeclaredField(name);
		field.setAccessible(true);
		field.setLong(thread, value);
	}

	/** Starts the thread on the board, as SimonView and the start dialog do. */
	private void play() {
		// The frame size GameScreen draws at, so the points from places() fall on the pads the
		// thread drew.
		thread.setSurfaceSize(GameScreen.WIDTH, GameScreen.HEIGHT);
		board.setOnTouchListener((view, event) -> thread.onTouchEvent(event));
		thread.setRunning(true);
		thread.start();
		// doStart comes after start, as the start dialog calls it once the thread is running.
		thread.doStart();
	}

	@Test
	public void eachLevelSetsItsDelaysAndAnUnknownOneKeepsThem() throws ReflectiveOperationException {
		String[] levels = {"Easy", "Medium", "Hard", "Accelerator", "Shuffle", "Unknown"};
		long[][] delays = {{400, 200}, {180, 140}, {80, 100}, {400, 200}, {400, 200}, {400, 200}};
		for (int i = 0; i < levels.length; i++) {
			thread.setDifficulty(levels[i]);
			assertEquals(levels[i], delays[i][0], field("mLightDelay"));
			assertEquals(levels[i], delays[i][1], field("mDelayBetweenSeqLights"));
		}
	}

	@Test
	public void acceleratorSpeedsUpAfterEachRightSequence() throws ReflectiveOperationException {
		thread.setDifficulty("Accelerator");
		play();
		screen.playRound(board, 1);
		GameScreen.await("score 1", () -> "1".equals(score));
		assertEquals(380, field("mLightDelay"));
		assertEquals(195, field("mDelayBetweenSeqLights"));
	}

	@Test
	public void shuffleMovesTheColoursTapsFollowThemAndTheSpeedStopsAtHardsDelays()
			throws ReflectiveOperationException, InterruptedException {
		List<ShadowMediaPlayer> players = GameScreen.knowTheSounds();
		thread.setDifficulty("Shuffle");
		// Where many right sequences have brought the delays.
		setField("mLightDelay", 80);
		setField("mDelayBetweenSeqLights", 100);
		play();

		// Waits until one frame has drawn all four pads, so before is a full layout.
		GameScreen.await("the board", () -> screen.places().size() == 4);
		Map<String, Point> before = screen.places();
		// A shuffle may leave every colour in place; a few rounds bring one that moves them.
		for (int round = 1; round <= 3 && screen.places().equals(before); round++) {
			List<String> sequence = screen.nextFlashes(round);
			// In Shuffle, an all-four flash follows each sequence before the player's turn.
			assertEquals("all", screen.nextFlashes(1).get(0));
			screen.waitForDark(600);
			for (String colour : sequence) {
				screen.press(board, colour);
			}
			String expected = Integer.toString(round);
			GameScreen.await("score " + round, () -> expected.equals(score));
			assertEquals(80, field("mLightDelay"));
			assertEquals(100, field("mDelayBetweenSeqLights"));
		}
		Map<String, Point> after = screen.places();
		assertNotEquals(before, after);
		// The colours moved, but the same four pad centres are still used.
		assertEquals(new HashSet<>(before.values()), new HashSet<>(after.values()));
		assertTrue(GameScreen.played(players, R.raw.shuffle));

		// Once its sound has played, each shuffle sound's player is released.
		stopTheThread();
		// Advances the main looper by a second so the release that follows the shuffle sound can
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(players.stream().allMatch(player -> player.getState() == ShadowMediaPlayer.State.END));
	}
}
