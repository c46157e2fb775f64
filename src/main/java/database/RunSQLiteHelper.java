/*
 * Creates and versions the SQLite file that stores runs in one table, whose column names the data
 * source uses to read and write rows.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RunSQLiteHelper extends SQLiteOpenHelper {

	public static final String TABLE_RUNS = "run";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_STEPS = "steps";
	public static final String COLUMN_SPEEDS = "speeds";
	public static final String COLUMN_DURATION = "duration";
	public static final String COLUMN_DATE = "date";

	private static final String DATABASE_NAME = "run.db";
	private static final int DATABASE_VERSION = 1;

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_RUNS+ "(" + COLUMN_ID + " integer primary key autoincrement, " + COLUMN_STEPS
			+ " text not null, " + COLUMN_SPEEDS
			+ " text not null, " + COLUMN_DURATION
			+ " text not null, " + COLUMN_DATE + " text not null);";

	public RunSQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Every column except the id is declared text; SQLite's type affinity still lets the data
		// source read steps, duration and date back with getInt and getLong.
		database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and every stored run, then recreates it empty.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_RUNS);
		onCreate(db);
	}

}
