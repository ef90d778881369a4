/*
 * Reads and writes sound records in the soundinfo table through SoundDbHelper. queryAll turns each
 * row into a map keyed soundLocation, soundDate and soundVoice, the keys History reads back;
 * insert adds one row and deleteByDate removes rows by their date text.
 */
package com.jpeng.demo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SoundInfoDao {
    private SoundDbHelper helper;

    public SoundInfoDao(Context context){
        helper=new SoundDbHelper(context);
    }
    /**
     * Returns every row in table order with no filter; an empty table gives an empty list, not
     * null.
     */
    public ArrayList<Map> queryAll(){
        SQLiteDatabase db = helper.getReadableDatabase();
        //光标
        Cursor cursor = db.query(helper.TABLE_SoundInfo, null, null, null, null, null, null);

        //遍历游标
        ArrayList<Map> recordList=new ArrayList<>();

        while (cursor.moveToNext()) {
            Map recordMap = new HashMap();
            String location= cursor.getString(cursor.getColumnIndex(helper.SOUND_LOCATION));
            String sounddate = cursor.getString(cursor.getColumnIndex(helper.SOUND_DATE));
            int soundvoice = cursor.getInt(cursor.getColumnIndex(helper.SOUND_VOICE));

            recordMap.put("soundLocation",location);
            recordMap.put("soundDate",sounddate);
            recordMap.put("soundVoice",soundvoice);
            recordList.add(recordMap);

        }
        cursor.close();
        return recordList;
    }

    public boolean deleteByDate(String stringDate){
        SQLiteDatabase db = helper.getWritableDatabase();
        // Matches the date text exactly, so two records saved with the same date are both removed;
        // returns true if at least one row went.
        int count = db.delete(helper.TABLE_SoundInfo, helper.SOUND_DATE + "=?", new String[] { stringDate });
        return count>0;
    }

    /**
     * Parameters come as location, voice, date, while the table columns run location, date, voice;
     * returns false only when SQLite reports -1.
     */
    public boolean insert(String location,String voice,String  date) {
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        //第一个: 指定某一列 ，后面的表示插入的值

        contentValues.put(helper.SOUND_LOCATION, location);
        contentValues.put(helper.SOUND_DATE,date);
        contentValues.put(helper.SOUND_VOICE,voice);

        long row = db.insert(helper.TABLE_SoundInfo, null, contentValues);
        return row != -1;
    }
}
