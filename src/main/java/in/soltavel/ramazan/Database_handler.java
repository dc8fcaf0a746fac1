/*
 * Stores per-day timing rows in one SQLite table, one row per date string. onCreate builds the
 * table, insertTime writes one row from a map whose keys equal the column names, getTimeByDate
 * reads one row back into a map with the same keys, and removeAllTimings empties the table. Each
 * of these three data methods opens its own database handle and closes it before returning, so
 * callers hold no connection between calls.
 */
package in.soltavel.ramazan;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;

public class Database_handler extends SQLiteOpenHelper {

	// All Static variables

	// Database Version

	private static final int DATABASE_VERSION = 2;

	// Database Name

	private static String DATABASE_NAME = "ramazan_timings";

	// Table name

	private static String table_ramazan_timings = "table_ramazan_timings";

	public Database_handler(Context context) {

		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	// Creating Tables

	@Override
	public void onCreate(SQLiteDatabase db) {

		try {
			// date is the primary key, so a second row with the same date string is rejected
			// rather than added; every column is text, so times keep whatever string form the
			// caller supplies.
			db.execSQL("CREATE TABLE "
					+ table_ramazan_timings
					+ " (location VARCHAR,location_ll VARCHAR,date VARCHAR PRIMARY KEY,tzone VARCHAR,Day VARCHAR,Dawn VARCHAR,Sunrise VARCHAR,Noon VARCHAR,Aftnoon VARCHAR,Sunset VARCHAR,Night VARCHAR);");
		} catch (Exception e) {
			// A failure here is only logged and not rethrown.
			Log.e("Exception ", e.toString());
		}

	}

	// Insert data

	public void insertTime(HashMap<String, String> timingMap) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("location", timingMap.get("location"));
		values.put("location_ll", timingMap.get("location_ll"));
		values.put("date", timingMap.get("date"));
		values.put("tzone", timingMap.get("tzone"));
		values.put("Day", timingMap.get("Day"));
		values.put("Dawn", timingMap.get("Dawn"));
		values.put("Sunrise", timingMap.get("Sunrise"));
		values.put("Noon", timingMap.get("Noon"));
		values.put("Aftnoon", timingMap.get("Aftnoon"));
		values.put("Sunset", timingMap.get("Sunset"));
		values.put("Night", timingMap.get("Night"));

		Log.i("timingMap ", timingMap.toString());
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, for example
		// on a duplicate date; that value is only logged, and insertTime returns nothing to its
		// caller.
		Log.i(" db.insert", String.valueOf(db.insert(table_ramazan_timings, null, values)));
		db.close();

	}

	// retrieve timings record for a date

	public HashMap<String, String> getTimeByDate(String date) {

		String selectQuery = "SELECT * FROM " + table_ramazan_timings + " Where date like ?";

		HashMap<String, String> timingMap = new HashMap<String, String>();
		SQLiteDatabase db = this.getReadableDatabase();
		// The date is wrapped in % wildcards for LIKE, so any stored date containing the argument
		// matches; only the first matching row is read.
		Cursor cursor = db.rawQuery(selectQuery, new String[] { "%" + date + "%" });
		// With no match the returned map is empty rather than null, which callers test with size
		// or isEmpty.
		if (cursor != null && cursor.moveToFirst()) {
			timingMap.put("location", cursor.getString(cursor.getColumnIndex("location")));
			timingMap.put("location_ll", cursor.getString(cursor.getColumnIndex("location_ll")));
			timingMap.put("date", cursor.getString(cursor.getColumnIndex("date")));
			timingMap.put("tzone", cursor.getString(cursor.getColumnIndex("tzone")));
			timingMap.put("Day", cursor.getString(cursor.getColumnIndex("Day")));
			timingMap.put("Dawn", cursor.getString(cursor.getColumnIndex("Dawn")));
			timingMap.put("Sunrise", cursor.getString(cursor.getColumnIndex("Sunrise")));
			timingMap.put("Noon", cursor.getString(cursor.getColumnIndex("Noon")));
			timingMap.put("Aftnoon", cursor.getString(cursor.getColumnIndex("Aftnoon")));
			timingMap.put("Sunset", cursor.getString(cursor.getColumnIndex("Sunset")));
			timingMap.put("Night", cursor.getString(cursor.getColumnIndex("Night")));
		}
		cursor.close();
		db.close();
		Log.i("timingMap date " + date, timingMap.toString());
		return timingMap;
	}

	public void removeAllTimings() {

		String deleteQuery = "delete from " + table_ramazan_timings;

		SQLiteDatabase db = this.getReadableDatabase();
		// Deletes every row but keeps the table, so later inserts need no re-create.
		db.execSQL(deleteQuery);
		db.close();

	}

	// On database version change the table is dropped and recreated

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Drop older table if existed

		db.execSQL("DROP TABLE IF EXISTS " + table_ramazan_timings);

		// Create tables again
		Log.i("onUpgrade", "onUpgrade");

		// Re-running onCreate on the same handle rebuilds the table empty, so every stored row is
		// lost on a version change.
		onCreate(db);

	}

}
