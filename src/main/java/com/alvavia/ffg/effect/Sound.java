/*
 * Plays the game's audio through MediaPlayer: one background track kept for the object's lifetime,
 * plus short effect clips. The constructor creates the background player through initMp, and
 * playBg, switchBg and destroyBg then act on that same player. Each effect method releases its
 * previous player before it creates and starts a new one, so each effect has at most one live
 * player.
 */
package com.alvavia.ffg.effect;

import android.content.Context;
import android.media.MediaPlayer;

import com.alvavia.ffg.R;

public class Sound {

	private Context context;
	/**
	 * Only mp_bg is created once and kept; the other fields get a fresh player on every call, after
	 * the previous one is released.
	 */
	private MediaPlayer mp_bg, mp_click, mp_fail, mp_no, mp_pass, mp_yes;
	public int isMusic;

	public Sound(Context context) {
		this.context = context;
		initMp();
	}

	public void click() {
		try {
			if (mp_click != null)
				mp_click.release();
			// Any failure while creating or starting the clip is caught and printed, so a sound
			// that cannot play never stops the caller's game logic.
			mp_click = MediaPlayer.create(context, R.raw.click);
			mp_click.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void destroyBg() {
		mp_bg.release();
	}

	public void fail() {
		try {
			if (mp_fail != null)
				mp_fail.release();
			mp_fail = MediaPlayer.create(context, R.raw.fail);
			mp_fail.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initMp() {
		mp_bg = MediaPlayer.create(context, R.raw.music);
	}

	public void no() {
		try {
			if (mp_no != null)
				mp_no.release();
			mp_no = MediaPlayer.create(context, R.raw.no);
			mp_no.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void pass() {
		try {
			if (mp_pass != null)
				mp_pass.release();
			mp_pass = MediaPlayer.create(context, R.raw.pass);
			mp_pass.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void playBg() {
		try {
			// Looping is set again on every start, so a resume through switchBg also loops.
			mp_bg.setLooping(true);
			mp_bg.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void switchBg() {
		if (mp_bg.isPlaying()) {
			mp_bg.pause();
		} else {
			playBg();
		}
	}

	public void yes() {
		try {
			if (mp_yes != null)
				mp_yes.release();
			mp_yes = MediaPlayer.create(context, R.raw.yes);
			mp_yes.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
