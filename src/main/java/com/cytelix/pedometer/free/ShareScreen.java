/*
 * Rebuilds a Run from the fragment arguments (steps, speed string, and duration and date in
 * milliseconds) and hands it to the hosting Main activity as the run to save. It then fills the
 * summary with distance, steps, elapsed time and a speed graph. The arguments must be set and the
 * host must be Main, or the reads and the cast fail.
 */
package com.cytelix.pedometer.free;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import config.Utils;

import database.Run;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

import widget.Graph;

public class ShareScreen extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.save_session_screen, null);
		Main activity = (Main) getActivity();
		Bundle args = getArguments();
		Run run = new Run(args.getInt("steps", 0),
				Run.getSpeedArray(Utils.getBundleString(args, "speeds", "")),
				args.getLong("duration", 0), new Date(args.getLong("date", 0)));
		activity.setRunToSave(run);

		NumberFormat format = NumberFormat.getNumberInstance();
		format.setMinimumFractionDigits(0);
		format.setMaximumFractionDigits(2);
		float meters = run.getSteps() * Utils.getStepMeterConst(activity);
		// Metric shows meters × 0.001 and otherwise shows miles. For example, 1500 steps at a
		// constant of 0.7 m make 1050 m, which shows as 1.05 or 0.65 (at most two decimals).
		if (Utils.isMetrics(activity)) {
			((TextView) view.findViewById(R.id.text_miles)).setText(format.format(meters * 0.001f));
			((TextView) view.findViewById(R.id.text_miles_label)).setText(R.string.text_label_meters);
		} else {
			((TextView) view.findViewById(R.id.text_miles)).setText(format.format(meters * 0.0006213712f));
			((TextView) view.findViewById(R.id.text_miles_label)).setText(R.string.text_label_miles);
		}
		((TextView) view.findViewById(R.id.text_steps)).setText(run.getSteps() + "");
		// Milliseconds become H:M:S; for example, 3725000 ms is 3725 s, shown as 01:02:05. Hours
		// do not wrap at 24.
		long seconds = run.getDuration() / 1000;
		((TextView) view.findViewById(R.id.text_counter)).setText(String.format(Locale.US, "%02d:%02d:%02d",
				seconds / 3600, (seconds / 60) % 60, seconds % 60));
		((Graph) view.findViewById(R.id.run_graph)).setSpeeds(run.getSpeeds());
		return view;
	}
}
