package com.cytelix.pedometer.free;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Starts Runner's Buddy on Robolectric, its host here: mvn -q test -Dtest=AppLauncher
 * It does the device's part (a battery at 80 %, the device offline, GPS on), starts the
 * manifest's launcher activity through its launcher intent, prints what the dashboard shows
 * and draws it to target/dashboard.png. The tests start the app the same way.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static void device(int batteryLevel) {
		context().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, batteryLevel).putExtra(BatteryManager.EXTRA_SCALE, 100));
		online(false);
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	static void online(boolean online) {
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	static Intent launcherIntent() {
		return context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
	}

	// starts the activity that the intent names, as the system does
	@SuppressWarnings("unchecked")
	static ActivityController<Main> start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<Main> controller = (ActivityController<Main>) Robolectric.buildActivity(activity, intent).setup();
		idle();
		return controller;
	}

	static Main launch() throws ClassNotFoundException {
		device(80);
		return start(launcherIntent()).get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void start() throws Exception {
		Main main = launch();
		View dashboard = main.runnerScreen.getView();
		System.out.println("Runner's Buddy dashboard");
		System.out.println("  sessions:    " + text(dashboard, R.id.text_session));
		System.out.println("  distance:    " + text(dashboard, R.id.text_toal_miles) + " ("
				+ text(dashboard, R.id.text_label_toal_miles) + ")");
		System.out.println("  total steps: " + text(dashboard, R.id.text_total_steps));
		System.out.println("  hours:       " + text(dashboard, R.id.text_hour));
		System.out.println("  calories:    " + text(dashboard, R.id.text_calories));

		View window = main.getWindow().getDecorView();
		window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		window.layout(0, 0, 480, 800);
		Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		File png = new File("target/dashboard.png");
		FileOutputStream out = new FileOutputStream(png);
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("  screenshot:  " + png.getAbsolutePath());
	}
}
