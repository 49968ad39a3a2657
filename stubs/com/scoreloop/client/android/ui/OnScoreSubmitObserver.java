/*
 * Stand-in for the online score service's observer interface. The service is served by no
 * registry and its server is gone; only what the game calls is here.
 */
package com.scoreloop.client.android.ui;

public interface OnScoreSubmitObserver {

	/**
	 * Tells the result of a score submit.
	 *
	 * @param status the submit status
	 * @param error what went wrong, or null
	 */
	void onScoreSubmit(int status, Exception error);
}
