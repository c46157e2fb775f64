/*
 * Drives whole runs: a run is started from the dashboard, the WorkerService that the activity
 * asked for is built from that intent, and accelerometer events and the service's own timer then
 * take the runner's part. The static service field holds the running service, so the helpers can
 * reach it and stopService can destroy it after each test. The timer runs in real time, so tests
 * wait with sleeps and jump timerCount close to a minute to reach the minute tick quickly; steps
 * are read from WorkerService.counter or from the screens.
 */
package com.cytelix.pedometer.free;

import static com.cytelix.pedometer.free.Host.click;
import static com.cytelix.pedometer.free.Host.context;
import static com.cytelix.pedometer.free.Host.idle;
import static com.cytelix.pedometer.free.Host.launch;
import static com.cytelix.pedometer.free.Host.start;
import static com.cytelix.pedometer.free.Host.store;
import static com.cytelix.pedometer.free.Host.storedRuns;
import static com.cytelix.pedometer.free.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import database.Run;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RunTest {

	static Sensor accelerometer;
	static ServiceController<WorkerService> service;

	// the device has an accelerometer
	@Before
	public void accelerometer() {
		// Added before each test so the service finds an accelerometer; events are later sent to
		// its listeners through this same sensor.
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) context().getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
	}

	@After
	public void stopService() {
		if (service != null) {
			// Clearing the field after destroying lets the next startRun build a fresh service.
			service.destroy();
			service = null;
		}
	}

	// Start on the dashboard, Ready, Set, Go; the host then creates the service that was started
	static Main startRun() throws Exception {
		return startRun(launch());
	}

	static Main startRun(Main main) throws Exception {
		main.runnerScreen.getView().findViewById(R.id.start_btn).performClick();
		// Advances the main looper's clock by 4 seconds so the countdown's posted steps run and
		// the service is asked to start.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		Intent started = shadowOf(main).getNextStartedService();
		assertEquals(WorkerService.class.getName(), started.getComponent().getClassName());
		// The started service is only recorded, so it is created here from its intent;
		// startCommand with flags 0 and start id 1 is its first start.
		service = Robolectric.buildService(WorkerService.class, started).create().startCommand(0, 1);
		// The tests' step counts start after these three readings, e.g. three strides afterwards
		// are expected to give 3 steps.
		accelerate(12);
		accelerate(2);
		accelerate(12);
		return main;
	}

	static void accelerate(float value) {
		shadowOf((SensorManager) context().getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { value, value, value }).build());
	}

	// a swing down and up again, as a stride moves the phone; steps come at least 250 ms apart
	static void strides(int count, float high, float low) throws InterruptedException {
		for (int i = 0; i < count; i++) {
			// Sleeping 260 ms before each swing keeps steps just over the 250 ms spacing.
			Thread.sleep(260);
			accelerate(low);
			accelerate(high);
		}
		idle();
	}

	// waits for the service's one-second timer to pass the given count of seconds
	static void waitForSeconds(int seconds) throws InterruptedException {
		// The deadline allows 5 seconds beyond the requested count, e.g. 65 seconds for 60; after
		// timerCount is set to 58, a wait for 60 takes about two real seconds. The final sleep and
		// idle let the tick's posted screen updates land.
		long end = System.currentTimeMillis() + 5000 + seconds * 1000L;
		while (service.get().timerCount < seconds && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		Thread.sleep(100);
		idle();
	}

	static Notification runNotification() {
		return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(123456);
	}

	@Test
	public void runCountsStepsTimeAndASpeedPointEachMinute() throws Exception {
		Main main = startRun();
		View dashboard = main.runnerScreen.getView();
		assertEquals(123456, shadowOf(service.get()).getLastForegroundNotificationId());

		strides(3, 12, 2);
		assertEquals("3", text(dashboard, R.id.text_steps));
		click(dashboard, R.id.text_calories);
		// Upgrading from the calorie dialog while offline is expected to end in the no-connection
		// toast.
		click(ShadowDialog.getLatestDialog(), R.id.custom_dialog_udate_to_pro);
		assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());

		waitForSeconds(1);
		assertTrue(text(dashboard, R.id.text_counter).matches("00:00:0[1-9]"));

		service.get().timerCount = 58;
		waitForSeconds(60);
		widget.Graph graph = (widget.Graph) dashboard.findViewById(R.id.run_graph);
		assertEquals(2, graph.speeds.length);
		// One point at the start and one for the minute; three steps give 3 × 0.75 = 2.25.
		assertEquals(3 * 0.75, graph.speeds[1], 0.001);
		Run kept = config.Utils.getTemporaryRun(context());
		assertEquals(3, kept.getSteps());
		assertEquals(60000, kept.getDuration());
	}

	@Test
	public void minuteTickRestoresTheKeptRunAfterTheServiceRestarts() throws Exception {
		config.Utils.setTemporaryRun(context(), new Run(50, new double[] { 0, 30, 40 }, 120000, new java.util.Date(1700000000000L)));
		Main main = startRun();
		service.get().timerCount = 58;
		waitForSeconds(60);

		// At the minute tick the kept run is expected to be restored rather than extended: 120000
		// ms shows as 00:02:00, steps stay 50 and the duration stays 120000, while one point is
		// added to the three speeds, giving 4.
		assertEquals("00:02:00", text(main.runnerScreen.getView(), R.id.text_counter));
		assertEquals("50", text(main.runnerScreen.getView(), R.id.text_steps));
		Run kept = config.Utils.getTemporaryRun(context());
		assertEquals(50, kept.getSteps());
		assertEquals(120000, kept.getDuration());
		assertEquals(4, kept.getSpeeds().length);
	}

	@Test
	public void pauseStopsCountingAndTheNotificationOffersResume() throws Exception {
		Main main = startRun();
		View dashboard = main.runnerScreen.getView();
		// each Stop pauses the run while the end dialog is open, each Resume runs it again
		for (int i = 0; i < 2; i++) {
			click(dashboard, R.id.run_btn_stop);
			strides(1, 12, 2);
			// A counter of 0 shows that the stride taken while the end dialog was open was not
			// counted.
			assertEquals(0, WorkerService.counter);
			click(ShadowDialog.getLatestDialog(), R.id.resume_session);
		}
		strides(1, 12, 2);
		assertEquals(1, WorkerService.counter);

		click(dashboard, R.id.run_btn_pause);
		assertEquals("RUN PAUSED", text(dashboard, R.id.text_counter));
		// Pausing is expected to switch the notification's action to Resume; strides while paused
		// leave the counter at 1.
		assertEquals("Resume", runNotification().actions[0].title.toString());
		strides(2, 12, 2);
		assertEquals(1, WorkerService.counter);

		// the system fires the full-screen intent once when the notification is first shown
		runNotification().fullScreenIntent.send();
		idle();
		// The Resume action restarts counting and switches its label back to Pause.
		runNotification().actions[0].actionIntent.send();
		idle();
		assertEquals("Pause", runNotification().actions[0].title.toString());
		strides(1, 12, 2);
		assertEquals(2, WorkerService.counter);
	}

	@Test
	public void savedRunIsShownThenStoredInMillisecondsAndListed() throws Exception {
		Main main = startRun();
		strides(2, 12, 2);
		waitForSeconds(2);

		click(main.runnerScreen.getView(), R.id.run_btn_stop);
		click(ShadowDialog.getLatestDialog(), R.id.end_run_and_save_session);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		View share = main.shareScreen.getView();
		assertEquals("2", text(share, R.id.text_steps));
		assertEquals(View.VISIBLE, main.btnSave.getVisibility());
		String time = text(share, R.id.text_counter);

		main.btnSave.performClick();
		click(ShadowDialog.getLatestDialog(), R.id.end_run);
		ActivityController<Main> saved = Host.start(shadowOf(main).getNextStartedActivity());
		// recreated, as on a configuration change: the run stays stored once, with no upgrade offer
		saved.recreate();
		idle();
		Main sessions = saved.get();
		assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.upgrade_dialog_procced_btn));

		ArrayList<Run> runs = storedRuns();
		assertEquals(1, runs.size());
		assertEquals(2, runs.get(0).getSteps());
		// Only the seconds of hh:mm:ss are read, which is enough for a run of about two seconds:
		// 00:00:02 gives 02, so 2000 ms are expected in the database.
		assertEquals(Integer.parseInt(time.substring(6)) * 1000L, runs.get(0).getDuration());
		assertTrue(runs.get(0).getDuration() >= 2000);
		assertEquals("1", text(sessions.sessionScreen.getView(), R.id.session_text_total_sessions));
	}

	@Test
	public void theFreeVersionOffersTheUpgradeWithThreeRunsStored() throws Exception {
		for (int i = 0; i < 3; i++) {
			// Three runs with dates one millisecond apart, so the run saved next would be the
			// fourth.
			store(100, 60000, 1700000000000L + i);
		}
		Main main = startRun();
		click(main.runnerScreen.getView(), R.id.run_btn_stop);
		click(ShadowDialog.getLatestDialog(), R.id.end_run_and_save_session);
		main.btnSave.performClick();
		click(ShadowDialog.getLatestDialog(), R.id.end_run);

		start(shadowOf(main).getNextStartedActivity());
		Dialog upgrade = ShadowDialog.getLatestDialog();
		assertNotNull(upgrade.findViewById(R.id.upgrade_dialog_procced_btn));
		click(upgrade, R.id.upgrade_dialog_procced_btn);
		// After the upgrade offer the count is expected to stay at three, so the fourth run is not
		// stored.
		assertEquals(3, storedRuns().size());
	}

	@Test
	public void deleteOnTheShareScreenAndDiscardInTheEndDialogStoreNothing() throws Exception {
		Main main = startRun();
		click(main.runnerScreen.getView(), R.id.run_btn_stop);
		click(ShadowDialog.getLatestDialog(), R.id.end_run_and_save_session);
		main.onBackPressed();
		Dialog delete = ShadowDialog.getLatestDialog();
		assertEquals("Are you sure you want to delete this session ?", text(delete.getWindow().getDecorView(), R.id.textView1));
		click(delete, R.id.not_end_run);
		main.btnDelete.performClick();
		click(ShadowDialog.getLatestDialog(), R.id.end_run);
		Main fresh = Host.<Main> start(shadowOf(main).getNextStartedActivity()).get();
		assertEquals("0", text(fresh.runnerScreen.getView(), R.id.text_session));
		// The first run's service is destroyed and cleared here, so the second startRun can build
		// its own.
		service.destroy();

		service = null;
		main = startRun();
		click(main.runnerScreen.getView(), R.id.run_btn_stop);
		click(ShadowDialog.getLatestDialog(), R.id.end_run_and_discard_session);
		// Discarding is expected to finish the activity and start Main again, with nothing stored.
		assertTrue(main.isFinishing());
		assertEquals(Main.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, storedRuns().size());
	}

	@Test
	public void gpsTurnedOnDuringTheRunIsFollowed() throws Exception {
		Main main = launch();
		LocationManager gps = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		startRun(main);
		// GPS comes on after the run has started, and a minute tick passes before the fix is sent.
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		service.get().timerCount = 58;
		waitForSeconds(60);

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setAccuracy(5);
		shadowOf(gps).simulateLocation(fix);
		idle();
		assertEquals(5, service.get().acc, 0);
	}

	@Test
	public void sensitivityIsStoredAndReachesTheRunningService() throws Exception {
		Main main = startRun();
		// Swings up to 4.5 are expected to go uncounted at the starting sensitivity: three more
		// strides leave counted unchanged.
		strides(3, 4.5f, 2);
		int counted = WorkerService.counter;
		strides(3, 4.5f, 2);
		assertEquals(counted, WorkerService.counter);

		click(Host.settings(main), R.id.settings_sensitivity_btn);
		// The first item of the sensitivity list is expected to store 10, after which the same
		// weak strides are counted.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		assertEquals(10, config.Utils.getSensitivity(main));
		strides(3, 4.5f, 2);
		assertTrue(WorkerService.counter > counted);
	}
}
