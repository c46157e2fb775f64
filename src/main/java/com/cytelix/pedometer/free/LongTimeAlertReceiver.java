/*
 * Shows a recurring reminder notification and then schedules itself to run again. Each broadcast
 * whose "alarm" extra contains "ok" reads a counter from a private SharedPreferences file, picks
 * one of three messages, and saves the next counter value. It then posts a notification that opens
 * Main and sets an RTC_WAKEUP alarm that sends the same broadcast again. The saved counter is the
 * only state kept between runs, so the messages cycle from one alarm to the next.
 */
package com.cytelix.pedometer.free;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import config.AppConfig;

import java.util.Calendar;
import java.util.Date;

public class LongTimeAlertReceiver extends BroadcastReceiver {

	private static final String LONGTIMEALERTTEXTFIRST = "You used to like walking: keep up that habit! take a stroll with Pedometer!";

	private static final String LONGTIMEALERTTEXTSECOND = "You've made great progress lately! Come back and show us what you've got!";

	private static final String LONGTIMEALERTTEXTTHIRD = "Why don't you go for a walk or jog today? Use your Pedometer to track steps, distance and calories!";

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		int nextAlertNumber = 0;
		// Expects an "alarm" string extra on the intent; if its value does not contain "ok",
		// nothing happens.
		if (intent.getStringExtra("alarm").contains("ok")) {
			SharedPreferences.Editor thePrefs = context.getSharedPreferences(AppConfig.LONGTIMEALERTPREF, Context.MODE_PRIVATE).edit();
			SharedPreferences prefs = context.getSharedPreferences(AppConfig.LONGTIMEALERTPREF, Context.MODE_PRIVATE);
			// The default applies when no counter is stored yet. Any value other than 1 or 2
			// selects the third message and resets the counter to 1. For example, a stored 2 shows
			// the second text and stores 3, and the next run shows the third text and stores 1.
			int longTimeAlertPref = prefs.getInt(AppConfig.LONGTIMEALERTPREF, AppConfig.LONGTIMEALERT_NUMBER);

            String longTimeAlertMessage = "";

			// Rotate through the three reminder texts
			if (longTimeAlertPref == 1) {
				longTimeAlertMessage = LONGTIMEALERTTEXTFIRST;
				nextAlertNumber = 2;
			} else if (longTimeAlertPref == 2) {
				longTimeAlertMessage = LONGTIMEALERTTEXTSECOND;
				nextAlertNumber = 3;
			} else {
				longTimeAlertMessage = LONGTIMEALERTTEXTTHIRD;
				nextAlertNumber = 1;
			}
			thePrefs.putInt(AppConfig.LONGTIMEALERTPREF, nextAlertNumber);
			// commit() writes synchronously, so the next counter is saved before the receiver
			// returns.
			thePrefs.commit();

			NotificationManager notificationManager;
			Notification note;

			// Notification.BigTextStyle requires Jelly Bean, so older devices use the legacy
			// constructor and setLatestEventInfo.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				if ("free".contains("free")) {
					note = new Notification(R.drawable.pedometer_icon, "Reminder", System.currentTimeMillis());
				} else {
					note = new Notification(R.drawable.pedometer_icon_pro, "Reminder", System.currentTimeMillis());
				}
				Intent i = new Intent(context, Main.class);
				PendingIntent pi = PendingIntent.getActivity(context, 0, i, 0);
				note.setLatestEventInfo(context, "Runner's Buddy", longTimeAlertMessage, pi);
				note.flags |= Notification.FLAG_AUTO_CANCEL;
				notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// Id 0 is used on both paths, so a new reminder replaces one that is still
				// showing.
				notificationManager.notify(0, note);
			} else {
				Notification noti;
				if ("free".contains("free")) {
					Intent notificationIntent = new Intent(context, Main.class);
					PendingIntent pIntent = PendingIntent.getActivity(context, 0, notificationIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					Intent myIntent = new Intent();
					PendingIntent fullScreenIntent = PendingIntent.getBroadcast(context, 0, myIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					// BigTextStyle lets the full message expand past the single-line content text.
					noti = new Notification.BigTextStyle(

					new Notification.Builder(context).setContentIntent(pIntent).setContentTitle("Reminder")
							.setContentText(longTimeAlertMessage).setFullScreenIntent(fullScreenIntent, true)
							.setSmallIcon(R.drawable.pedometer_icon)).bigText(longTimeAlertMessage).build();

				} else {
					Intent notificationIntent = new Intent(context, Main.class);
					PendingIntent pIntent = PendingIntent.getActivity(context, 0, notificationIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					Intent myIntent = new Intent();
					PendingIntent fullScreenIntent = PendingIntent.getBroadcast(context, 0, myIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					noti = new Notification.BigTextStyle(

					new Notification.Builder(context).setContentIntent(pIntent).setContentTitle("Reminder")
							.setContentText(longTimeAlertMessage).setFullScreenIntent(fullScreenIntent, true)
							.setSmallIcon(R.drawable.pedometer_icon_pro)).bigText(longTimeAlertMessage).build();

				}
				noti.flags |= Notification.FLAG_AUTO_CANCEL;
				notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(0, noti);
			}
			// Schedule the next reminder one week from now
			AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent inte = new Intent(context, LongTimeAlertReceiver.class);
			inte.putExtra("alarm", "ok");
			// With request code 0, FLAG_CANCEL_CURRENT replaces any earlier pending broadcast, so
			// only one reminder alarm is pending at a time.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, inte, PendingIntent.FLAG_CANCEL_CURRENT);
			Calendar myCal = Calendar.getInstance();
			// The trigger time is the current wall-clock time plus the interval in milliseconds.
			myCal.setTimeInMillis(new Date().getTime() + AppConfig.LONGTIMEALERTINTERVAL);
			mgr.set(AlarmManager.RTC_WAKEUP, myCal.getTimeInMillis(), pendingIntent);
		}
	}

}
