/*
 * Stand-in for Flurry Analytics' FlurryAgent, which can't be had here:
 * sessions are neither recorded nor sent anywhere.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

	/**
	 * Records nothing, unlike Flurry.
	 */
	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
