/*
 * Exercises the score table through SimonDBAdapter, on a database opened before each test and
 * closed after it. Insert returns the new row id, or -1 when the row is refused. Update and delete
 * return whether a row matched the id.
 */
package com.selnetra.android.simon16.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimonDBAdapterTest {

	private SimonDBAdapter db;

	@Before
	public void open() {
		db = new SimonDBAdapter(RuntimeEnvironment.getApplication()).open();
	}

	@After
	public void close() {
		db.close();
	}

	@Test
	public void getOneUpdateAndDeleteActOnTheirRowOnly() {
		long first = db.insertScore("Easy", 4, "Ann", "00:00:30", 100L);
		long second = db.insertScore("Hard", 2, "Bob", "00:00:50", 200L);

		// Every column of the first row changes, and the second row is left for the final check.
		assertTrue(db.updateScore(first, "Medium", 7, "Eve", "00:01:00", 300L));
		Cursor row = db.getScore(first);
		assertEquals("Medium", row.getString(row.getColumnIndexOrThrow(SimonDBAdapter.KEY_DIFFICULTY)));
		assertEquals(7, row.getInt(row.getColumnIndexOrThrow(SimonDBAdapter.KEY_SCORE)));
		assertEquals("Eve", row.getString(row.getColumnIndexOrThrow(SimonDBAdapter.KEY_NAME)));
		assertEquals("00:01:00", row.getString(row.getColumnIndexOrThrow(SimonDBAdapter.KEY_DURATION)));
		assertEquals(300L, row.getLong(row.getColumnIndexOrThrow(SimonDBAdapter.KEY_DATE)));
		row.close();

		assertTrue(db.deleteScore(first));
		// The id is gone, so a second delete and then an update both find no row and return false.
		assertFalse(db.deleteScore(first));
		assertFalse(db.updateScore(first, "Easy", 1, "Ann", "00:00:01", 1L));
		Cursor all = db.getAllScores();
		assertEquals(1, all.getCount());
		all.moveToFirst();
		// Only the second row remains, found by the id its insert returned.
		assertEquals(second, all.getLong(all.getColumnIndexOrThrow(SimonDBAdapter.KEY_ROWID)));
		all.close();
	}

	@Test
	public void insertRefusesARowWithoutAName() {
		// A null name is refused with -1 and leaves the table empty.
		assertEquals(-1, db.insertScore("Easy", 1, null, "00:00:01", 1L));
		assertEquals(0, db.getAllScores().getCount());
	}
}
