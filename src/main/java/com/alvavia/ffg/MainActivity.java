/*
 * Menu screen that starts GameActivity at level 1 for difficulty 0, 1 or 2. Each difficulty button
 * shows the level stored under pass0, pass1 or pass2. It also offers a music and sound dialog
 * backed by Store, an HTML help dialog, an exit button and a banner ad. Music follows the same
 * cycle as in GameActivity: onResume creates a Sound and starts it when the stored music flag is
 * 0, and onPause stops it. The settings dialog therefore toggles the Sound from the latest resume.
 */
package com.alvavia.ffg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.alvavia.ffg.effect.Sound;

/**
 * 主界面
 * 
 */
public class MainActivity extends Activity {
	// 难度级别
	private final int leisure = 0;
	/**
	 * leisure, challenge and death are sent as the difficulty extra. GameActivity sends the same
	 * value again when it restarts.
	 */
	private final int challenge = 1;
	private final int death = 2;
	private Sound music;
	
	/**
	 * Public so that GameActivity builds its banner with the same id.
	 */
	public static final String ADMOB_PUBLISHER_ID = "YOUR_ADMOB_PUBLISHER_ID";
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		
		// One Store serves all three labels; keys that were never saved read as 0.
		final Store store = new Store(this);
		Button easyBtn = (Button) findViewById(R.id.easy);
		// The key is "pass" followed by the difficulty value, so if pass0 holds 5 the button's
		// text ends in (5).
		int pass = store.load("pass0");
		easyBtn.setText(getResources().getText(R.string.easy) + "(" + pass
				+ ")");
		easyBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(MainActivity.this, GameActivity.class);
				// CLEAR_TOP closes any activities above an existing GameActivity in the task.
				// Every start sends level 1 and a score of 0.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("difficulty", leisure); // 传递难度参数
				i.putExtra("pass", 1); // 从第一关开始
				i.putExtra("totalScore", 0);
				startActivity(i);
			}
		});

		Button medButton = (Button) findViewById(R.id.medium);
		pass = store.load("pass1");
		medButton.setText(getResources().getText(R.string.medium) + "(" + pass
				+ ")");
		medButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(MainActivity.this, GameActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("difficulty", challenge); // 传递难度参数
				i.putExtra("pass", 1); // 从第一关开始
				i.putExtra("totalScore", 0);
				startActivity(i);
			}
		});

		Button hardBtn = (Button) findViewById(R.id.hard);
		pass = store.load("pass2");
		hardBtn.setText(getResources().getText(R.string.hard) + "(" + pass
				+ ")");
		hardBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(MainActivity.this, GameActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("difficulty", death);// 传递难度参数
				i.putExtra("pass", 1);// 从第一关开始
				i.putExtra("totalScore", 0);
				startActivity(i);
			}
		});

		Button settingBtn = (Button) findViewById(R.id.setting);
		settingBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same two-item dialog as in GameActivity: a stored 1 shows the item unchecked,
				// and any other value shows it checked.
				final Store store = new Store(MainActivity.this);
				int musicVal = store.load("music");
				int soundVal = store.load("sound");
				boolean musicFlag = true;
				boolean soundFlag = true;
				if (musicVal == 1)
					musicFlag = false;
				if (soundVal == 1)
					soundFlag = false;
				AlertDialog.Builder build = new AlertDialog.Builder(
						MainActivity.this).setTitle(R.string.setting);
				String[] items = new String[] {
						getResources().getString(R.string.music),
						getResources().getString(R.string.sound) };
				boolean[] selected = new boolean[] { musicFlag, soundFlag };
				build.setMultiChoiceItems(items, selected,
						new DialogInterface.OnMultiChoiceClickListener() {
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {
								if (which == 0) {
									// music is the Sound created in onResume. It is toggled before
									// the new choice is saved.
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
						}).setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							// Empty handler: the button only closes the dialog, because each
							// choice was already saved when it was clicked.
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
							}
						}).show();
			}
		});

		Button helpBtn = (Button) findViewById(R.id.help);
		helpBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The help string is parsed as HTML so that markup in the resource is rendered in
				// the dialog.
				String helpContent = MainActivity.this.getResources().getString(R.string.help_content);				
				new AlertDialog.Builder(
						MainActivity.this).setTitle(R.string.help)
						.setMessage(Html.fromHtml(helpContent))
						.setPositiveButton(R.string.close,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {

									}
								}).show();

			}
		});

		Button exitBtn = (Button) findViewById(R.id.exit);
		exitBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Finishes only this activity.
				MainActivity.this.finish();
			}
		});
		
		LinearLayout adsLayout = (LinearLayout) this.findViewById(R.id.adsLayout);
		adView = new AdView(this, AdSize.BANNER, ADMOB_PUBLISHER_ID);
		adsLayout.addView(adView);
		AdRequest adRequest = new AdRequest();
		adView.loadAd(adRequest);
	}
	
	@Override
	protected void onDestroy() {
		// Destroys the banner before the activity goes away.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the track that onResume started.
		music.destroyBg();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new Sound is made on every resume and plays only when the stored music flag is 0.
		music = new Sound(this);
		Store store = new Store(this);
		if(store.load("music") == 0) {
			music.playBg();
		}
	}
}
