/*
 * Stand-in for AdMob's AdView (Google Ads SDK), which can't be had here: an empty view
 * that layout main holds as the ad slot; it loads and shows no ad.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Loads no ad, unlike AdMob.
	 */
	public void loadAd(AdRequest request) {
	}
}
