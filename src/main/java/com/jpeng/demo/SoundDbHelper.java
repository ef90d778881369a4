/*
 * Opens the contact.db SQLite database at version 1 and, the first time it is opened, creates the
 * soundinfo table with an autoincrement _id and text columns for location, date and level.
 */
package com.jpeng.demo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

public class SoundDbHelper extends SQLiteOpenHelper  implements BaseColumns {
    public static final String TABLE_SoundInfo="soundinfo";
    public static final String SOUND_LOCATION="location";
    public static final String SOUND_DATE="sounddate";
    /**
     * Declared as text; SoundInfoDao reads it back with getInt, so the map holds an Integer.
     */
    public static final String SOUND_VOICE="soundvoice";
    public static int DATABASE_VERSION=1;
    public SoundDbHelper(Context context) {
        super(context, "contact.db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String createTableSql="create table "+TABLE_SoundInfo+" (" +
                "_id integer primary key autoincrement," +
                SOUND_LOCATION+" text," +


                SOUND_DATE+" text ,"+
                SOUND_VOICE+" text"+");";
        sqLiteDatabase.execSQL(createTableSql);

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Only logs the two versions; raising DATABASE_VERSION leaves the existing table as it is.
        Log.v("520it", "onUpgrade  oldVersion=" + oldVersion + " newVersion=" + newVersion);
    }
}
