/*
 * Test helpers that take the part of the device and the system: they set the battery, network and
 * GPS state, reset the app's static flags, start activities from their intents on Robolectric, run
 * the main looper's pending work, and read or write runs in the app's database. Each click and
 * each start is followed by idle, so that work the app posts to the main thread has run before a
 * test looks at the screen.
 */
package com.cytelix.pedometer.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import database.Run;
import database.RunsDataSource;

import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

// The device's part of a run or a test on Robolectric, and the app started as the system starts it.
final class Host {

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	// the battery at the given level, the device offline, GPS on
	static void device(int batteryLevel) {
		// a new process: the app's static state as it starts
		RunnerScreen.pause = false;
		WorkerService.pause = false;
		WorkerService.isStart = true;
		WorkerService.counter = 0;
		// A sticky broadcast stays available after it is sent, so the app can read the level when
		// it starts; level over a scale of 100 is the percentage, e.g. 80 for 80 %.
		context().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, batteryLevel).putExtra(BatteryManager.EXTRA_SCALE, 100));
		online(false);
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	static void online(boolean online) {
		// A connected Wi-Fi network when online, otherwise no active network at all.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	static Intent launcherIntent() {
		return context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
	}

	// starts the activity that the intent names, as the system does
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> start(Intent intent) throws ClassNotFoundException {
		// The component comes from the launcher intent or from an intent the app itself started,
		// so the class is loaded by its name; setup then creates, starts and resumes the activity.
		Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<T> controller = (ActivityController<T>) Robolectric.buildActivity(activity, intent).setup();
		idle();
		return controller;
	}

	static Main launch() throws ClassNotFoundException {
		device(80);
		return Host.<Main> start(launcherIntent()).get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Settings, from the top bar's menu button
	static View settings(Main main) {
		click(main.btnSettings.getRootView(), R.id.top_bar_menu_btn);
		return main.settingsScreen.getView();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static void click(View parent, int id) {
		parent.findViewById(id).performClick();
		idle();
	}

	static void click(Dialog dialog, int id) {
		click(dialog.getWindow().getDecorView(), id);
	}

	static void store(int steps, long duration, long date) {
		RunsDataSource db = new RunsDataSource(context());
		db.open();
		// The second value is steps × 0.75, e.g. 750 for 1000 steps.
		db.createRun(steps, new double[] { 0, steps * 0.75 }, duration, date);
		db.close();
	}

	static ArrayList<Run> storedRuns() {
		RunsDataSource db = new RunsDataSource(context());
		db.open();
		ArrayList<Run> runs = db.getAllRuns();
		db.close();
		return runs;
	}
}
