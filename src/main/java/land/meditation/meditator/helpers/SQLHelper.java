/*
 * Wraps one SQLite database with three tables: presets, stats and journal. Presets keep a title
 * and a string array packed into one text column with strSeparator. Stats log each session's
 * length in milliseconds with the time it was recorded. Journal rows hold entry text and insert
 * time. getStats derives totals, distinct days and the average length by walking one cursor over
 * all stats rows three times.
 */
package land.meditation.meditator.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.DateFormat;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class SQLHelper extends SQLiteOpenHelper {

	// Database 
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "Meditator";

	public SQLHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/* PRESETS stuff */
	private static final String TABLE_PRESETS = "presets";
	private static final String KEY_ID = "id";
	private static final String KEY_TITLE = "title";
	private static final String DATA = "data";

	private static final String[] COLUMNS = {KEY_ID, KEY_TITLE, DATA};

	/* JOURNAL stuff */
    private static final String[] JOURNALCOLUMNS = {KEY_ID, "entry", "timestamp"};

	/**
	 * Used to join and split preset data; it holds no regex metacharacters, so String.split
	 * matches it literally.
	 */
	public static String strSeparator = "__,__";

	@Override
	public void onCreate(SQLiteDatabase db) {
        // Column order here fixes indexes for SELECT * reads: in presets, index 2 is title, which
        // getAllPresets relies on.
        String CREATE_PRESETS_TABLE = "CREATE TABLE IF NOT EXISTS presets ( " +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "data TEXT, " +
                "title TEXT )";
        // Under SELECT *, index 1 is millis and index 2 is timestamp, as getStats reads them.
        String CREATE_STATS_DATA = "CREATE TABLE IF NOT EXISTS stats ( " +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "millis INTEGER, " +
                "timestamp INTEGER, " +
                "meditationtype TEXT )";
        String CREATE_JOURNAL_TABLE = "CREATE TABLE IF NOT EXISTS journal ( " +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "entry STRING, " +
                "timestamp STRING )";

		db.execSQL(CREATE_PRESETS_TABLE);
		db.execSQL(CREATE_STATS_DATA);
        db.execSQL(CREATE_JOURNAL_TABLE);
	}

    /**
     * millis arrives as text; the INTEGER column affinity stores numeric text as an integer, which
     * getStats sums with getInt, and the timestamp is taken here rather than passed in.
     */
    public void addStat(String millis, String meditationType){
        SQLiteDatabase db = getWritableDatabase();

        // Values
        ContentValues values = new ContentValues();
        values.put("millis", millis);
        values.put("timestamp", System.currentTimeMillis());
        values.put("meditationtype", meditationType);
        db.insert("stats", null, values);
        db.close();
    }

    // Returns: int[] Stats
    // int[0]: unused
    // int[1]: totalTimeMeditated
    // int[2]: timesMeditated (distinct days)
    // int[3]: numberOfSessions
    // int[4]: avgMeditationLength (in mins)
    public int[] getStats(){
        int[] Stats = new int[5];
        ArrayList<String> dateList = new ArrayList<String>();
        int totalMeditationTime = 0;
        int numberOfSessions = 0;
        int timesMeditated = 0;

        String query = "SELECT  * FROM stats ORDER BY id asc";
        SQLiteDatabase db = getWritableDatabase();

        String count = "select count(*) from stats";
        Cursor mCount= db.rawQuery(count, null);
        mCount.moveToFirst();
        @SuppressWarnings("unused")
		int icount= mCount.getInt(0);
        mCount.close();

        Cursor cursor = db.rawQuery(query, null);
        // First pass only sums milliseconds to decide whether any time was logged; the third pass
        // recomputes the total alongside the session count.
        if (cursor.moveToFirst()) {
            do {
                int meditationTime = cursor.getInt(1);
                Log.i("info", String.valueOf(meditationTime));
                totalMeditationTime += meditationTime;
            } while (cursor.moveToNext());
        }
        // Entered only when the summed time is positive, so at least one row exists and
        // numberOfSessions is at least 1, keeping the division below from dividing by zero.
        if(totalMeditationTime>0){
            Stats[1] = totalMeditationTime;
            if (cursor.moveToFirst()){
                do{
				    long meditationTime = cursor.getLong(2);
				    // Each timestamp is reduced to a yyyyMMdd day in the device's default time
				    // zone, so several sessions on one day count once in Stats[2].
				    String dateMeditated = simpleDate(meditationTime);
                    if(!dateList.contains(dateMeditated)){
                        dateList.add(dateMeditated);
                        timesMeditated++;
					}
                } while (cursor.moveToNext());
            }
            Stats[2] = timesMeditated;
            totalMeditationTime = 0;

            if (cursor.moveToFirst()){
                do{
                    numberOfSessions++;
                    int meditationTime = cursor.getInt(1);
                    totalMeditationTime += meditationTime;
                } while (cursor.moveToNext());
            }
            Stats[3] = numberOfSessions;
			Log.i("info", String.valueOf(totalMeditationTime));
            // Integer division truncates: 3 sessions totalling 5,400,000 ms give 1,800,000 ms
            // each, then 30 minutes.
            Stats[4] = totalMeditationTime/numberOfSessions/60/1000;
        }
        else{
            Stats[1] = 0;
            Stats[2] = 0;
            Stats[3] = 0;
            Stats[4] = 0;
        }
        cursor.close();
        return Stats;
    }
    private String simpleDate(long timestamp){
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd", Locale.US);
		return fmt.format(Long.valueOf(timestamp));
    }
    public int addJournalEntry(Journal journal){
        int lastId = 0;
        Long millis = System.currentTimeMillis();
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("entry", journal.getEntry());
        values.put("timestamp", millis);
        db.insert("journal", null, values);
        // Reads back the largest id right after inserting; since AUTOINCREMENT ids only grow, this
        // is the new row's id, and 0 remains if nothing is found.
        String query = "SELECT id from journal order by id DESC limit 1";
        Cursor c = db.rawQuery(query, null);

        if (c != null && c.moveToFirst()) {
            lastId = c.getInt(0); //The 0 is the column index, we only have 1 column, so the index is 0
        }
        c.close();
        db.close();
        return lastId;
    }
    /**
     * Returns the entry text for this id, or null when no row matches.
     */
    public String getJournalEntry(int id){
        SQLiteDatabase db = getReadableDatabase();

        // Cursor that returns one row
        Cursor cursor = db.query("journal", // a. table
                JOURNALCOLUMNS, // b. column names
                " id = " + id, // c. selection
                null, // d. selections args
                null, // e. group by
                null, // f. having
                null, // g. order by
                null); // h. limit

        String data = null; // no entry with this id
        if(cursor != null && cursor.moveToFirst())
            data = cursor.getString(1);
        cursor.close();
        return data;
    }

    /**
     * Ids come back as strings, newest first, for lookup with getJournalEntry.
     */
    public ArrayList getAllJournalEntries() {

        ArrayList data = new ArrayList();

        // 1. Build query
        String query = "SELECT  * FROM journal ORDER BY id desc";

        // 2. Get reference to writable db
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);


        // 3. Go over each row and add its id to the list
        if (cursor.moveToFirst()) {
            do {
                data.add(String.valueOf(cursor.getInt(0)));

            } while (cursor.moveToNext());
        }
        cursor.close();
        return data;
    }

	public void addPreset(Preset preset) {

		// 1. get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();

		// Example: {"a","b"} is stored as "a__,__b" in the data column.
		String dataString = convertArrayToString(preset.getData());
		// 2. Set Values
		ContentValues values = new ContentValues();
		values.put(KEY_TITLE, preset.getTitle()); // title

		values.put(DATA, dataString); // Data

		// 3. insert
		db.insert(TABLE_PRESETS, // table
				null, // null column hack
				values); // column/value

		// 4. close Transaction
		db.close();
	}
	
	public static String convertArrayToString(String[] array){
		String str = "";
		for (int i = 0; i<array.length; i++) {
			str = str+array[i];
			// Do not append separator at last element
			if(i<array.length-1){
				str = str+strSeparator;
			}
		}
		return str;
	}
	
	public static String[] convertStringToArray(String str){
		// split drops trailing empty strings, so "a__,__" gives {"a"} while "" gives {""}.
		String[] arr = str.split(strSeparator);
		return arr;
	}
	
	/**
	 * Expects a preset with this title to exist; the cursor is read at its first row, so among
	 * duplicate titles only the first row's data is returned.
	 */
	public String[] getPreset(String title) {

		// 1. get reference to readable DB
		SQLiteDatabase db = this.getReadableDatabase();

		// 2. build query
		Cursor cursor = db.query(TABLE_PRESETS,
                COLUMNS,
                " title = ?",
                new String[] { title },
                null,
                null,
                null,
                null);

		if (cursor != null) {
			cursor.moveToFirst();
		}
		// Index 2 is data here because the projection is COLUMNS, not the table's own column
		// order.
		String data = cursor.getString(2);
		cursor.close();
		Log.i("info", data);

        return convertStringToArray(data);
	}

	/**
	 * The array supplies the value for the single placeholder, so it should hold one title; every
	 * row with that title is removed.
	 */
	public void deletePreset(String[] title) {

		// get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();

		// delete 
		db.delete(TABLE_PRESETS, //table name
				"title = ?",  // selections
				title); //selections args

		// close
		db.close();
	}
	
	public static String convertDate(String dateInMilliseconds, String dateFormat) {
        Log.i("info", dateInMilliseconds);
        // Parses the millisecond text as a long, so non-numeric input throws
        // NumberFormatException; the pattern follows android.text.format.DateFormat syntax.
        String date = DateFormat.format(dateFormat, Long.parseLong(dateInMilliseconds)).toString();
        return date;
    }

	public ArrayList getAllPresets() {

		ArrayList data = new ArrayList();

        // 1. Build query
        String query = "SELECT  * FROM presets ORDER BY id desc";

        // 2. Get reference to writable db
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);


        // 3. Go over each row and add its title to the list
        if (cursor.moveToFirst()) {
				do {
					// Under SELECT *, presets columns run id, data, title, so index 2 is the
					// title.
					String title = cursor.getString(2);
					data.add(title); // table.index
				}
				while (cursor.moveToNext());
		}
		cursor.close();
		return data;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only presets is dropped and rebuilt; stats and journal survive because onCreate uses IF
		// NOT EXISTS.
		db.execSQL("DROP TABLE IF EXISTS presets");
		this.onCreate(db);

	}

    public float getMinutes(float millis) {
		// Example: 90,000 ms gives 1.5 minutes; float keeps the fraction.
		float minutes = millis / 1000 / 60;
        Log.i("info", String.valueOf(minutes));
		return minutes;
	}
}
