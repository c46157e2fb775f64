/*
 * Robolectric tests that drive the settings screen of Main and check what each button leaves
 * behind: screen text, the "units" and "prefs" shared preferences, dialogs, toasts and started
 * intents. Most tests seed state first (stored runs, the units preference), then launch, open
 * settings, click and read views through the Host helpers. After every back press the test calls
 * idle() before reading the next screen, so the fragment change has run first. Distances in the
 * assertions follow from the stored stride in metres multiplied by steps.
 */
package com.cytelix.pedometer.free;

import static com.cytelix.pedometer.free.Host.click;
import static com.cytelix.pedometer.free.Host.context;
import static com.cytelix.pedometer.free.Host.idle;
import static com.cytelix.pedometer.free.Host.launch;
import static com.cytelix.pedometer.free.Host.online;
import static com.cytelix.pedometer.free.Host.settings;
import static com.cytelix.pedometer.free.Host.store;
import static com.cytelix.pedometer.free.Host.storedRuns;
import static com.cytelix.pedometer.free.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import config.Utils;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Looks the field up in the dialog's own views and casts it, so the id must name an EditText
	 * there. setText fires the field's text watchers, and the stride tests rely on that to refresh
	 * the preview label without a click.
	 */
	static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	@Test
	public void sessionsListTheSavedRunsWithTheirTotalsDetailAndDelete() throws Exception {
		// Two runs of 1000 steps over 30 minutes and 2000 steps over 45 minutes give totals of
		// 3000 steps and 75 minutes, shown as "1:15".
		store(1000, 30 * 60000L, 1700000000000L);
		store(2000, 45 * 60000L, 1700100000000L);
		Main main = launch();
		click(settings(main), R.id.settings_sessions_btn);
		View sessions = main.sessionScreen.getView();
		assertEquals("2", text(sessions, R.id.session_text_total_sessions));
		assertEquals("3000", text(sessions, R.id.session_text_total_steps));
		// 3000 steps × 0.75 m default stride = 2250 m ≈ 1.398 mi, shown as "1.4". The same 0.75 m
		// appears as 2.46 ft in the stride dialog.
		assertEquals("1.4", text(sessions, R.id.session_text_total_miles));
		assertEquals("1:15", text(sessions, R.id.session_text_total_hours));
		ListView list = (ListView) sessions.findViewById(R.id.session_list_view);
		// Row 1 is the second run stored, so the rows follow the order of storing. Its 2000 × 0.75
		// m = 1500 m ≈ 0.932 mi, shown as "0.93", and its time is hours and minutes only.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("00:45", text(row, R.id.session_list_hours));
		assertEquals("0.93", text(row, R.id.session_list_miles));
		assertEquals("2000", text(row, R.id.session_list_steps));

		// A tap opens the run on the runner screen, which then shows the run's date and its full
		// hh:mm:ss duration.
		list.performItemClick(row, 1, 1);
		idle();
		View detail = main.runnerScreen.getView();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.run_counter_date).getVisibility());
		assertEquals("2000", text(detail, R.id.text_steps));
		assertEquals("00:45:00", text(detail, R.id.text_counter));

		main.onBackPressed();
		idle();
		// The list is fetched again from the sessions view now on screen, and its long-click
		// listener is called directly.
		list = (ListView) main.sessionScreen.getView().findViewById(R.id.session_list_view);
		// A long press on row 0, the 1000-step run, opens a dialog; confirming with end_run
		// deletes that run and refreshes the session count to 1.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		click(ShadowDialog.getLatestDialog(), R.id.end_run);
		assertEquals(1, storedRuns().size());
		assertEquals(2000, storedRuns().get(0).getSteps());
		assertEquals("1", text(main.sessionScreen.getView(), R.id.session_text_total_sessions));
	}

	@Test
	public void unitsToggleSwitchesTheScreensToMetric() throws Exception {
		Main main = launch();
		click(settings(main), R.id.settings_units_toggle_buton);
		// The toggle writes "metric" to the "units" preferences file. The "" default would only
		// come back if nothing had been written.
		assertEquals("metric", context().getSharedPreferences("units", 0).getString("units", ""));
		main.onBackPressed();
		idle();
		View dashboard = main.runnerScreen.getView();
		assertEquals("Total km", text(dashboard, R.id.text_label_toal_miles));
		assertEquals("km", text(dashboard, R.id.text_miles_label));
		assertEquals("kph", text(dashboard, R.id.text_mph_label));
	}

	@Test
	public void strideLengthFromHeightInFeetAndInches() throws Exception {
		Main main = launch();
		click(settings(main), R.id.settings_stride_length_btn);
		Dialog stride = ShadowDialog.getLatestDialog();
		// Before any input the dialog shows the default stride of 0.75 m in feet.
		assertEquals("Current step size : 2.46 ft", text(stride.getWindow().getDecorView(),
				R.id.text_label_custom_dialog_stride_curent_step_size));
		// a lone separator is no number yet: the preview waits, Save asks for a number
		type(stride, R.id.edittext_custom_dialog_stride_height_feet, ".");
		click(stride, R.id.image_btn_custom_dialog_stride_save);
		assertTrue(stride.isShowing());
		// Save checks the fields, keeps the dialog open and stores nothing on this failure.
		assertEquals("For height and weight you must enter a number.", ShadowToast.getTextOfLatestToast());
		type(stride, R.id.edittext_custom_dialog_stride_height_feet, "5");
		type(stride, R.id.edittext_custom_dialog_stride_height_inch, "11");
		type(stride, R.id.edittext_custom_dialog_stride_weight, "150");
		// 5 ft 11 in = 1.524 + 0.2794 = 1.8034 m, and 0.4 × that is 0.7214 m, which the preview
		// shows as 2.3 ft before any Save.
		assertEquals("Current step size : 2.3 ft", text(stride.getWindow().getDecorView(),
				R.id.text_label_custom_dialog_stride_curent_step_size));
		click(stride, R.id.image_btn_custom_dialog_stride_save);

		assertFalse(stride.isShowing());
		assertEquals(0.4f * (5 * 0.3048f + 11 * 0.0254f), Utils.getStepMeterConst(main), 0.0001f);
		// Weight is stored in kilograms: 150 lb × 0.45359 = 68.04 kg.
		assertEquals(150 * 0.45359236f, main.getSharedPreferences("prefs", 0).getFloat("weight", 0), 0.001f);
	}

	@Test
	public void strideLengthRulesInMetricAndTheLimits() throws Exception {
		// The units are set before launch so the dialog reads its two height fields as metres and
		// centimetres.
		context().getSharedPreferences("units", 0).edit().putString("units", "metric").commit();
		store(6800, 60000, 1700000000000L);
		Main main = launch();
		View settings = settings(main);
		click(settings, R.id.settings_stride_length_btn);
		Dialog stride = ShadowDialog.getLatestDialog();
		// 3 m and 10 cm make 3.10 m, above the metric limit the toast names.
		type(stride, R.id.edittext_custom_dialog_stride_height_feet, "3");
		type(stride, R.id.edittext_custom_dialog_stride_height_inch, "10");
		click(stride, R.id.image_btn_custom_dialog_stride_save);
		assertTrue(stride.isShowing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("For height you must select a value less than 3 m"));
		type(stride, R.id.edittext_custom_dialog_stride_height_feet, "1");
		// 1 m and 80 cm make 1.80 m. That height passes, but weight 301 is still refused and the
		// stride stays at 0.75.
		type(stride, R.id.edittext_custom_dialog_stride_height_inch, "80");
		type(stride, R.id.edittext_custom_dialog_stride_weight, "301");
		click(stride, R.id.image_btn_custom_dialog_stride_save);
		assertTrue(stride.isShowing());
		assertEquals(0.75f, Utils.getStepMeterConst(main), 0);
		type(stride, R.id.edittext_custom_dialog_stride_weight, "70");
		click(stride, R.id.image_btn_custom_dialog_stride_save);
		assertFalse(stride.isShowing());
		// 0.4 × 1.80 m = 0.72 m once weight 70 is accepted.
		assertEquals(0.72f, Utils.getStepMeterConst(main), 0.0001f);
		main.onBackPressed();
		idle();
		// 6800 steps × 0.72 m = 4896 m, shown as 4.9 km.
		assertEquals("4.9", text(main.runnerScreen.getView(), R.id.text_toal_miles));

		// an untouched Save in imperial units keeps the stride
		context().getSharedPreferences("units", 0).edit().putString("units", "imperial").commit();
		// Settings is opened again because the back press left it.
		settings = settings(main);
		click(settings, R.id.settings_stride_length_btn);
		stride = ShadowDialog.getLatestDialog();
		click(stride, R.id.image_btn_custom_dialog_stride_save);
		assertFalse(stride.isShowing());
		assertEquals(0.72f, Utils.getStepMeterConst(main), 0.0001f);

		click(settings, R.id.settings_stride_length_btn);
		stride = ShadowDialog.getLatestDialog();
		// 10 ft 1 in is over the imperial height limit, so the dialog stays open and the stride is
		// unchanged.
		type(stride, R.id.edittext_custom_dialog_stride_height_feet, "10");
		type(stride, R.id.edittext_custom_dialog_stride_height_inch, "1");
		click(stride, R.id.image_btn_custom_dialog_stride_save);
		assertTrue(stride.isShowing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("For height you must select a value less than 10 feet"));
	}

	@Test
	public void tipsOffStopsTheTipsCheckAtLaunch() throws Exception {
		Main main = launch();
		click(settings(main), R.id.settings_tips_toggle_buton);
		// The toggle stores "off" under "tips" in the "prefs" file.
		assertEquals("off", main.getSharedPreferences("prefs", 0).getString("tips", ""));

		Host.device(80);
		online(true);
		// A second launch goes through the launcher intent while online. No dialog has been shown
		// in this test, so the launch opened none.
		Host.start(Host.launcherIntent());
		assertTrue(Main.isStarted);
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void legalDisclaimerShowsItsTextAndBackReturnsToSettings() throws Exception {
		Main main = launch();
		click(settings(main), R.id.settings_legal_disclaimer_btn);
		ArrayList<View> shown = new ArrayList<View>();
		// Collects every view in the disclaimer screen whose text matches the disclaimer string.
		// Exactly one is expected.
		main.legalDisclaimer.getView().findViewsWithText(shown, main.getString(R.string.legal_desclaimer),
				View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, shown.size());
		main.onBackPressed();
		idle();
		// curentFragment holds the name of the screen in front, here the one back returned to.
		assertEquals("Settings", main.curentFragment);
		assertTrue(main.settingsScreen.isAdded());
	}

	@Test
	public void helpShowsTheIntroPagesAndSkipClosesIt() throws Exception {
		Main main = launch();
		click(settings(main), R.id.settings_help_btn);
		// Robolectric only records started activities, so the test starts the recorded intro
		// intent itself.
		Intent help = shadowOf(main).getNextStartedActivity();
		assertEquals(IntroActvity.class.getName(), help.getComponent().getClassName());
		Activity intro = Host.start(help).get();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) intro.findViewById(R.id.viewpager);
		assertEquals(intro.getString(R.string.intro_screen_1_text), text(pager.getChildAt(0), R.id.intro_text));

		// Paging and then idling lays out page 2, and the dot indicator switches to the dots_2
		// image.
		pager.setCurrentItem(1);
		idle();
		assertEquals(intro.getString(R.string.intro_screen_2_text), text(pager.getChildAt(1), R.id.intro_text));
		assertEquals(R.drawable.dots_2,
				shadowOf(((android.widget.ImageView) intro.findViewById(R.id.intro_dot)).getDrawable()).getCreatedFromResId());
		click(intro.getWindow().getDecorView(), R.id.intro_skip_btn);
		assertTrue(intro.isFinishing());
	}

	@Test
	public void rateFeedbackAndUpgradeOpenTheirPages() throws Exception {
		Main main = launch();
		View settings = settings(main);
		click(settings, R.id.settings_rate_us_btn);
		// The rate button only toasts until online(true) is set.
		assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());

		online(true);
		click(settings, R.id.settings_rate_us_btn);
		// Each call to getNextStartedActivity takes the next recorded intent, in the order
		// started. Rate opens the free app's store page and upgrade opens the pro app's page.
		assertEquals("https://play.google.com/store/apps/details?id=com.cytelix.pedometer.free",
				shadowOf(main).getNextStartedActivity().getDataString());
		click(settings, R.id.settings_update_btn);
		assertEquals("https://play.google.com/store/apps/details?id=com.cytelix.pedometer.pro",
				shadowOf(main).getNextStartedActivity().getDataString());

		click(settings, R.id.settings_send_feedback_btn);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The feedback mail is the intent wrapped in the chooser under EXTRA_INTENT. Only fixed
		// parts of its body are checked, since the model and OS values vary by device.
		String body = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body.contains("Runner's Buddy - Pedometer FREE\nApp Version: 1.0\nDevice Model : "));
		assertTrue(body.contains("OS Version : Android "));
	}

	@Test
	public void backMovesBetweenTheScreens() throws Exception {
		Host.device(80);
		ActivityController<Main> app = Host.start(Host.launcherIntent());
		Main main = app.get();
		settings(main);
		main.onBackPressed();
		idle();
		assertEquals("Runner", main.curentFragment);
		// Back from settings returns to the runner screen, where the GPS signal view is visible.
		assertEquals(View.VISIBLE, main.gps_signal.getVisibility());

		click(settings(main), R.id.settings_sessions_btn);
		main.onBackPressed();
		idle();
		assertEquals("Settings", main.curentFragment);
		assertTrue(main.settingsScreen.isAdded());

		// the screen recreated, as on a configuration change, keeps the settings
		app.recreate();
		idle();
		// recreate replaces the activity, so it is read again through app.get().
		assertEquals("Settings", app.get().curentFragment);
		assertTrue(app.get().settingsScreen.isAdded());
	}
}
