/*
 * Stores and loads runs in the SQLite table created by the helper, turning each row into a Run and
 * back. open must be called before any query or insert, because the database handle is only set
 * there; close releases it through the helper. Speeds are written as a JSON array string and
 * parsed again in cursorToRun. Lookups by id and by position both scan the rows of an unordered
 * query.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class RunsDataSource {
	// Database fields
	private SQLiteDatabase database;
	private RunSQLiteHelper dbHelper;
	/**
	 * This order fixes the indexes read in cursorToRun and getRunById: 0 id, 1 steps, 2 speeds, 3
	 * duration, 4 date.
	 */
	private String[] allColumns = { RunSQLiteHelper.COLUMN_ID,
			RunSQLiteHelper.COLUMN_STEPS, RunSQLiteHelper.COLUMN_SPEEDS, RunSQLiteHelper.COLUMN_DURATION, RunSQLiteHelper.COLUMN_DATE };

	public RunsDataSource(Context context) {
		dbHelper = new RunSQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Counts the stored runs first. Below three, it inserts the run and reads it back by its new
	 * row id, so the returned Run carries the assigned id.
	 */
	public Run createRun(int steps, double []speeds, long duration, long date) {
		if("free".contains("free")){
			ArrayList<Run> runs = this.getAllRuns();
			// With three or more stored runs nothing is inserted and null is returned
			if(runs.size() >= 3){
				//Find oldest date
				long date2 = new Date().getTime();
				
				for(int i=0; i<runs.size(); i++){
					if(date2 > runs.get(i).getDate().getTime()){
						runs.get(i).get_id();
						date2 = runs.get(i).getDate().getTime();
					}
				}
				
				
				ContentValues values = new ContentValues();
				values.put(RunSQLiteHelper.COLUMN_STEPS, steps);
				JSONArray speedArray = new JSONArray();
					for(int i=0; i<speeds.length; i++){
						try {
							speedArray.put(speeds[i]);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}	
				
				values.put(RunSQLiteHelper.COLUMN_SPEEDS, speedArray.toString());
				values.put(RunSQLiteHelper.COLUMN_DURATION, duration);
				values.put(RunSQLiteHelper.COLUMN_DATE, date);
				
				return null;
			} else {
				// A speed that put rejects is logged and left out, so the stored array can be
				// shorter than the input.
				ContentValues values = new ContentValues();
				values.put(RunSQLiteHelper.COLUMN_STEPS, steps);
				JSONArray speedArray = new JSONArray();
					for(int i=0; i<speeds.length; i++){
						try {
							speedArray.put(speeds[i]);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}	
				
				values.put(RunSQLiteHelper.COLUMN_SPEEDS, speedArray.toString());
				values.put(RunSQLiteHelper.COLUMN_DURATION, duration);
				values.put(RunSQLiteHelper.COLUMN_DATE, date);
				
				long insertId = database.insert(RunSQLiteHelper.TABLE_RUNS, null,
						values);
				// The row is reloaded by the id that insert returned rather than built from the
				// arguments, so the result holds the id and the values as stored.
				Cursor cursor = database.query(RunSQLiteHelper.TABLE_RUNS,
						allColumns, RunSQLiteHelper.COLUMN_ID + " = " + insertId, null, null, null, null);
				cursor.moveToFirst();
				Run newRun = cursorToRun(cursor);
				cursor.close();
				return newRun;
			}
		} else {
			ContentValues values = new ContentValues();
			values.put(RunSQLiteHelper.COLUMN_STEPS, steps);
			JSONArray speedArray = new JSONArray();
				for(int i=0; i<speeds.length; i++){
					try {
						speedArray.put(speeds[i]);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}	
			
			values.put(RunSQLiteHelper.COLUMN_SPEEDS, speedArray.toString());
			values.put(RunSQLiteHelper.COLUMN_DURATION, duration);
			values.put(RunSQLiteHelper.COLUMN_DATE, date);
			
			long insertId = database.insert(RunSQLiteHelper.TABLE_RUNS, null,
					values);
			Cursor cursor = database.query(RunSQLiteHelper.TABLE_RUNS,
					allColumns, RunSQLiteHelper.COLUMN_ID + " = " + insertId, null, null, null, null);
			cursor.moveToFirst();
			Run newRun = cursorToRun(cursor);
			cursor.close();
			return newRun;
		}
		
	}

	/**
	 * Deletes by id alone; the other fields of the given Run are ignored, and an id with no row
	 * deletes nothing.
	 */
	public void deleteRun(Run run) {
		long id = run.get_id();
		database.delete(RunSQLiteHelper.TABLE_RUNS, RunSQLiteHelper.COLUMN_ID
				+ " = " + id, null);
	}

	public ArrayList<Run> getAllRuns() {
		ArrayList<Run> runs = new ArrayList<Run>();

		Cursor cursor = database.query(RunSQLiteHelper.TABLE_RUNS,
				allColumns, null, null, null, null, null);

		// On an empty table moveToFirst fails and isAfterLast is already true, so an empty list is
		// returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Run run = cursorToRun(cursor);
			runs.add(run);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return runs;
	}

	public Run getRunById(int  _id) {
		
		Run run = null;
		
		Cursor cursor = database.query(RunSQLiteHelper.TABLE_RUNS,
				allColumns, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// Matches on column 0, the id. It returns null when no row has that id.
			if(cursor.getInt(0) == _id){
				run = cursorToRun(cursor);
				break;
			}
			cursor.moveToNext();
		}
		cursor.close();
		
		return run;
		
	
	}
	
	public Run getRunByPosition(int position) {
		
		Run run = null;
		
		Cursor cursor = database.query(RunSQLiteHelper.TABLE_RUNS,
				allColumns, null, null, null, null, null);

		int index = 0;
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// Position counts rows in the query's own order, which has no ORDER BY; a negative
			// position or one past the last row gives null.
			if(index == position){
				run = cursorToRun(cursor);
				break;
			}
			index++;
			cursor.moveToNext();
		}
		cursor.close();
		
		return run;
		
	
	}

	/**
	 * Needs a cursor already placed on a row. If the speeds text fails to parse, the Run keeps its
	 * default speeds of {0}.
	 */
	private Run cursorToRun(Cursor cursor) {
		Run run = new Run();
		run.set_id(cursor.getInt(0));
		run.setSteps(cursor.getInt(1));
		
		try {
			JSONArray speedArray = new JSONArray(cursor.getString(2));
			double[] speeds = new double[speedArray.length()];
			for(int i=0; i<speedArray.length(); i++){
				speeds[i] = speedArray.getDouble(i);
			}
			
			run.setSpeeds(speeds);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		run.setDuration(cursor.getLong(3));
		run.setDate(cursor.getLong(4));
		return run;
	}
}
