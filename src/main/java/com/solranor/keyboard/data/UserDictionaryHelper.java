/*
 * Stores user dictionary entries in an SQLite table named words, where column a holds the word and
 * is the primary key, b holds its reading and c its input code. onOpen creates the table with IF
 * NOT EXISTS on every open, so onCreate and onUpgrade do nothing. saveWord writes rows, and the
 * query methods return only the word column: at most ten rows for the two searches and all rows
 * for getAllWords.
 */
package com.solranor.keyboard.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for managing user dictionary database operations.
 */
public class UserDictionaryHelper extends SQLiteOpenHelper {

    public UserDictionaryHelper(Context context) {
        super(context, DICTIONARY_DATABASE, null, DATABASE_VERSION);
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DICTIONARY_DATABASE), null);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The platform's default onDowngrade throws, so delegating to the empty onUpgrade lets a file
     * with a higher version open without failing.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        Log.e("UserDictionrayHelper", "onOpen");
        // Running this on each open makes sure the table exists, whatever version the file was
        // created with.
        String sql = "CREATE TABLE IF NOT EXISTS `words`("
                + "`a` " + "VARCHAR(255)" + " PRIMARY KEY, "
                + "`b` " + "VARCHAR(255)" + " NOT NULL, "
                + "`c` " + "VARCHAR(255)" + " NOT NULL, "
                + "`createTime` " + "BIGINT" + " DEFAULT 0, "
                + " `updateTime` " + "BIGINT" + " DEFAULT 0"
                + ")";
        db.execSQL(sql);
    }

    public void saveWord(WordEntry word) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("a", word.getWord());
        values.put("b", word.getReading());
        values.put("c", word.getCode());
        // replace deletes any row with the same word before inserting. Saving an existing word
        // therefore overwrites its reading and code and resets createTime and updateTime to their
        // default of 0.
        db.replace("words", null, values);
    }

    /**
     * Searches up to 10 words whose reading starts with the given prefix.
     */
    ArrayList<String> searchByReading(final String reading) {

        ArrayList<String> list = new ArrayList<String>();

        // Prefix match: the reading "ka" becomes the pattern "ka%", so any % or _ inside the
        // reading also acts as a wildcard. The limit "10" caps the result.
        Cursor cursor = getReadableDatabase().query("words", new String[]{"*"},
                        "b LIKE ?",
                        new String[]{reading + "%"}, null, null, null, "10");

        if (cursor != null && cursor.moveToFirst()) {
            String columnNames[] = cursor.getColumnNames();
            // With "*" the first column is a, so each result is a word, not its reading; index 0
            // is only the fallback.
            int columnIndex = cursor.getColumnIndex(columnNames[0]);
            if (columnIndex < 0)
                columnIndex = 0;
            do {
                list.add(cursor.getString(columnIndex));
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();

        return list;
    }

	public void deleteWord(String word)
	{
        String sql = "DELETE FROM words where `a`=?";
        SQLiteDatabase db = getReadableDatabase();
        db.execSQL(sql, new Object[]{word});
	}

	void clearWords()
	{
		SQLiteDatabase db = getReadableDatabase();
		db.delete("words", null, null);
	}

    List<String> findByCode(final String code) {
        ArrayList<String> list = new ArrayList<String>();

        // Exact match on the code, capped at ten rows; as in searchByReading, only the first
        // column a is collected.
        Cursor cursor = getReadableDatabase().query("words",
                new String[]{"a", "b", "c"},
                "c = ?",
                new String[]{code},
                null, null, null, "10");

        if (cursor != null && cursor.moveToFirst()) {
            String columnNames[] = cursor.getColumnNames();
            int columnIndex = cursor.getColumnIndex(columnNames[0]);
            if (columnIndex < 0)
                columnIndex = 0;
            do {
                list.add(cursor.getString(columnIndex));
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();

        return list;
    }


	/**
	 * Returns every stored word in no set order, or an empty list when the table has no rows.
	 */
	public ArrayList<String> getAllWords()
    {
        ArrayList<String> list = new ArrayList<String>();
        Cursor cursor = getReadableDatabase().query(
                "words", null, null, null, null, null, null);
        String columnNames[] = cursor.getColumnNames();
        int columnIndex = cursor.getColumnIndex(columnNames[0]);
        if (columnIndex < 0)
            columnIndex = 0;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                list.add(cursor.getString(columnIndex));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

	private final static int DATABASE_VERSION = 2;
	private final static String DICTIONARY_DATABASE = "UD.db";
}
