/*
 * Inflates the main_menu layout, then gives each of its three buttons a click listener. Each
 * listener only starts its own screen through an explicit Intent built on the base context. None
 * of them calls finish, so this menu stays in the back stack under the screen it opens.
 */
package com.selnetra.android.simon16.light;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Launcher screen. Opens the level menu, the local high scores and the settings.
 */
public class SimonMainMenu extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout has to be set first: before it, each findViewById below returns null and the
		// setOnClickListener call that follows throws.
		setContentView(R.layout.main_menu);

		Button playButton = (Button) findViewById(R.id.play_button);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getBaseContext(), SimonPlayMenu.class));
			}
		});

		Button scoreButton = (Button) findViewById(R.id.score_button);
		scoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getBaseContext(), SimonScore.class));
			}
		});

		Button settingsButton = (Button) findViewById(R.id.settings_button);
		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getBaseContext(), SimonSettings.class));
			}
		});
	}

}
