/*
 * Seeds four rows through SimonDBAdapter, opens the score screen and reads the list for each
 * spinner choice. rows renders every adapter position as "name score duration;", so a whole list
 * compares as one string and an empty list gives "".
 */
package com.selnetra.android.simon16.light;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimonScoreTest {

	private static String rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			android.view.View row = adapter.getView(i, null, list);
			shown.append(((TextView) row.findViewById(R.id.score_row_name)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.score_row_score)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.score_row_duration)).getText()).append(';');
		}
		return shown.toString();
	}

	@Test
	public void theSpinnerListsTheChosenLevelsRowsHighestFirstTiesByShorterTime() {
		SimonDBAdapter db = new SimonDBAdapter(RuntimeEnvironment.getApplication()).open();
		db.insertScore("Easy", 3, "Ann", "00:00:40", 1L);
		db.insertScore("Medium", 5, "Bob", "00:10:00", 2L);
		db.insertScore("Medium", 9, "Cid", "00:20:00", 3L);
		db.insertScore("Medium", 5, "Dan", "00:01:05", 4L);
		db.close();

		SimonScore scores = Robolectric.setupActivity(SimonScore.class);
		Spinner spinner = (Spinner) scores.findViewById(R.id.score_spinner);
		ListView list = (ListView) scores.findViewById(R.id.score_list);
		assertEquals(3, spinner.getCount());
		assertEquals("Ann 3 00:00:40;", rows(list));

		spinner.setSelection(1);
		// Lets whatever the selection posts to the main looper run before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Medium", spinner.getSelectedItem().toString());
		assertEquals("Cid 9 00:20:00;Dan 5 00:01:05;Bob 5 00:10:00;", rows(list));

		spinner.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Hard", spinner.getSelectedItem().toString());
		assertEquals("", rows(list));
	}
}
