/*
 * Checks the level menu: the three playable levels start Simon16 with a name and id, and the two
 * locked ones open SimonAds. click builds a fresh menu for each button, so each check sees only
 * its own Intent.
 */
package com.selnetra.android.simon16.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SimonPlayMenuTest {

	private Intent click(int buttonId) {
		SimonPlayMenu menu = Robolectric.setupActivity(SimonPlayMenu.class);
		menu.findViewById(buttonId).performClick();
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertNotNull(started);
		return started;
	}

	@Test
	public void eachLevelStartsTheGameWithItsNameAndId() {
		int[] buttons = {R.id.easy_button, R.id.medium_button, R.id.hard_button};
		String[] names = {"Easy", "Medium", "Hard"};
		for (int i = 0; i < buttons.length; i++) {
			Intent started = click(buttons[i]);
			assertEquals(Simon16.class.getName(), started.getComponent().getClassName());
			assertEquals(names[i], started.getStringExtra("DIFFICULTY"));
			// Ids follow the button order: Easy 0, Medium 1, Hard 2. The default -1 would show a
			// missing extra.
			assertEquals(i, started.getIntExtra("DIFFICULTY_ID", -1));
		}
	}

	@Test
	public void lockedLevelsOpenTheFullEditionScreenAndNeverAGame() {
		for (int button : new int[] {R.id.accelerator_button, R.id.shuffle_button}) {
			Intent started = click(button);
			assertEquals(SimonAds.class.getName(), started.getComponent().getClassName());
			// The locked levels carry no level extra to the ads screen.
			assertEquals(null, started.getStringExtra("DIFFICULTY"));
		}
	}
}
