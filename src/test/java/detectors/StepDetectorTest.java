/*
 * Feeds synthetic accelerometer readings, with the same value on all three axes, into a fresh
 * StepDetector and counts its onStep calls through a listener. Real sleeps set the gap between
 * strides, so the timing is real.
 */
package detectors;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class StepDetectorTest {

	final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	StepDetector detector;
	int steps;

	void detector(int sensitivity) {
		detector = new StepDetector(RuntimeEnvironment.getApplication());
		detector.setSensitivity(sensitivity);
		detector.addStepListener(new StepListener() {
			@Override
			public void onStep() {
				steps++;
			}

			@Override
			public void passValue() {
			}
		});
	}

	void accelerate(float... values) {
		for (float value : values) {
			detector.onSensorChanged(
					SensorEventBuilder.newBuilder(accelerometer, new float[] { value, value, value }).build());
		}
	}

	// counts the steps of three strides between the two accelerations, 260 ms apart
	int strides(int sensitivity, float high, float low) throws InterruptedException {
		detector(sensitivity);
		// The warm-up high, low, high runs before steps is reset, so any step it triggers is not
		// counted.
		accelerate(high, low, high);
		steps = 0;
		for (int i = 0; i < 3; i++) {
			// 260 ms is just over the 250 ms gap that the test name says must pass between steps.
			Thread.sleep(260);
			accelerate(low, high);
		}
		return steps;
	}

	@Test
	public void aStepEachStrideAndNoneWithin250ms() throws InterruptedException {
		assertEquals(3, strides(85, 12, 2));
		// Six quick swings with no sleep add nothing, so the count stays 3.
		accelerate(2, 12, 2, 12, 2, 12);
		assertEquals(3, steps);
	}

	@Test
	public void sensitivitySetsTheSmallestSwingThatCounts() throws InterruptedException {
		// A swing from 4.5 to 2 counts nothing at sensitivity 85 but counts each stride at
		// sensitivity 10.
		assertEquals(0, strides(85, 4.5f, 2));
		assertEquals(3, strides(10, 4.5f, 2));
	}
}
