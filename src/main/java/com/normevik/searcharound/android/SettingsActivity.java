package com.normevik.searcharound.android;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/*
 * Edits the default SharedPreferences that the searches read: radius, sortBy and countryCode
 */
public class SettingsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
