/*
 * Drives Simon16 end to end under Robolectric. Each test opens the game with a level name and id,
 * brings up the board's surface on a GameScreen holder and accepts the start dialog. From there it
 * either plays rounds by reading the lights and tapping the pads, or ends the game from the
 * options menu. It then checks the score, the timer, the sad sound, the vibration, the game-over
 * dialog and the stored rows. The fields hold one game's objects for the length of a test.
 */
package com.selnetra.android.simon16.light;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Without the surface shadow the holder is not a GameScreen and the cast in start fails. Without
 * the drawable shadow every pad is recorded at (0, 0), so taps would miss.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GameScreen.ShadowGameSurfaceView.class, GameScreen.ShadowPlacedBitmapDrawable.class})
public class Simon16Test {

	// Item ids that findItem looks up in the menu the game builds.
	private static final int MENU_RESUME = 1;
	private static final int MENU_STOP = 3;
	private static final int MENU_MUTE = 4;

	private List<ShadowMediaPlayer> players;
	private Simon16 game;
	private SimonView board;
	private GameScreen screen;
	private AlertDialog startDialog;

	// Runs before the activity exists, so the sounds are known before the game asks for them, and
	// every player it creates lands in this list.
	@Before
	public void knowTheSounds() {
		players = GameScreen.knowTheSounds();
	}

	// Hands the surface back after each test that started a game; board stays null in any other
	// test, hence the check.
	@After
	public void destroyTheSurface() {
		if (board != null) {
			board.surfaceDestroyed(screen);
		}
	}

	/** Opens the game as SimonPlayMenu does, brings its surface up and taps the start button. */
	private void start(String difficulty, int difficultyId) {
		// The same extra keys that SimonPlayMenuTest checks the level menu sends.
		Intent intent = new Intent().putExtra("DIFFICULTY", difficulty).putExtra("DIFFICULTY_ID", difficultyId);
		game = Robolectric.buildActivity(Simon16.class, intent).setup().get();
		board = (SimonView) game.findViewById(R.id.simonView);
		screen = (GameScreen) board.getHolder();
		// The test calls the surface callbacks itself, in Android's order: created, then changed,
		// using the size GameScreen's frames are made at.
		board.surfaceCreated(screen);
		board.surfaceChanged(screen, PixelFormat.RGBA_8888, GameScreen.WIDTH, GameScreen.HEIGHT);
		// Right after setup the latest dialog is the start dialog. It is kept so gameOverDialog
		// can tell a newer dialog from it.
		startDialog = ShadowAlertDialog.getLatestAlertDialog();
		startDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the start click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Menu openMenu() {
		Menu menu = new RoboMenu(game);
		game.onCreateOptionsMenu(menu);
		// Called as if the user opened the menu. theMenuPausesResumes relies on this, since the
		// opened menu shows pause_text.
		game.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	private AlertDialog gameOverDialog() {
		// The start dialog stays latest until another dialog appears; in these tests that can only
		// be the game-over dialog.
		GameScreen.await("the game over dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != startDialog);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private AlertDialog stoppedGame(String difficulty, int difficultyId) {
		start(difficulty, difficultyId);
		// Stop ends the game before any round is played, so every stopped game scores 0.
		game.onOptionsItemSelected(openMenu().findItem(MENU_STOP));
		return gameOverDialog();
	}

	private String text(int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	private long[] vibration() {
		// The pattern of the last vibrate call, or null if vibrate was never called; stopWith…
		// checks for that null.
		return shadowOf(game.getSystemService(Vibrator.class)).getPattern();
	}

	private boolean sadSoundPlayed() {
		return GameScreen.played(players, R.raw.sad_trombone);
	}

	private Cursor storedScores() {
		return new SimonDBAdapter(game).open().getAllScores();
	}

	@Test
	public void aRoundPlayedRightScoresAndTheNextSequenceIsOneLightLonger() {
		start("Easy", 0);
		List<String> first = screen.playRound(board, 1);
		GameScreen.await("score 1", () -> "1".equals(text(R.id.score)));

		List<String> second = screen.playRound(board, 2);
		assertEquals(first.get(0), second.get(0));
		GameScreen.await("score 2", () -> "2".equals(text(R.id.score)));
		assertTrue(text(R.id.timer).matches("\\d\\d:\\d\\d:\\d\\d"));
		// The two 600 ms dark waits alone take more than a second, so the timer has moved past
		// zero.
		assertNotEquals("00:00:00", text(R.id.timer));
	}

	@Test
	public void theSameGameGoesOnWhenTheSurfaceIsCreatedAgain() {
		start("Easy", 0);
		List<String> first = screen.playRound(board, 1);
		GameScreen.await("score 1", () -> "1".equals(text(R.id.score)));

		// The player leaves and comes back: Android destroys the surface and creates it again.
		board.surfaceDestroyed(screen);
		board.surfaceCreated(screen);
		board.surfaceChanged(screen, PixelFormat.RGBA_8888, GameScreen.WIDTH, GameScreen.HEIGHT);
		assertEquals(first.get(0), screen.playRound(board, 2).get(0));
		GameScreen.await("score 2", () -> "2".equals(text(R.id.score)));
	}

	@Test
	public void aWrongTapEndsTheGameWithScoreAndTimeTheSadSoundAndTheVibration() {
		start("Medium", 1);
		String shown = screen.nextFlashes(1).get(0);
		// Waiting for a dark board ensures the shown light is over and the player's turn has begun
		// before the wrong tap.
		screen.waitForDark(600);
		screen.tap(board, GameScreen.otherThan(shown));

		AlertDialog over = gameOverDialog();
		// The message is game_over_text filled with score 0 and the timer text shown at that
		// moment.
		assertEquals(game.getString(R.string.game_over_text, 0, text(R.id.timer)),
				shadowOf(over).getMessage().toString());
		assertTrue(sadSoundPlayed());
		// As a vibrate pattern: 0 ms wait, 1000 on, 250 off, 1000 on, then 2000 off.
		assertArrayEquals(new long[] {0, 1000, 250, 1000, 2000}, vibration());
	}

	@Test
	public void stopWithSoundAndVibrationSetOffEndsTheGameSilentlyAndStill() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
				RuntimeEnvironment.getApplication());
		// Written before the game is opened, so both settings are already off whenever the game
		// reads them.
		prefs.edit().putBoolean("play_sound", false).putBoolean("vibrate", false).commit();

		AlertDialog over = stoppedGame("Hard", 2);
		assertEquals(game.getString(R.string.game_over_text, 0, text(R.id.timer)),
				shadowOf(over).getMessage().toString());
		assertFalse(sadSoundPlayed());
		assertNull(vibration());
	}

	@Test
	public void theMenuPausesResumesAndMuteFlipsPlaySoundAndItsIcon() {
		start("Easy", 0);
		Menu menu = openMenu();
		assertEquals(View.VISIBLE, game.findViewById(R.id.pause_text).getVisibility());
		// The first light is due 900 ms after the start; paused, none comes.
		screen.waitForDark(1500);
		assertEquals(0, screen.flashCount());

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(game);
		int[] icons = {R.drawable.ic_menu_unmute, R.drawable.ic_menu_mute};
		// The flips trace true/unmute icon, then false/mute, then true/unmute; the third toggle
		// leaves play_sound false.
		for (int flip = 0; flip < 3; flip++) {
			boolean on = flip % 2 == 0;
			assertEquals(on, prefs.getBoolean("play_sound", true));
			assertEquals(icons[flip % 2], shadowOf(menu.findItem(MENU_MUTE).getIcon()).getCreatedFromResId());
			game.onOptionsItemSelected(menu.findItem(MENU_MUTE));
		}
		assertFalse(prefs.getBoolean("play_sound", true));

		game.onOptionsItemSelected(menu.findItem(MENU_RESUME));
		assertEquals(View.INVISIBLE, game.findViewById(R.id.pause_text).getVisibility());
		// After resume the next light comes, so play goes on.
		screen.nextFlashes(1);

		game.onOptionsItemSelected(menu.findItem(MENU_STOP));
		gameOverDialog();
		// Muted from the menu, the game ends without the sad sound.
		assertFalse(sadSoundPlayed());
	}

	@Test
	public void saveHereStoresTheRowWithTheUnknownUserForABlankName() {
		long before = System.currentTimeMillis();
		AlertDialog over = stoppedGame("Medium", 1);
		over.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Cursor rows = storedScores();
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		assertEquals("Medium", rows.getString(rows.getColumnIndexOrThrow(SimonDBAdapter.KEY_DIFFICULTY)));
		assertEquals(0, rows.getInt(rows.getColumnIndexOrThrow(SimonDBAdapter.KEY_SCORE)));
		assertEquals(game.getString(R.string.unknown_user), rows.getString(rows.getColumnIndexOrThrow(SimonDBAdapter.KEY_NAME)));
		assertEquals(text(R.id.timer), rows.getString(rows.getColumnIndexOrThrow(SimonDBAdapter.KEY_DURATION)));
		long date = rows.getLong(rows.getColumnIndexOrThrow(SimonDBAdapter.KEY_DATE));
		assertTrue(date >= before && date <= System.currentTimeMillis());
		assertTrue(game.isFinishing());
	}

	@Test
	public void saveAndSendStoresTheRowAndHandsScoreAndLevelIdToTheOnlineService() {
		AlertDialog over = stoppedGame("Hard", 2);
		((EditText) shadowOf(over).getView()).setText("Ann");
		over.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Cursor rows = storedScores();
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		assertEquals("Hard", rows.getString(rows.getColumnIndexOrThrow(SimonDBAdapter.KEY_DIFFICULTY)));
		assertEquals("Ann", rows.getString(rows.getColumnIndexOrThrow(SimonDBAdapter.KEY_NAME)));
		// The score goes to the service as a double, 0.0, and the level id 2 as its mode.
		assertTrue(ShadowLog.getLogsForTag("Scoreloop").stream()
				.anyMatch(log -> log.msg.contains("score 0.0 in mode 2")));
		assertTrue(game.isFinishing());
	}

	@Test
	public void cancelLeavesWithoutARow() {
		AlertDialog over = stoppedGame("Easy", 0);
		over.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(0, storedScores().getCount());
		assertTrue(game.isFinishing());
	}
}
