/*
 * Stand-in for the Kiip rewards SDK's Poptart, the reward pop-up: there is no reward art to show.
 */
package me.kiip.sdk;

import android.content.Context;

public class Poptart {

	/**
	 * Shows nothing, unlike Kiip.
	 */
	public void show(Context context) {
	}
}
