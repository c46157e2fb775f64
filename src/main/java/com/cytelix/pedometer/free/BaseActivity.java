package com.cytelix.pedometer.free;

import android.support.v4.app.FragmentActivity;

import me.kiip.sdk.Poptart;

public class BaseActivity extends FragmentActivity {

	// shows the Kiip reward of a moment, when there is one
	public void onPoptart(Poptart poptart) {
		// Null means the moment has no reward, so nothing is shown.
		if (poptart != null) {
			poptart.show(this);
		}
	}
}
