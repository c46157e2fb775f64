/*
 * Stand-in for Appirater (com.sbstrm.appirater), the rate-this-app prompt: a small working
 * replacement. It counts launches and the days since the first one in its own preferences and,
 * past both thresholds, asks the user to rate the app.
 */
package com.sbstrm.appirater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class Appirater {

	private static final String PREFS = "appirater";
	/**
	 * These thresholds are fixed here; Appirater itself reads them from app resources.
	 */
	private static final int LAUNCHES_UNTIL_PROMPT = 7;
	private static final long DAYS_UNTIL_PROMPT = 3;
	private static final long DAY = 24 * 60 * 60 * 1000L;

	public static void appLaunched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}
		long launches = prefs.getLong("launch_count", 0) + 1;
		long firstLaunch = prefs.getLong("date_firstlaunch", System.currentTimeMillis());
		prefs.edit().putLong("launch_count", launches).putLong("date_firstlaunch", firstLaunch).commit();

		if (launches >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * DAY) {
			showRateDialog(context, prefs);
		}
	}

	private static void showRateDialog(final Context context, final SharedPreferences prefs) {
		new AlertDialog.Builder(context)
				.setTitle("Rate this app")
				.setMessage("If you enjoy using this app, would you mind taking a moment to rate it? Thanks for your support!")
				.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + context.getPackageName())));
						prefs.edit().putBoolean("dontshowagain", true).commit();
					}
				})
				.setNeutralButton("Later", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putLong("launch_count", 0).commit();
					}
				})
				.setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean("dontshowagain", true).commit();
					}
				})
				.show();
	}
}
