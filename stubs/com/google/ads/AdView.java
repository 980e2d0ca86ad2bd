/*
 * Stand-in for the ad SDK's banner view: it shows no ad and calls no network. Only the members
 * that the game calls are here.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	/**
	 * adSize and publisherId are ignored here; the SDK's view sizes its banner from adSize.
	 */
	public AdView(Activity activity, AdSize adSize, String publisherId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
