/*
 * Robolectric tests of the game screen. start() clicks a difficulty on a real menu, takes the
 * Intent it sends, overrides its level, builds GameActivity and finds the GameView in
 * gcenterLayout. knownBoard sets a board with no lines and a seeded generator, so the tests can
 * predict each clear and fall. tick advances main-looper time in 100 ms steps, and each step
 * lowers curProgress by 100: five ticks take 500 off. Taps land on 40-pixel cells, body[x][y] with
 * 8 columns and 9 rows.
 */
package com.alvavia.ffg.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvavia.ffg.GameActivity;
import com.alvavia.ffg.MainActivity;
import com.alvavia.ffg.R;
import com.alvavia.ffg.Start;
import com.alvavia.ffg.Store;
import com.google.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class GameViewTest {
	private ActivityController<GameActivity> controller;
	private GameActivity activity;
	private GameView view;

	@Before
	public void setUp() {
		// Sounds must be hosted before any menu or game activity is built.
		Start.hostSounds();
	}

	/** Starts the game from the Intent that the menu's button for this difficulty sends. */
	private void start(int difficulty, int pass) {
		MainActivity menu = Robolectric.setupActivity(MainActivity.class);
		int[] buttons = { R.id.easy, R.id.medium, R.id.hard };
		menu.findViewById(buttons[difficulty]).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		// The menu always sends pass 1, so the level is overridden here to start at any level.
		intent.putExtra("pass", pass);
		controller = Robolectric.buildActivity(GameActivity.class, intent).setup();
		activity = controller.get();
		view = (GameView) ((LinearLayout) activity.findViewById(R.id.gcenterLayout)).getChildAt(0);
	}

	/** A full board with no line: neighbours differ in each row and column. */
	private void knownBoard() {
		// The outer index is the column x and the inner index the row y. Horizontal neighbours
		// differ by 1 mod 4 and vertical ones by 2 mod 4, so no two adjacent cells match. For
		// example, row 0 reads 1 2 3 4 1 2 3 4 and row 1 reads 3 4 1 2 3 4 1 2.
		for (int i = 0; i < 8; i++)
			for (int j = 0; j < 9; j++)
				view.body[i][j] = (i + 2 * j) % 4 + 1;
		// The view draws refills from this generator, so with the seed fixed, reruns fill the same
		// values.
		view.random = new Random(7);
	}

	private void tick(int times) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100L * times));
	}

	private void tap(float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent, and the view selects and swaps on the press alone.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	private void tapCell(int x, int y) {
		// Taps the centre of cell (x, y).
		tap(x * 40 + 20, y * 40 + 20);
	}

	private AlertDialog dialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The game that the activity starts next; the activity itself finishes. */
	private Intent relaunch() {
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static MediaPlayer player(Object sound, String name) {
		return ReflectionHelpers.getField(sound, name);
	}

	@Test
	public void startFillsBoardSetsTimerAndLabels() {
		// Difficulties 0, 1 and 2 use 7, 8 and 9 kinds of tile.
		int[] kinds = { 7, 8, 9 };
		for (int difficulty = 0; difficulty < 3; difficulty++) {
			start(difficulty, 3);
			assertEquals(kinds[difficulty], view.blockCount);
			assertEquals(8, view.body.length);
			assertEquals(9, view.body[0].length);
			for (int[] column : view.body)
				for (int kind : column)
					assertTrue(kind >= 1 && kind <= kinds[difficulty]);
		}
		// The height is 9 rows of 40 pixels, which is 360.
		assertEquals(40 * 9, view.getHeight());
		// Each level takes 4000 off the timer: level 3 gives 100000 - 12000 = 88000.
		assertEquals(100000 - 3 * 4000, view.pb.getMax());
		view.draw(new Canvas(Bitmap.createBitmap(320, 360, Bitmap.Config.ARGB_8888)));
		assertEquals("Level 3 of 19", text(R.id.currentPass));
		// A level is cleared at 2000 points.
		assertEquals("Points left: " + (2000 - view.gameScore), text(R.id.restScore));
		assertTrue(((LinearLayout) activity.findViewById(R.id.adsLayout2)).getChildAt(0) instanceof AdView);
	}

	@Test
	public void swapMakingALineClearsItAndTheTilesAboveFall() {
		start(0, 1);
		knownBoard();
		// row 4 reads 5 5 3 5: moving the last 5 left makes a line of three
		view.body[0][4] = view.body[1][4] = view.body[3][4] = 5;
		tapCell(3, 4);
		assertTrue(view.isSelected);
		// With sound on, selecting a tile makes the click player.
		assertNotNull(player(activity.music, "mp_click"));
		tapCell(2, 4);
		tick(1);
		assertEquals(30, view.gameScore);
		assertEquals(3, view.body[3][4]);
		for (int i = 0; i < 3; i++) {
			assertEquals((i + 6) % 4 + 1, view.body[i][4]);
			assertEquals(i % 4 + 1, view.body[i][1]);
			assertTrue(view.body[i][0] >= 1 && view.body[i][0] <= 7);
		}
	}

	@Test
	public void timerRunsOutStoresTheLevelAndOffersRestart() {
		start(2, 4);
		// At 300, two ticks bring the bar to 100 and a third runs the time out. Running out stores
		// the level reached, 4, under "pass2".
		view.curProgress = 300;
		tick(2);
		assertEquals(100, view.pb.getProgress());
		tick(1);
		assertEquals(4, new Store(activity).load("pass2"));
		AlertDialog dialog = dialog();
		assertEquals("Game over! Time is up. Start again from level 1?", shadowOf(dialog).getMessage().toString());
		assertEquals("Close", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		// Restarting after time is up keeps the difficulty and goes back to level 1.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent intent = relaunch();
		assertEquals(2, intent.getIntExtra("difficulty", -1));
		assertEquals(1, intent.getIntExtra("pass", -1));
	}

	@Test
	public void levelClearedOffersTheNextLevel() {
		start(1, 5);
		// Reaching the 2000-point target is noticed on the next tick, which plays the pass sound
		// and offers level 6.
		view.gameScore = 2000;
		tick(1);
		assertTrue(player(activity.music, "mp_pass").isPlaying());
		AlertDialog dialog = dialog();
		assertEquals("Level 5 cleared! Go on to the next level?", shadowOf(dialog).getMessage().toString());
		assertEquals("Next level", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent intent = relaunch();
		assertEquals(1, intent.getIntExtra("difficulty", -1));
		assertEquals(6, intent.getIntExtra("pass", -1));
	}

	@Test
	public void lastLevelClearedStoresItAndOffersNewGame() {
		// Level 19 is the last. Clearing it stores 19 under "pass0" and offers a new game instead
		// of a next level, and the neutral button only closes the activity.
		start(0, 19);
		view.gameScore = 2000;
		tick(1);
		assertEquals(19, new Store(activity).load("pass0"));
		AlertDialog dialog = dialog();
		assertEquals("New game", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void optionsMenuRestartsPausesAndOpensSettings() {
		start(1, 4);
		View screen = activity.getWindow().getDecorView();
		// A menu key press and release opens the options menu so that its items can be read and
		// clicked.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		Menu menu = shadowOf(activity).getOptionsMenu();
		assertEquals("Restart", menu.getItem(0).getTitle().toString());
		assertEquals("Pause/Play", menu.getItem(1).getTitle().toString());
		assertEquals("Settings", menu.getItem(2).getTitle().toString());

		// Item 1 toggles the pause. While paused, five ticks leave curProgress alone, and after
		// the second click the same five ticks take 500 off.
		shadowOf(activity).clickMenuItem(1);
		int progress = view.curProgress;
		tick(5);
		assertEquals(progress, view.curProgress);
		shadowOf(activity).clickMenuItem(1);
		tick(5);
		assertEquals(progress - 500, view.curProgress);

		// The settings dialog opened from the game stores and applies music off just as the menu's
		// does.
		shadowOf(activity).clickMenuItem(2);
		AlertDialog settings = dialog();
		shadowOf(settings).clickOnItem(0);
		assertEquals(1, new Store(activity).load("music"));
		assertFalse(player(activity.music, "mp_bg").isPlaying());

		// Restart relaunches at level 1 with the same difficulty and finishes this activity.
		shadowOf(activity).clickMenuItem(0);
		Intent intent = relaunch();
		assertEquals(1, intent.getIntExtra("difficulty", -1));
		assertEquals(1, intent.getIntExtra("pass", -1));
	}

	@Test
	public void pauseStopsTheLoopAndMusicAndResumeStartsThem() {
		start(0, 1);
		// The Sound is captured before pause, so the player checked for END is the one that pause
		// released.
		Object sound = activity.music;
		controller.pause();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player(sound, "mp_bg")).getState());
		int progress = view.curProgress;
		tick(5);
		assertEquals(progress, view.curProgress);
		controller.resume();
		assertTrue(player(activity.music, "mp_bg").isPlaying());
		tick(5);
		assertTrue(view.curProgress < progress);
	}

	@Test
	public void linesOfThreeInARowAndAColumnClearTheirColumnsFallAndRefill() {
		start(0, 1);
		knownBoard();
		// The first line is vertical, with column 6 at rows 5 to 7, and the second is horizontal,
		// with row 1 at columns 2 to 4. The 5s on row 8 form only a pair. Setting isDown makes the
		// next tick look for lines.
		view.body[6][5] = view.body[6][6] = view.body[6][7] = 6;
		view.body[2][1] = view.body[3][1] = view.body[4][1] = 7;
		view.body[0][8] = view.body[1][8] = 5;
		view.isDown = true;
		tick(1);
		// Six tiles are cleared at 10 points each. Column 6 drops three rows, so rows 3 to 7 hold
		// old rows 0 to 4. Row 1 of columns 2 to 4 takes row 0's old values, and the pair on row 8
		// is untouched.
		assertEquals(60, view.gameScore);
		for (int k = 0; k < 5; k++)
			assertEquals((6 + 2 * k) % 4 + 1, view.body[6][k + 3]);
		for (int i = 2; i < 5; i++)
			assertEquals(i % 4 + 1, view.body[i][1]);
		assertEquals(5, view.body[0][8]);
		assertEquals(5, view.body[1][8]);
		for (int[] column : view.body)
			for (int kind : column)
				assertTrue(kind >= 1 && kind <= 7);
	}

	@Test
	public void swapMakingNoLineIsUndone() {
		start(0, 1);
		knownBoard();
		// Cell (0,0) holds 1 and cell (1,1) holds 4. The swap shows at once, and since it makes no
		// line, the next tick puts both tiles back and scores nothing.
		tapCell(0, 0);
		tapCell(1, 1);
		assertEquals(4, view.body[0][0]);
		tick(1);
		assertEquals(0, view.gameScore);
		assertEquals(1, view.body[0][0]);
		assertEquals(4, view.body[1][1]);
	}

	@Test
	public void tapsAgainOnTheSelectedTileOrBelowTheBoardOrWithSoundOff() {
		start(0, 1);
		// Sound is stored off, so the tap below selects without making a click player.
		new Store(activity).save("sound", 1);
		tick(1);
		tapCell(2, 2);
		assertTrue(view.isSelected);
		assertNull(player(activity.music, "mp_click"));
		// y = 370 lies below the 360-pixel board, so the tap leaves the selection as it is. A
		// second tap on the selected cell clears it.
		tap(100, 9 * 40 + 10);
		assertTrue(view.isSelected);
		assertEquals(2, view.selectedY);
		tapCell(2, 2);
		assertFalse(view.isSelected);
		tap(100, 9 * 40 + 10);
		assertFalse(view.isSelected);
	}

	@Test
	public void levelsAbove19CountAs19() {
		// A level above 19 is held at 19, giving a timer max of 100000 - 76000 = 24000.
		start(0, 25);
		assertEquals(19, view.pass);
		assertEquals(100000 - 19 * 4000, view.pb.getMax());
	}
}
