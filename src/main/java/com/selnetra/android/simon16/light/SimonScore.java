/*
 * Lists saved scores for one difficulty at a time, with a spinner filled from the
 * score_difficulties array to choose which one. Each selection calls showScoresForDifficulty,
 * which opens the database, queries the rows for that difficulty ordered by score descending and
 * then duration ascending, and binds name, score and duration to score_row views through a
 * SimpleCursorAdapter. An empty or missing selection falls back to "Easy".
 */
package com.selnetra.android.simon16.light;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

public class SimonScore extends Activity
{
	private SimonDBAdapter db = null;
	private ListView scoreListView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.scores);

		scoreListView = (ListView) findViewById(R.id.score_list);
		db = new SimonDBAdapter(this);

		
		Spinner s = (Spinner) findViewById(R.id.score_spinner);
		// The spinner's entries are the difficulty names themselves, so the selected text is used
		// directly as the query value for the difficulty column.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
		        this, R.array.score_difficulties, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s.setAdapter(adapter);

		// The list for the spinner's initial selection is filled here, before the selection
		// listener is attached.
		String currentDifficulty = s.getSelectedItem().toString();
		if ((currentDifficulty == null) || ("".equals(currentDifficulty))) {
			currentDifficulty = "Easy";
		}
		showScoresForDifficulty(currentDifficulty);

		s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {
				String currentDifficulty = spinner.getSelectedItem().toString();
				if ((currentDifficulty == null) || ("".equals(currentDifficulty))) {
					currentDifficulty = "Easy";
				}

				showScoresForDifficulty(currentDifficulty);
			}

			@Override
			public void onNothingSelected(AdapterView<?> spinner) {
				showScoresForDifficulty("Easy");
			}

		});
	}

	/**
	 * Each call opens the database, closes the previous list's cursor, and sets a new adapter. A
	 * null or empty difficulty leaves the current list unchanged.
	 */
	private void showScoresForDifficulty(String difficulty) {
		if ((difficulty != null) && (!"".equals(difficulty))) {
            db.open();
            // The cursor of the list shown so far is closed before a new list replaces it.
            if (scoreListView.getAdapter() != null) {
                ((SimpleCursorAdapter) scoreListView.getAdapter()).changeCursor(null);
            }
            Cursor scores = db.getAllScoresByDifficulty(difficulty);
            String[] from = {SimonDBAdapter.KEY_NAME, SimonDBAdapter.KEY_SCORE, SimonDBAdapter.KEY_DURATION};
            int[] to = {R.id.score_row_name, R.id.score_row_score, R.id.score_row_duration};
            SimpleCursorAdapter mScores = null;
            if (scores != null) {
                // moveToFirst returns false when no rows match; for example, choosing "Hard" with
                // no Hard scores saved closes that cursor and sets an adapter with no cursor, so
                // the list shows empty.
                if (scores.moveToFirst()) {
                    mScores = new SimpleCursorAdapter(this, R.layout.score_row, scores, from, to);
                    scoreListView.setAdapter(mScores);
                } else {
            	    // need to handle the case where there is no score to display (the list is empty)
                    scores.close();
                    mScores = new SimpleCursorAdapter(this, R.layout.score_row, null, from, to);
                    scoreListView.setAdapter(mScores);
                }
            } else {
            	    // need to handle the case where there is no score to display (the list is empty)
                mScores = new SimpleCursorAdapter(this, R.layout.score_row, null, from, to);
                scoreListView.setAdapter(mScores);
            }
            // The database is closed after every refresh and opened again on the next one.
            db.close();
		}
	}

}
