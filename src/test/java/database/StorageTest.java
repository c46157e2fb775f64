/*
 * Checks the JSON form of Run speeds and RunsDataSource storage on a Robolectric application
 * context: creating runs, reading them back by id and position, deleting them and the cap on
 * stored runs.
 */
package database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	@Test
	public void speedsGoToJsonAndBackAndBadInputGivesOneZero() {
		double[] speeds = { 0, 61.5, 70 };
		assertEquals("[0,61.5,70]", Run.getSpeedArray(speeds));
		// An array and a list give the same JSON, and whole numbers are written without ".0".
		assertEquals("[0,61.5,70]", Run.getSpeedArray(Arrays.asList(0.0, 61.5, 70.0)));
		assertArrayEquals(speeds, Run.getSpeedArray("[0,61.5,70]"), 0);
		// Empty input and a non-numeric element both give {0} instead of an exception.
		assertArrayEquals(new double[] { 0 }, Run.getSpeedArray(""), 0);
		assertArrayEquals(new double[] { 0 }, Run.getSpeedArray("[0,\"fast\"]"), 0);
	}

	@Test
	public void runsAreStoredListedFoundDeletedAndThreeAtMost() {
		RunsDataSource db = new RunsDataSource(RuntimeEnvironment.getApplication());
		// open must come before any query; the test closes the source at the end.
		db.open();
		Run first = db.createRun(1000, new double[] { 0, 600 }, 600000, 1700000000000L);
		Run second = db.createRun(2000, new double[] { 0, 700, 800 }, 1200000, 1700100000000L);
		assertEquals(1000, first.getSteps());
		assertArrayEquals(new double[] { 0, 700, 800 }, second.getSpeeds(), 0);
		assertEquals(1200000, second.getDuration());
		assertEquals(1700100000000L, second.getDate().getTime());

		assertEquals(2, db.getAllRuns().size());
		assertEquals(2000, db.getRunById(second.get_id()).getSteps());
		assertEquals(first.get_id(), db.getRunByPosition(0).get_id());
		// Positions count from 0 in the order of storing. A position past the end gives null.
		assertNull(db.getRunByPosition(2));

		db.deleteRun(first);
		// Deleting the first run shifts the later runs down one position.
		assertEquals(second.get_id(), db.getRunByPosition(0).get_id());
		db.createRun(3000, new double[] { 0 }, 60000, 1700200000000L);
		db.createRun(4000, new double[] { 0 }, 60000, 1700300000000L);
		// With three runs stored, a fourth create returns null and adds nothing, so the count
		// stays 3.
		assertNull(db.createRun(5000, new double[] { 0 }, 60000, 1700400000000L));
		assertEquals(3, db.getAllRuns().size());
		db.close();
	}
}
