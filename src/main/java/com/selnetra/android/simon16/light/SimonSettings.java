package com.selnetra.android.simon16.light;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Sound and vibration settings. SimonThread and Simon16 read the "play_sound" and "vibrate"
 * preferences stored here.
 */
public class SimonSettings extends PreferenceActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences);
	}

}
