/*
 * Stores string settings in one SQLite table of key/value rows, seeded when the database is first
 * created with download and open counters and their thresholds. getOption and setOption each read
 * or update one row by key. setOption only runs an UPDATE, so a key that onCreate did not seed is
 * never added.
 */
package com.melmemex.video.saver;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // The database file is named "test" at schema version 2, and onUpgrade is empty, so
        // raising the version leaves the existing table and rows as they are.
        super(context, "test", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // option_key is UNIQUE, so each key has at most one row and the LIMIT 1 lookup in
        // getOption picks a single value.
        db.execSQL("CREATE TABLE `options` (\n" +
                "\t`option_key`\tTEXT UNIQUE ,\n" +
                "\t`option_value`\tTEXT\n" +
                ");");
        db.execSQL("INSERT INTO `options` (`option_key`, `option_value`) VALUES ('ad_per_downloads','3')");
        db.execSQL("INSERT INTO `options` (`option_key`, `option_value`) VALUES ('current_downloads', '1'); ");
        db.execSQL("INSERT INTO `options` (`option_key`, `option_value`) VALUES ('support_per_opens', '10'); ");
        db.execSQL("INSERT INTO `options` (`option_key`, `option_value`) VALUES ('current_support_opens', '8'); ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    public String getOption(String key) {
        SQLiteDatabase sql = this.getReadableDatabase();
        String query = "SELECT * from  options where option_key=? LIMIT 1;";
        Cursor c = sql.rawQuery(query, new String[]{String.valueOf(key)});
        // For an unknown key the cursor is already after the last row, so the method returns an
        // empty string; callers that pass it to Integer.parseInt then get a NumberFormatException.
        c.moveToFirst();
        String value = "";
        if (!c.isAfterLast()) {
            value = c.getString(c.getColumnIndex("option_value"));
        }
        c.close();
        sql.close();
        return value;
    }


    public boolean setOption(String key, String value) {
        SQLiteDatabase sql = this.getWritableDatabase();
        String query = " UPDATE `options` SET `option_value` = ? WHERE `option_key` = ?;";
        boolean saved ;
        try {
            // A true result only means execSQL threw nothing; an UPDATE that matches no row still
            // returns true.
            sql.execSQL(query, new Object[]{String.valueOf(value), String.valueOf(key)});
            saved = true;
        }
        catch(Exception e){
            saved = false;
        }
        return saved;
    }

}
