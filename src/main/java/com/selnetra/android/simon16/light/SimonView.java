package com.selnetra.android.simon16.light;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

/**
 * Surface view for the Simon game. Owns the game thread, forwards touch
 * events to it and shows the score, the timer and the game over dialog from
 * the messages the thread sends back.
 */
class SimonView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Created once per view. Thread.start() may run only once, so when the surface is created again
	 * the same game goes on in a new runner.
	 */
	private SimonThread thread;
	/** Runs the game thread's loop: the game thread itself, then a new one per new surface. */
	private Thread runner;
	private TextView mScoreText;
	private TextView mTimerText;
	Context context = null;
	
	// saved state
	String mDifficulty = null;
	protected Integer mScore = 0;
	protected String mTimer = "00:00:00";

	private AlertDialog.Builder mGameOverDialog = null;
	
	public SimonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context  = context;

		// register our interest in hearing about changes to our surface
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);

		// create thread only; it's started in surfaceCreated()
		thread = new SimonThread(holder, context, new Handler() {
			@Override
			public void handleMessage(Message m) {
				String score = m.getData().getString("score");
				String timer = m.getData().getString("timer");
				if (score != null & !"".equals(score)) {
					if ((timer != null) && (!"".equals(timer))) {
						// Score and timer are taken only when both are present. Score must be
						// decimal integer text, or parseInt throws NumberFormatException.
						mScore = Integer.parseInt(score);
						mTimer = timer;
						mScoreText.setVisibility(VISIBLE);
						mScoreText.setText(score);
						mTimerText.setVisibility(VISIBLE);
						mTimerText.setText(timer);
					}
				}
				// getBoolean gives false when the key is missing, so ordinary updates never end
				// the game.
				if (m.getData().getBoolean("GameOver")) {
					// display a dialog with the final score
					endGame();
				}
			}
		});
		runner = thread;

		setFocusable(true); // make sure we get key events
	}

	/**
	 * Requires setGameOverDialog first. The message is formatted with the last score, then the
	 * last timer received.
	 */
	public void endGame() {
		stopThread();
		mGameOverDialog.setTitle(R.string.game_over_title);
		String gameOverMsg = context.getString(R.string.game_over_text);
		if (gameOverMsg != null) {
			gameOverMsg = String.format(gameOverMsg, mScore, mTimer);
			mGameOverDialog.setMessage(gameOverMsg);
		}
		mGameOverDialog.show();
	}

	/**
	 * Stops the game thread and waits for it to finish.
	 */
	public void stopThread() {
		// join is retried after an interrupt so this never returns while the thread still runs.
		// When called from the handler it blocks the UI thread until then.
		boolean retry = true;
		thread.setRunning(false);
		while (retry) {
			try {
				runner.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Fetches the game thread corresponding to this view.
	 * 
	 * @return the game thread
	 */
	public SimonThread getThread() {
		return thread;
	}

	/**
	 * Standard override to get touch events.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return thread.onTouchEvent(event);
	}

	/**
	 * Installs a pointer to the text view used for the score.
	 */
	public void setScoreView(TextView scoreView) {
		mScoreText = scoreView;
	}
	
	/**
	 * Installs a pointer to the text view used for the timer.
	 */
	public void setTimerView(TextView timerView) {
		mTimerText = timerView;
	}
	
	/**
	 * Installs the difficulty
	 */
	public void setDifficulty(String difficulty) {
		mDifficulty = difficulty;
	}
	
	public void setGameOverDialog(AlertDialog.Builder dialog) {
		mGameOverDialog = dialog;
	}
	
	public Integer getScore() {
		return mScore;
	}
	
	public String getTimer() {
		return mTimer;
	}

	/* Callback invoked when the surface dimensions change. */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,	int height) {
		thread.setSurfaceSize(width, height);
	}

	/*
	 * Callback invoked when the Surface has been created and is ready to be
	 * used.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Set before start so the thread has the difficulty when run begins.
		thread.setDifficulty(mDifficulty);
		// start the thread here so that we don't busy-wait in run()
		// waiting for the surface to be created
		thread.setRunning(true);
		if (runner.getState() != Thread.State.NEW) {
			runner = new Thread(thread);
		}
		runner.start();
	}

	/*
	 * Callback invoked when the Surface has been destroyed and must no longer
	 * be touched. WARNING: after this method returns, the Surface/Canvas must
	 * never be touched again!
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// we have to tell thread to shut down & wait for it to finish, or else
		// it might touch the Surface after we return and explode
		boolean retry = true;
		// Same stop-and-join as stopThread, so the thread is gone before the surface is released.
		thread.setRunning(false);
		while (retry) {
			try {
				runner.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}
}
