package com.selnetra.android.simon16.light;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Wrapper over the single score table. Call open() before any other method, because they all use
 * the database it sets, and call close() afterwards.
 */
public class SimonDBAdapter {

	// The index (key) column name for use in where clauses.
	public static final String KEY_ROWID = "_id";

	// The name of difficulty column.
	public static final String KEY_DIFFICULTY = "difficulty";

	// The name of the user's score
	public static final String KEY_SCORE = "score";

	// The name of the user name column.
	public static final String KEY_NAME = "name";

	// The name of the user's duration
	public static final String KEY_DURATION = "duration";

	// The name of the date column.
	public static final String KEY_DATE = "date";

	private static final String DATABASE_NAME = "simon_light_db";
	private static final String DATABASE_TABLE = "score";
	/**
	 * Raising this runs onUpgrade, which drops the table and every stored score.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Duration is text, so the ASC ordering below compares strings. That matches time order only
	 * while values keep the fixed "00:00:00" form: "00:01:05" sorts before "00:10:00". The date
	 * column holds epoch milliseconds.
	 */
	private static final String DATABASE_CREATE = "create table " + DATABASE_TABLE + " ("
													+ KEY_ROWID + " integer primary key autoincrement, "
													+ KEY_DIFFICULTY + " text not null, "
													+ KEY_SCORE + " integer not null, "
													+ KEY_NAME + " text not null, "
													+ KEY_DURATION + " text not null, "
													+ KEY_DATE + " bigint not null);";

	private Context context = null;
	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 *
	 * @param ctx the Context within which to work
	 */
	public SimonDBAdapter(Context ctx) {
		this.context = ctx;
		this.DBHelper = new DatabaseHelper(context);
	}

	/**
	 * Open the database. If it cannot be opened, try to create a new
	 * instance of the database. If it cannot be created, throw an exception to
	 * signal the failure
	 *
	 * @return this (self reference, allowing this to be chained in an
	 *         initialisation call)
	 * @throws SQLException if the database could be neither opened or created
	 */
	public SimonDBAdapter open() throws SQLException {
		db = DBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		DBHelper.close();
	}


	/**
	 * Create a new score using the information provided. If the score is
	 * successfully created return the new rowId for that score, otherwise return
	 * a -1 to indicate failure.
	 * 
	 * @param difficulty
	 * @param score
	 * @param name
	 * @param duration
	 * @param date date of the score
	 * @return rowId or -1 if failed
	 */
	public long insertScore(String difficulty, Integer score, String name, String duration, Long date) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_DIFFICULTY, difficulty);
		initialValues.put(KEY_SCORE, score);
		initialValues.put(KEY_NAME, name);
		initialValues.put(KEY_DURATION, duration);
		initialValues.put(KEY_DATE, date);

		// Returns -1 instead of throwing when the row cannot be stored, for example when a
		// not-null value is missing.
		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	/**
	 * Delete the score with the given rowId
	 * 
	 * @param rowId id of score to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteScore(long rowId) {

		// rowId is a long, so appending it to the where clause yields a plain number.
		return db.delete(DATABASE_TABLE, KEY_ROWID
				+ "=" + rowId, null) > 0;
	}

	/**
	 * Return a Cursor over the list of all scores in the database
	 * 
	 * @return Cursor over all scores
	 */
	public Cursor getAllScores() {

		// Highest score first, with ties broken by the shorter duration text.
		return db.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_DIFFICULTY, KEY_SCORE, KEY_NAME, KEY_DURATION, KEY_DATE},
                        null, null, null, null, KEY_SCORE + " DESC, " + KEY_DURATION + " ASC");
	}

	/**
	 * Return a Cursor over the list of all scores in the database with a specific difficulty
	 * 
	 * @return Cursor over the matching scores
	 */
	public Cursor getAllScoresByDifficulty(String difficulty) {

		Cursor mCursor =

                db.query(true, DATABASE_TABLE, new String[] {KEY_ROWID, KEY_DIFFICULTY, KEY_SCORE, KEY_NAME, KEY_DURATION, KEY_DATE},
                        KEY_DIFFICULTY + "=?", new String[] {String.valueOf(difficulty)},
                        null, null, KEY_SCORE + " DESC, " + KEY_DURATION + " ASC", null);
		// On an empty result moveToFirst() returns false and leaves no current row, so callers
		// must check the cursor before reading.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Return a Cursor positioned at the score that matches the given rowId
	 * 
	 * @param rowId id of score to retrieve
	 * @return Cursor positioned to matching score, if found
	 */
	public Cursor getScore(long rowId) throws SQLException {

		Cursor mCursor =

                db.query(true, DATABASE_TABLE, new String[] {KEY_ROWID, KEY_DIFFICULTY, KEY_SCORE, KEY_NAME, KEY_DURATION, KEY_DATE},
                        KEY_ROWID + "=" + rowId, null,
                        null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;

	}

	/**
	 * Update the score using the details provided. The score to be updated is
	 * specified using the rowId, and it is altered to use the difficulty,
	 * score, name, duration and date values passed in
	 * 
	 * @param rowId id of score to update
	 * @param difficulty string to set difficulty to
	 * @param score integer to set score to
	 * @param name string to set name to
	 * @param duration string to set duration to
	 * @param date long to set date to
	 * @return true if the score was successfully updated, false otherwise
	 */
	public boolean updateScore(long rowId, String difficulty, Integer score, String name, String duration, Long date) {
		ContentValues args = new ContentValues();
		args.put(KEY_DIFFICULTY, difficulty);
		args.put(KEY_SCORE, score);
		args.put(KEY_NAME, name);
		args.put(KEY_DURATION, duration);
		args.put(KEY_DATE, date);

		return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * onCreate runs only when the database file does not exist yet.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// Drop the old table.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			// Create a new one.
			onCreate(db);
		}
	}
}
