/*
 * Fragment that only inflates the static disclaimer layout, with a null parent, so the root's XML
 * layout parameters are not applied.
 */
package com.cytelix.pedometer.free;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LegalDesclaimer extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.legal_desclaimer, null);
	}
}
