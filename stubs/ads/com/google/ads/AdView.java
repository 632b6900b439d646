/*
 * Stand-in for the AdMob SDK's AdView, which no package registry serves: a plain, empty view that
 * takes the calls GameBase makes and shows no ads.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest adRequest) {
	}

	public void destroy() {
	}
}
