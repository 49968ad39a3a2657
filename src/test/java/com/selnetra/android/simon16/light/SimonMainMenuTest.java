/*
 * Resolves the launcher Intent for the app's package through the package manager, which proves the
 * manifest makes SimonMainMenu the entry point. It then builds that activity from the same Intent
 * and clicks each button in turn.
 */
package com.selnetra.android.simon16.light;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher does: README's start command runs this. */
@RunWith(RobolectricTestRunner.class)
public class SimonMainMenuTest {

	@Test
	public void launcherStartsTheMainMenuWhoseButtonsOpenTheirScreens() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.selnetra.android.simon16.light");
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(launch, 0);
		assertEquals(SimonMainMenu.class.getName(), launcher.activityInfo.name);

		SimonMainMenu menu = Robolectric.buildActivity(SimonMainMenu.class, launch).setup().get();
		int[] buttons = {R.id.play_button, R.id.score_button, R.id.settings_button};
		Class<?>[] screens = {SimonPlayMenu.class, SimonScore.class, SimonSettings.class};
		// The buttons and screens are paired by index. getNextStartedActivity takes each Intent
		// off the queue, so each click is checked alone.
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(),
					shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
