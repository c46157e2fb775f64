/*
 * Checks the reminder that the app schedules when its activity is left: one alarm a week later,
 * whose firing posts a notification and schedules the next alarm a week on. The texts are expected
 * to rotate through three messages and start again with the first on the fourth firing.
 */
package com.cytelix.pedometer.free;

import static com.cytelix.pedometer.free.Host.context;
import static com.cytelix.pedometer.free.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	/**
	 * A week in milliseconds: 7 × 24 × 3600 × 1000.
	 */
	static final long WEEK = 604800000L;

	@Test
	public void leavingTheAppSetsAWeeklyReminderThatRotatesItsTexts() throws Exception {
		Host.device(80);
		long left = System.currentTimeMillis();
		Host.start(Host.launcherIntent()).pause().stop().destroy();

		ShadowAlarmManager alarms = shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.getType());
		// The alarm was set between the two clock readings, so its trigger lies a week after the
		// first at the earliest and a week after the second at the latest.
		assertTrue(alarm.getTriggerAtMs() >= left + WEEK && alarm.getTriggerAtMs() <= System.currentTimeMillis() + WEEK);

		List<String> reminders = new ArrayList<String>();
		for (int i = 0; i < 4; i++) {
			long fired = System.currentTimeMillis();
			alarms.fireAlarm(alarm);
			idle();
			reminders.add(shadowOf(shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE))
					.getNotification(0)).getContentText().toString());
			alarm = alarms.peekNextScheduledAlarm();
			// Alarms after the first firing are expected to wake the device, unlike the first,
			// which is plain RTC.
			assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
			assertTrue(alarm.getTriggerAtMs() >= fired + WEEK);
		}
		assertEquals(Arrays.asList(
				"You used to like walking: keep up that habit! take a stroll with Pedometer!",
				"You've made great progress lately! Come back and show us what you've got!",
				"Why don't you go for a walk or jog today? Use your Pedometer to track steps, distance and calories!",
				"You used to like walking: keep up that habit! take a stroll with Pedometer!"), reminders);
	}
}
