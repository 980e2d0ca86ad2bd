/*
 * Hosts one game session: onCreate reads the difficulty and level from the launching Intent,
 * builds a GameView sized to the screen, shortens its time budget for the level, and adds a
 * progress bar and a banner ad to layout containers. The options menu restarts at level 1,
 * switches GameView between states 0 and 2, or opens a music and sound dialog that writes to
 * Store. onResume starts the view and creates a new Sound, playing music only when the stored flag
 * is 0. onPause cancels the view's pending callbacks and stops that Sound.
 */
package com.alvavia.ffg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.alvavia.ffg.effect.Sound;
import com.alvavia.ffg.view.GameView;

/**
 * 游戏界面
 */
public class GameActivity extends Activity {
	/**
	 * Replaced on every onResume and released in onPause; the settings dialog toggles it, so it
	 * always refers to the Sound of the current resume.
	 */
	public Sound music;
	private Store store;
	private GameView gameView;
	
	private AdView adView;
	
	//dp转px
	public int dipToPx(int dip) {
	    return (int) (0.5f + dip * getDisplayMetrics().density);
	}

	public DisplayMetrics getDisplayMetrics() {
		return getResources().getDisplayMetrics();
	}

	/** Called when the activity is first created. */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call has
		// to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.game);

		store = new Store(this);
		Display display = getWindowManager().getDefaultDisplay();
		// 从其他 Intent 里取值：
		Bundle extras = getIntent().getExtras();
		// A key missing from the Bundle reads as 0.
		int difficulty = extras.getInt("difficulty");
		int w = display.getWidth();
		int h = display.getHeight();
		gameView = new GameView(this, w, h, difficulty);
		//当前关卡
		gameView.pass = extras.getInt("pass");
		// Levels are capped at 19, so the cut below is never more than 19 × 4000 = 76000.
		if (gameView.pass >= 20) {
			gameView.pass = 19;
		}
		// 每关减少 4000 的时间
		int tmp = (gameView.progressTime - (gameView.pass*4000));
		// Current and total time both take the reduced value, so the bar starts full; level 3, for
		// example, removes 12000 from the view's starting progressTime.
		gameView.curProgress = tmp;
		gameView.progressTime = tmp;

		// The bar is kept in GameView's pb field; its maximum is the reduced time and its
		// secondary progress starts at 0.
		gameView.pb = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		gameView.pb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, dipToPx(32))); 
		gameView.pb.setMax(gameView.progressTime);
		gameView.pb.setProgress(gameView.curProgress);
		gameView.pb.setSecondaryProgress(0);

		LinearLayout pbLayout = (LinearLayout) this.findViewById(R.id.gpbLayout);
		pbLayout.addView(gameView.pb);
		
		int gameWidth = display.getWidth();
		// Height keeps the BODY_W:BODY_H ratio, with the integer division done first: a width of
		// 480 and a BODY_W of 100 give 4, which is then multiplied by BODY_H, and any remainder of
		// the width is dropped.
		int gameHeight = (display.getWidth()/gameView.BODY_W)*gameView.BODY_H;
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(gameWidth, gameHeight);
		LinearLayout centerLayout = (LinearLayout) this.findViewById(R.id.gcenterLayout);
		centerLayout.addView(gameView, layoutParams);
		
		LinearLayout adsLayout = (LinearLayout) this.findViewById(R.id.adsLayout2);
		// The banner uses the id defined in MainActivity and is destroyed in onDestroy.
		adView = new AdView(this, AdSize.BANNER, MainActivity.ADMOB_PUBLISHER_ID);
		adsLayout.addView(adView);
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);
	}

	// ***********************************菜单*************************************
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0, 1 and 2 are the cases handled in onOptionsItemSelected.
		menu.add(0, 0, 0, R.string.restart).setIcon(R.drawable.restart);
		menu.add(0, 1, 1, R.string.pauseorplay).setIcon(R.drawable.pause);
		menu.add(0, 2, 2, R.string.setting).setIcon(R.drawable.music);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Restart launches this activity again at level 1 with the same difficulty and a score of
		// 0, then finishes the current instance.
		case 0: {
			Intent i = new Intent(this, GameActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("difficulty", gameView.difficulty); // 传递难度参数
			i.putExtra("pass", 1); // 从第一关开始
			i.putExtra("totalScore", 0);
			startActivity(i);
			finish();
			break;
		}
		case 1: {
			// State 0 moves to 2; any other state moves back to 0.
			int state = gameView.gameState;
			if (state == 0) {
				gameView.toState(2);
			} else {
				gameView.toState(0);
			}
			break;
		}
		case 2: {
			final Store store = new Store(this);
			int musicVal = store.load("music");
			int soundVal = store.load("sound");
			// A stored 1 means off. Any other value, including the 0 returned for an unsaved key,
			// shows the item checked.
			boolean musicFlag = true;
			boolean soundFlag = true;
			if (musicVal == 1)
				musicFlag = false;
			if (soundVal == 1)
				soundFlag = false;
			AlertDialog.Builder build = new AlertDialog.Builder(this).setTitle(R.string.setting);
			String[] items = new String[] { getResources().getString(R.string.music), getResources().getString(R.string.sound) };
			boolean[] selected = new boolean[] { musicFlag, soundFlag };
			build.setMultiChoiceItems(items, selected, new DialogInterface.OnMultiChoiceClickListener() {
				public void onClick(DialogInterface dialog, int which,
						boolean isChecked) {
					if (which == 0) {
						// The background track is toggled first, then 0 is saved for on or 1 for
						// off, the values onResume checks.
						music.switchBg();
						if (isChecked) {
							store.save("music", 0);
						} else {
							store.save("music", 1);
						}
					} else {
						if (isChecked) {
							store.save("sound", 0);
						} else {
							store.save("sound", 1);
						}
					}

				}
			}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).show();
			break;
		}
		}
		// Returns false for every item, including unhandled ids.
		return false;
	}

	// *********************************逻辑函数***********************************
	@Override
	protected void onPause() {
		super.onPause();
		// Removes pending posts of the view as a Runnable while the activity is paused.
		gameView.removeCallbacks(gameView);
		music.destroyBg();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Calls run directly; this pairs with the removeCallbacks in onPause.
		gameView.run();
		music = new Sound(this);
		// Music plays only for a stored 0, which is also what load returns for a key that was
		// never saved.
		if (store.load("music") == 0) {
			music.playBg();
		}
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
}
