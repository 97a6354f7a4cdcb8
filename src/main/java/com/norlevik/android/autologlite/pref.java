package com.norlevik.android.autologlite;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen: units, currency symbol and the oil-change distances, stored in the default
 * shared preferences that every screen reads.
 */
public class pref extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
