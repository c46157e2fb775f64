/*
 * Checks what the dashboard of the launched app shows: totals over runs written straight into the
 * database, the warnings for a low battery and a disabled GPS, the GPS icon for fixes of different
 * accuracy, and the ad slot. Each test sets up the device or the stored runs first, through
 * Host.store, Host.device or Host.launch, and only then starts the app, so that this state is in
 * place when the screens are built.
 */
package com.cytelix.pedometer.free;

import static com.cytelix.pedometer.free.Host.launch;
import static com.cytelix.pedometer.free.Host.store;
import static com.cytelix.pedometer.free.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;

import com.google.ads.AdView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	@Test
	public void dashboardShowsTheOverallStatsOfTheSavedRuns() throws Exception {
		// Two runs of 30 and 45 minutes, which the dashboard is expected to add up to 3000 steps
		// and 75 minutes, shown as 01:15.
		store(1000, 30 * 60000L, 1700000000000L);
		store(2000, 45 * 60000L, 1700100000000L);

		View dashboard = launch().runnerScreen.getView();

		assertEquals("2", text(dashboard, R.id.text_session));
		assertEquals("3000", text(dashboard, R.id.text_total_steps));
		assertEquals("1.4", text(dashboard, R.id.text_toal_miles));
		assertEquals("Total miles", text(dashboard, R.id.text_label_toal_miles));
		assertEquals("01:15", text(dashboard, R.id.text_hour));
		// The free version is expected to show the text pro in the calories field.
		assertEquals("pro", text(dashboard, R.id.text_calories));
	}

	@Test
	public void lowBatteryAndDisabledGpsAreWarned() throws Exception {
		// A level of 5 on a scale of 100, so a 5 % battery; the Low Battery alert is expected as
		// the first dialog shown, ahead of the GPS prompt.
		Host.device(5);
		LocationManager gps = (LocationManager) Host.context().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Main main = Host.<Main> start(Host.launcherIntent()).get();

		List<Dialog> shown = ShadowDialog.getShownDialogs();
		assertEquals("Low Battery", shadowOf((AlertDialog) shown.get(0)).getTitle().toString());
		AlertDialog prompt = (AlertDialog) shown.get(1);
		assertEquals("Your GPS seems to be disabled, do you want to enable it?", shadowOf(prompt).getMessage().toString());
		assertEquals(R.drawable.top_gps_icon_desibled, shadowOf(main.gps_signal.getDrawable()).getCreatedFromResId());
		// Accepting the prompt is expected to open the location settings for a result; idle runs
		// the click's posted work before the check.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void gpsIconFollowsTheAccuracyOfTheLastFix() throws Exception {
		Host.device(80);
		ActivityController<Main> app = Host.start(Host.launcherIntent());
		int[][] accuracyAndIcon = { { 5, R.drawable.top_gps_icon_good }, { 30, R.drawable.top_gps_icon_mediocre },
				{ 100, R.drawable.top_gps_icon_poor } };
		for (int[] expected : accuracyAndIcon) {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setAccuracy(expected[0]);
			// Each fix is stamped with the current time, as a fresh fix would be.
			fix.setTime(System.currentTimeMillis());
			shadowOf((LocationManager) Host.context().getSystemService(Context.LOCATION_SERVICE))
					.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
			// Pause and resume make the activity read the last fix again, so accuracies of 5, 30
			// and 100 metres are expected to give the good, mediocre and poor icons in turn.
			app.pause().resume();
			assertEquals(expected[1], shadowOf(app.get().gps_signal.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void theFreeVersionShowsTheAdSlot() throws Exception {
		View ad = launch().findViewById(R.id.ad);
		assertTrue(ad instanceof AdView);
		assertEquals(View.VISIBLE, ad.getVisibility());
	}
}
