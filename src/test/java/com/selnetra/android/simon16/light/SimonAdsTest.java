/*
 * Checks the two buttons of the full-edition screen: Buy starts a view Intent on the store URI and
 * leaves the screen open, while Back finishes it without starting anything.
 */
package com.selnetra.android.simon16.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SimonAdsTest {

	@Test
	public void buyOpensTheFullEditionStorePage() {
		SimonAds ads = Robolectric.setupActivity(SimonAds.class);
		ads.findViewById(R.id.BuyButton).performClick();
		Intent started = shadowOf(ads).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("market://details?id=com.selnetra.android.simon16", started.getDataString());
		assertFalse(ads.isFinishing());
	}

	@Test
	public void backClosesTheScreen() {
		SimonAds ads = Robolectric.setupActivity(SimonAds.class);
		ads.findViewById(R.id.BackButton).performClick();
		assertTrue(ads.isFinishing());
		// getNextStartedActivity gives null when no Intent was started, which shows that Back
		// opens nothing.
		assertEquals(null, shadowOf(ads).getNextStartedActivity());
	}
}
