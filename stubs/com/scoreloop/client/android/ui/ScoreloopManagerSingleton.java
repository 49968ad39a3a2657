/*
 * Stand-in for the online score service. The service is served by no registry and its server is
 * gone, so nothing is sent: each score and mode handed in is logged, and the observer, when one is
 * set, is told that the score was not sent. Only what the game calls is here.
 */
package com.scoreloop.client.android.ui;

import android.util.Log;

public final class ScoreloopManagerSingleton {

	private static final String TAG = "Scoreloop";
	/** The status handed to the observer: the score was not sent. */
	private static final int STATUS_NOT_SENT = -1;

	private static final ScoreloopManagerSingleton INSTANCE = new ScoreloopManagerSingleton();

	private OnScoreSubmitObserver observer;

	private ScoreloopManagerSingleton() {
	}

	public static ScoreloopManagerSingleton get() {
		return INSTANCE;
	}

	public void setOnScoreSubmitObserver(OnScoreSubmitObserver observer) {
		this.observer = observer;
	}

	public void onGamePlayEnded(Double score, Integer mode) {
		Log.i(TAG, "score " + score + " in mode " + mode + " not sent: no online score service");
		if (observer != null) {
			observer.onScoreSubmit(STATUS_NOT_SENT, new IllegalStateException("no online score service"));
		}
	}
}
