/*
 * Shows the play menu and turns each difficulty button into an intent that starts Simon16. The
 * intent carries the difficulty name, which is stored with each saved score, and a numeric id,
 * which Simon16 uses as the Scoreloop mode. The accelerator and shuffle buttons do not start a
 * game; both open SimonAds.
 */
package com.selnetra.android.simon16.light;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class SimonPlayMenu extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.play_menu);

		Button easyButton = (Button) findViewById(R.id.easy_button);
		easyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent simonIntent = new Intent();
		        // The target is named by its package and class name, so the intent resolves to
		        // Simon16 inside this application.
		        simonIntent.setClassName(Simon16.class.getPackage().getName(), Simon16.class.getName());
		        simonIntent.putExtra("DIFFICULTY", "Easy");
		        // The ids 0, 1 and 2 go with Easy, Medium and Hard, and Simon16 uses 0 when the
		        // extra is absent.
		        simonIntent.putExtra("DIFFICULTY_ID", 0);
		        startActivity(simonIntent);
			}
		});

		Button mediumButton = (Button) findViewById(R.id.medium_button);
		mediumButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent simonIntent = new Intent();
		        simonIntent.setClassName(Simon16.class.getPackage().getName(), Simon16.class.getName());
		        simonIntent.putExtra("DIFFICULTY", "Medium");
		        simonIntent.putExtra("DIFFICULTY_ID", 1);
		        startActivity(simonIntent);
			}
		});

		Button hardButton = (Button) findViewById(R.id.hard_button);
		hardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent simonIntent = new Intent();
		        simonIntent.setClassName(Simon16.class.getPackage().getName(), Simon16.class.getName());
		        simonIntent.putExtra("DIFFICULTY", "Hard");
		        simonIntent.putExtra("DIFFICULTY_ID", 2);
		        startActivity(simonIntent);
			}
		});

		// The accelerator and shuffle buttons start the same SimonAds activity through the base
		// context.
		Button acceleratorButton = (Button) findViewById(R.id.accelerator_button);
		acceleratorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent adsIntent = new Intent(getBaseContext(), SimonAds.class);
				startActivity(adsIntent);
			}
		});

		Button shuffleButton = (Button) findViewById(R.id.shuffle_button);
		shuffleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent adsIntent = new Intent(getBaseContext(), SimonAds.class);
				startActivity(adsIntent);
			}
		});

	}

}
