/*
 * Checks that both settings start ticked, and that clicking a box's row in the preference list
 * unticks it and stores false under its key. The search walks the adapter to the box's position,
 * so row order does not matter. getBoolean's default of true means a false can only come from a
 * stored value.
 */
package com.selnetra.android.simon16.light;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SimonSettingsTest {

	@Test
	public void bothCheckBoxesShowTickedAndUntickingStoresFalseUnderTheirKey() {
		SimonSettings settings = Robolectric.setupActivity(SimonSettings.class);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(settings);
		ListView list = settings.getListView();
		String[] keys = {"play_sound", "vibrate"};
		for (String key : keys) {
			CheckBoxPreference box = (CheckBoxPreference) settings.findPreference(key);
			assertTrue(box.isChecked());
			int position = 0;
			while (list.getAdapter().getItem(position) != box) {
				position++;
			}
			list.performItemClick(null, position, position);
			assertFalse(box.isChecked());
			assertFalse(sp.getBoolean(key, true));
		}
	}
}
