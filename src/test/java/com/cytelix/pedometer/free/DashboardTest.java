package com.cytelix.pedometer.free;

import static com.cytelix.pedometer.free.Host.launch;
import static com.cytelix.pedometer.free.Host.store;
import static com.cytelix.pedometer.free.Host.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	@Test
	public void dashboardShowsTheOverallStatsOfTheSavedRuns() throws Exception {
		store(1000, 30 * 60000L, 1700000000000L);
		store(2000, 45 * 60000L, 1700100000000L);

		View dashboard = launch().runnerScreen.getView();

		assertEquals("2", text(dashboard, R.id.text_session));
		assertEquals("3000", text(dashboard, R.id.text_total_steps));
		assertEquals("1.4", text(dashboard, R.id.text_toal_miles));
		assertEquals("Total miles", text(dashboard, R.id.text_label_toal_miles));
		assertEquals("01:15", text(dashboard, R.id.text_hour));
		assertEquals("pro", text(dashboard, R.id.text_calories));
	}
}
