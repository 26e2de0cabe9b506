/*
 * Puts the dictionary database bundled in the app's assets into a databases folder under the app's
 * files directory, and opens it read-only. ensureDatabase must run first; it copies the asset only
 * when the target file is missing. openDatabase then opens that file and keeps it in a field that
 * getDatabase returns. The folder path is static and set by every constructor, so a helper must be
 * constructed before any path is built from it.
 */
package com.solranor.keyboard.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DictionaryDbHelper extends SQLiteOpenHelper {

    private static String databasePath = "";
    private static String databaseName = "db.db";

    private SQLiteDatabase database;

    public DictionaryDbHelper(Context context) {
        // Version 1 with empty onCreate and onUpgrade, so the helper's own SQLiteOpenHelper
        // database gets no schema; the dictionary data comes only from the copied asset.
        super(context, databaseName, null, 1);
        databasePath = context.getFilesDir().getAbsolutePath() + "/databases/";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void ensureDatabase(Context context) {
        // File existence alone decides: any file already at the path is kept and never recopied or
        // checked.
        boolean dbExist = databaseExists();
        if (!dbExist) {
            // database doesn't exist
            Log.e("SqliteHelper", "!dbExist");
            // Removes a file named dct.db from the same folder before copying; a failed delete is
            // only left unlogged.
            deleteOldDatabase();
            // Opens, creating if absent, the helper's own database named databaseName through
            // SQLiteOpenHelper; onCreate adds nothing to it.
            this.getReadableDatabase();
            try {
                copyFromAssets(context);
            } catch (IOException e) {
                e.printStackTrace();
                // A partly copied file would pass databaseExists next time, so it goes.
                new File(databasePath + databaseName).delete();
                // Unchecked, so DatabaseInitializer's catch (Exception) records the failure.
                throw new RuntimeException("Error copying database", e);
            }
        }
    }

    /**
     * Removes old database file
     */
    private void deleteOldDatabase() {
        File file = new File(databasePath + "dct.db");
        if (file.exists()) {
            boolean res = file.delete();
            if (res) {
                Log.d("SqliteHelper", "old file deleted: " + file.getAbsolutePath());
            }
        }
    }

    /**
     * Check if the db file is already in place
     */
    private boolean databaseExists() {
        String path = databasePath + databaseName;
        File dbFile = new File(path);

        return dbFile.exists();
    }

    /**
     * Copy the db from assets to internal storage
     *
     * @throws IOException
     */
    private void copyFromAssets(Context context) throws IOException {
        InputStream input = context.getAssets().open(databaseName);

        String path = databasePath + databaseName;
        File dirFile = new File(databasePath);

        if (!dirFile.exists())
        {
            boolean res = dirFile.mkdir();
            Log.e("SqliteHelper", "mkdir: " + res);
        }

        File outFile = new File(path);
        // The copy runs only when createNewFile made a new file, so an existing file is left
        // untouched.
        if (!outFile.exists()) {
            boolean res = outFile.createNewFile();
            if (res) {
                Log.e("SqliteHelper", "COPYING DB FILE...");
                OutputStream output = new FileOutputStream(outFile);
                byte[] buffer = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop; each chunk is at most
                // 1024 bytes.
                while ((len = input.read(buffer)) > 0) {
                    output.write(buffer, 0, len);
                }
                output.flush();
                output.close();
                input.close();
            }
        }
    }

    /**
     * Opens the copied database read-only.
     */
    public void openDatabase() {
        String path = databasePath + databaseName;

        // NO_LOCALIZED_COLLATORS lets SQLite open a file that has no android_metadata table; the
        // call throws if the file is missing or cannot be opened.
        database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    @Override
    public synchronized void close() {
        // Closes the read-only database from openDatabase before the helper's own.
        if (database != null) {
            database.close();
        }

        super.close();
    }

    public SQLiteDatabase getDatabase() {
        // Null until openDatabase has succeeded on this instance.
        return database;
    }
}
