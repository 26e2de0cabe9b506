/*
 * Copies the bundled dictionary database into place through DictionaryDbHelper.ensureDatabase, on
 * a new background thread for each initializeAsync call. copyOk starts true and becomes false only
 * if that copy throws. isCopyOk reads it, and WordDictionary skips opening the database when it is
 * false.
 */
package com.solranor.keyboard.data;

import android.content.Context;

public class DatabaseInitializer {
    private static boolean copyOk = true;

    public static boolean isCopyOk() {
        return copyOk;
    }

    public static void initializeAsync(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DictionaryDbHelper databaseHelper = new DictionaryDbHelper(context);
                    databaseHelper.ensureDatabase(context);
                } catch (Exception e) {
                    e.printStackTrace();
                    copyOk = false;
                }
            }
        }).start();
    }
}
