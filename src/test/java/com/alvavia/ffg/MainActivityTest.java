/*
 * Robolectric tests of the start menu, each run against a fresh MainActivity that setUp drives
 * through its start-up lifecycle. Before the activity is built, setUp gives the shadow media
 * player its media info and stores level 3 for medium difficulty. The tests click the menu's
 * buttons and check the Intent that is started, the dialogs shown, the values written to Store,
 * and the state of the background player. That player is read by reflection from the activity's
 * Sound.
 */
package com.alvavia.ffg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alvavia.ffg.effect.Sound;
import com.google.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() {
		// This must come before buildActivity: the players are made while the activity starts, and
		// the first test expects the music already playing.
		Start.hostSounds();
		// As on an app that targets Android 7, which may open its preferences only privately.
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		// Key "pass1" belongs to difficulty 1, so this 3 is what the Medium button shows as
		// "Medium(3)". Keys that were never stored show 0.
		new Store(RuntimeEnvironment.getApplication()).save("pass1", 3);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/** The background player of the activity's current Sound. */
	private MediaPlayer backgroundMusic() {
		// The fields are found by name, so renaming "music" or "mp_bg" breaks these tests only at
		// run time. The player is fetched anew on each call because pause releases it and resume
		// makes another.
		Sound sound = ReflectionHelpers.getField(activity, "music");
		return ReflectionHelpers.getField(sound, "mp_bg");
	}

	private String text(int id) {
		return ((Button) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void startShowsFullScreenMenuWithStoredLevelsAndPlaysMusic() {
		assertEquals("Easy(0)", text(R.id.easy));
		assertEquals("Medium(3)", text(R.id.medium));
		assertEquals("Hard(0)", text(R.id.hard));
		assertEquals("Settings", text(R.id.setting));
		assertEquals("Help", text(R.id.help));
		assertEquals("Exit", text(R.id.exit));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue(backgroundMusic().isPlaying());
	}

	@Test
	public void difficultyButtonsStartTheGame() {
		int[] buttons = { R.id.easy, R.id.medium, R.id.hard };
		// The loop index is the expected "difficulty" extra. Every new game starts at pass 1 with
		// totalScore 0, whatever level is stored: Medium still sends pass 1 although 3 is stored.
		for (int difficulty = 0; difficulty < 3; difficulty++) {
			activity.findViewById(buttons[difficulty]).performClick();
			// getNextStartedActivity removes the Intent it returns, so each pass of the loop sees
			// only its own click.
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(difficulty, intent.getIntExtra("difficulty", -1));
			assertEquals(1, intent.getIntExtra("pass", -1));
			assertEquals(0, intent.getIntExtra("totalScore", -1));
		}
	}

	@Test
	public void settingsSwitchMusicAndSoundAndStoreThem() {
		Store store = new Store(activity);
		// A stored 1 switches sound off, so list item 1 must start unchecked. Music was never
		// stored, reads 0 and starts checked.
		store.save("sound", 1);
		activity.findViewById(R.id.setting).performClick();
		// Pending main-looper work runs before the latest dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = dialog.getListView();
		assertTrue(list.isItemChecked(0));
		assertFalse(list.isItemChecked(1));

		// Each click on an item flips it. The first click stops the music and stores 1, and the
		// second plays it again and stores 0.
		shadowOf(dialog).clickOnItem(0);
		assertFalse(backgroundMusic().isPlaying());
		assertEquals(1, store.load("music"));
		shadowOf(dialog).clickOnItem(0);
		assertTrue(backgroundMusic().isPlaying());
		assertEquals(0, store.load("music"));
		shadowOf(dialog).clickOnItem(1);
		assertEquals(0, store.load("sound"));

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void helpShowsHowToPlay() {
		activity.findViewById(R.id.help).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Help", shadowOf(dialog).getTitle().toString());
		String message = shadowOf(dialog).getMessage().toString();
		assertTrue(message, message.startsWith("How to play"));
		assertEquals("Close", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void exitClosesTheMenu() {
		activity.findViewById(R.id.exit).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void adBannerGoesIntoAdsLayout() {
		LinearLayout ads = (LinearLayout) activity.findViewById(R.id.adsLayout);
		assertEquals(1, ads.getChildCount());
		assertTrue(ads.getChildAt(0) instanceof AdView);
		// The test drives the rest of the lifecycle so that teardown also runs with the banner in
		// place.
		controller.pause().stop().destroy();
	}

	@Test
	public void pauseReleasesMusicAndResumePlaysItAgain() {
		// The old player is kept, because after pause it must be in END (released) while the field
		// later holds a new one.
		MediaPlayer before = backgroundMusic();
		controller.pause();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(before).getState());
		controller.resume();
		assertTrue(backgroundMusic().isPlaying());

		// With music stored off, a pause and resume leave the new player silent.
		new Store(activity).save("music", 1);
		controller.pause().resume();
		assertFalse(backgroundMusic().isPlaying());
	}
}
