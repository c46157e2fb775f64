/*
 * Turns accelerometer readings into step events. It watches the averaged, scaled acceleration for
 * turns between rising and falling and treats a large enough swing between the last peak and
 * trough as a step. A running mean of swings sets the threshold, and each accepted step notifies
 * every listener, at most once per 250 ms.
 */
package detectors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.ArrayList;
import java.util.Date;

public class StepDetector implements SensorEventListener {

	private float mLimit = 12;
	private float mLastValues[] = new float[3 * 2];
	private float mScale[] = new float[2];
	private float mYOffset;

	private static final String TAG = "StepDetector";
	
	/**
	 * The running sum and count of swings are seeded so the starting mean is 1500/125 = 12.
	 */
	float diffSum = 125*mLimit;
	int diffCount = 125;

	private Context context;
	private float mLastDirections[] = new float[3 * 2];
	private float mLastExtremes[][] = { new float[3 * 2], new float[3 * 2] };
	private float mLastDiff[] = new float[3 * 2];
	private int mLastMatch = -1;

	private ArrayList<StepListener> mStepListeners = new ArrayList<StepListener>();

	/**
	 * mYOffset is 480. Only mScale[1] is read, for accelerometer events, and it equals -8, so each
	 * axis maps to 480 + 8*|a|.
	 */
	public StepDetector(Context context) {
		int h = 960;
		mYOffset = h * 0.5f;
		mScale[0] = -(mYOffset * 0.05098581f);
		mScale[1] = -(mYOffset * 0.016666668f);
	}

	public void setSensitivity(float sensitivity) {
		mLimit = sensitivity;
	}

	public float getAverage(){
		return diffSum/diffCount;
	}
	
	/**
	 * Also starts the 250 ms step timer. onSensorChanged reads lastDate, so a listener must be
	 * added before a step is tested.
	 */
	public void addStepListener(StepListener sl) {
		mStepListeners.add(sl);
		lastDate = new Date();
	}

	public Date dateCounter = new Date();
	private Date lastDate;
	@Override
	public void onSensorChanged(SensorEvent event) {
		Sensor sensor = event.sensor;
		synchronized (this) {	
			if (sensor.getType() == Sensor.TYPE_ORIENTATION) {
			} else {
				int j = (sensor.getType() == Sensor.TYPE_ACCELEROMETER) ? 1 : 0;
				
				if (j == 1) {
					float vSum = 0;
					dateCounter = new Date();
					for (int i = 0; i < 3; i++) {
						final float v = mYOffset + Math.abs(event.values[i]
								* mScale[j]);
						vSum += v;
					}
					int k = 0;
					float v = vSum / 3;

					float direction = (v > mLastValues[k] ? 1
							: (v < mLastValues[k] ? -1 : 0));
							
					if (direction == -mLastDirections[k]) {
						// Direction is reverse, maybe changed
						int extType = (direction > 0 ? 0 : 1);
						mLastExtremes[extType][k] = mLastValues[k];
						float diff = Math.abs(mLastExtremes[extType][k]
								- mLastExtremes[1 - extType][k]);
						
						// Swings of 200 or more never enter the mean, and those above 150 count as
						// 150.
						if (diff < 200) {
							if(diff > 150){
								diffSum += 150;
								diffCount++;
							} else{
								diffSum += diff;
								diffCount++;
							}						
						}

						// Past 1000 samples the count drops to 350 with the same mean, so newer
						// swings weigh more.
						if(diffCount > 1000){
							diffSum = (diffSum/diffCount) * 350;
							diffCount = 350;
						}
						
						
						// With mean 12 and sensitivity 12, a swing must exceed 12 + 12*12/100 =
						// 13.44.
						if ((diff > 4)
								&& (diff > (diffSum / diffCount) + ((diffSum / diffCount) * mLimit / 100))
								&& diff < 200 && ((diffSum / diffCount) > 2.5)) {

							boolean isAlmostAsLargeAsPrevious = diff > (mLastDiff[k] * 2 / 3);
							boolean isPreviousLargeEnough = mLastDiff[k] > (diff / 3);
							// Blocks a step on the opposite extreme type right after a step.
							boolean isNotContra = (mLastMatch != 1 - extType);

							if (isAlmostAsLargeAsPrevious
									&& isPreviousLargeEnough && isNotContra) {
								Date nowDate = new Date();
								long timediff = nowDate.getTime() - lastDate.getTime();
								
								if(timediff > 250) {
									lastDate.setTime(nowDate.getTime());
									for (StepListener stepListener : mStepListeners) {
										stepListener.onStep();
									}
	
									mLastMatch = extType;
								}
							} else {
								mLastMatch = -1;
							}
						}
						mLastDiff[k] = diff;
					}
					mLastDirections[k] = direction;
					mLastValues[k] = v;
				}
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

}
