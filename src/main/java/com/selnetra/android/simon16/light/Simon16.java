/*
 * Runs one Simon game round. It reads the difficulty name and numeric id from the launching
 * intent, connects the SimonView and its SimonThread to the score and timer text views and to a
 * game-over dialog, and shows a start dialog whose button starts play. Pausing the activity or
 * opening the options menu pauses the thread and shows the pause text, and only the Resume menu
 * item reverses both. The game-over buttons save the view's final score and timer to the local
 * SQLite table through SimonDBAdapter, and can also submit the score to Scoreloop, before
 * finishing. The activity is the Scoreloop score-submit observer only between onResume and
 * onPause.
 */
package com.selnetra.android.simon16.light;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.scoreloop.client.android.ui.OnScoreSubmitObserver;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

public class Simon16 extends Activity implements OnScoreSubmitObserver
{
	private Context context = null;
	/**
	 * Static, so every instance of this activity shares it. Each onCreate overwrites it from the
	 * intent, and the game-over handlers read it as the difficulty column when saving.
	 */
	private static String mDifficulty = null;
	/**
	 * Defaults to 0 when the intent has no id extra, and it is passed to Scoreloop as the mode of
	 * the submitted score.
	 */
	private static Integer mDifficultyId = null;
	private SimonView mSimonView;
	private SimonThread mSimonThread;
	private TextView pauseView = null;

    // Constants to identify menu items
	private static final int MENU_RESUME = 1;
	private static final int MENU_STOP = 3;
	private static final int MENU_MUTE = 4;

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    super.onCreateOptionsMenu(menu);
	    menu.add(0, MENU_RESUME, 0, R.string.menu_resume).setIcon(R.drawable.ic_menu_play_clip);
	    menu.add(0, MENU_STOP, 0, R.string.menu_stop).setIcon(R.drawable.ic_menu_close_clear_cancel);
	    
	    // The mute item's icon follows the stored sound setting, which counts as on when the key
	    // has never been written, so a first launch shows the unmute icon.
	    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		boolean playSound = sp.getBoolean("play_sound", true);
		if (playSound) {
		    menu.add(0, MENU_MUTE, 0, R.string.menu_mute).setIcon(R.drawable.ic_menu_unmute);
		} else {
		    menu.add(0, MENU_MUTE, 0, R.string.menu_mute).setIcon(R.drawable.ic_menu_mute);
		}

	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		// Unknown item ids return false so the framework can handle them.
		switch (item.getItemId()) {
		    case MENU_RESUME: {
	            doResume();
	            break;
		    }

		    case MENU_STOP: {
	            // Stop does not finish the activity itself; it only puts the thread into its lose
	            // state.
	            mSimonThread.setState(SimonThread.STATE_LOSE);
	            break;
		    }
		    
		    case MENU_MUTE: {
			    // The toggle reads the current setting, inverts it and commits it, so the next
			    // onCreateOptionsMenu picks the matching icon. It then updates this item's icon
			    // and tells the running thread, so sound changes without restarting the game.
			    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
				boolean playSound = sp.getBoolean("play_sound", true);
				if (playSound) {
					playSound = false;
				} else {
					playSound = true;
				}
		    	
			    SharedPreferences.Editor ed = sp.edit();
			    ed.putBoolean("play_sound", playSound);
			    ed.commit();
			    
				if (playSound) {
				    item.setIcon(R.drawable.ic_menu_unmute);
				} else {
					item.setIcon(R.drawable.ic_menu_mute);
				}

				mSimonThread.setPlaySoundMode(playSound);
		        break;
		    }

		    default: {
		        result = false;
		    }
		}
	
		return result;
	}


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        setContentView(R.layout.simon);

        // The difficulty name is null when the extra is missing, and the id falls back to 0.
        mDifficulty = getIntent().getStringExtra("DIFFICULTY");
        mDifficultyId = getIntent().getIntExtra("DIFFICULTY_ID", 0);
        
        mSimonView = (SimonView) findViewById(R.id.simonView);
        // The view creates the thread in its constructor, which runs during setContentView, so the
        // thread exists here, but it only starts running once the surface is created.
        mSimonThread = mSimonView.getThread();
        mSimonView.setDifficulty(mDifficulty);
        
        pauseView = (TextView) findViewById(R.id.pause_text);
        if (pauseView != null) {
        	pauseView.setVisibility(View.INVISIBLE);
        }
        
        // give the SimonView a handle to the TextView used for scores/timers
        mSimonView.setScoreView((TextView) findViewById(R.id.score));
        mSimonView.setTimerView((TextView) findViewById(R.id.timer));
        // Only the builder is handed over, and the view sets the title and formatted message and
        // shows the dialog when the thread reports game over.
        mSimonView.setGameOverDialog(getGameOverDialog());

        // Both branches put the thread in READY, so a new round always begins and no saved game
        // state is read back.
        if (savedInstanceState == null) {
            // we were just launched: set up a new game
            mSimonThread.setState(SimonThread.STATE_READY);
        } else {
        	// FIXME: try to restore state here
        	mSimonThread.setState(SimonThread.STATE_READY);
        }
        
        // Play does not begin until the player presses this dialog's button, which calls doStart
        // on the view's thread.
        AlertDialog.Builder letsGoDialog = new AlertDialog.Builder(context);
        letsGoDialog.setTitle(R.string.game_start_title);
        letsGoDialog.setMessage(R.string.game_start_text);
        letsGoDialog.setPositiveButton(R.string.game_start_button, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				mSimonView.getThread().doStart();
			}
		});
        letsGoDialog.show();
    }

    /*
     * Create the game over dialog with a text field for the player's name
     */
    protected AlertDialog.Builder getGameOverDialog() {
        AlertDialog.Builder gameOverDialog = new AlertDialog.Builder(context);
        // The text field becomes the dialog body for the player's name, and it is final so that
        // both saving listeners can read it.
        final EditText input = new EditText(context);
        gameOverDialog.setView(input);
        
        gameOverDialog.setPositiveButton(R.string.game_over_online_score_button,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	// 1. save score in local db
                	String name = input.getText().toString();
                	// An empty name is replaced with the unknown_user string, so the not-null name
                	// column is always filled.
                	if ((name == null) || ("".equals(name))) {
                		name = context.getString(R.string.unknown_user);
                	}
                	SimonDBAdapter db = new SimonDBAdapter(context);
                	db.open();
                	// The score and timer are the last values the view took from the thread's
                	// messages, and the date is epoch milliseconds.
                	db.insertScore(mDifficulty, mSimonView.getScore(), name, mSimonView.getTimer(), System.currentTimeMillis());
                	db.close();
                	
                	// 2. Submit score to Scoreloop service
                	ScoreloopManagerSingleton.get().onGamePlayEnded(Double.valueOf(mSimonView.getScore()), mDifficultyId);
                	
                	// 3. Finish the Activity
                    finish();
                }
            }
        );

        // The local button saves the same row but skips the Scoreloop submission.
        gameOverDialog.setNeutralButton(R.string.game_over_local_score_button,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	// 1. save score in local db
                	String name = input.getText().toString();
                	if ((name == null) || ("".equals(name))) {
                		name = context.getString(R.string.unknown_user);
                	}
                	SimonDBAdapter db = new SimonDBAdapter(context);
                	db.open();
                	db.insertScore(mDifficulty, mSimonView.getScore(), name, mSimonView.getTimer(), System.currentTimeMillis());
                	db.close();
                	
                	// 2. Finish the Activity
                    finish();
                }
            }
        );

        // Cancel discards the score and just closes the game.
        gameOverDialog.setNegativeButton(R.string.game_over_button_cancel,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    finish();
                }
            }
        );
        
        return gameOverDialog;
    }

	/**
	 * Called from onPause and onMenuOpened. onResume never calls doResume, so after returning to
	 * the activity the game stays paused until Resume is picked from the menu.
	 */
	protected void doPause() {
		mSimonView.getThread().pause();
		if (pauseView != null) {
			pauseView.setVisibility(View.VISIBLE);
		}
	}

    protected void doResume() {
    	if (pauseView != null) {
    		pauseView.setVisibility(View.INVISIBLE);
    	}
		mSimonView.getThread().unpause();
	}

	@Override
    protected void onPause() {
        super.onPause();
        // Clearing the observer while in the background and setting it again in onResume keeps
        // Scoreloop results from arriving while the activity is paused.
        ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(null);
        doPause();
    }

    @Override
	protected void onResume() {
		super.onResume();
        ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(this);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// The game is paused before the menu appears, so the player's choice is made while play is
		// stopped.
		doPause();
        return super.onMenuOpened(featureId, menu);
	}

    /* Stops the game thread and closes the activity instead of saving state. */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	mSimonView.stopThread();
    	finish();
    }

	/**
	 * Invoked with result of a recent score submit to Scoreloop.
	 * 
	 * @see
	 * com.scoreloop.client.android.ui.OnScoreSubmitObserver#onScoreSubmit(
	 * int, java.lang.Exception)
	 */
	@Override
	public void onScoreSubmit(final int status, final Exception error) {
	}

}
