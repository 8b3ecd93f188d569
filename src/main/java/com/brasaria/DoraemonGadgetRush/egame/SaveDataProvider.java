/*
 * Exposes the game's save data to other apps as a read-only content provider whose one query
 * returns a JSON dump of the save games. The native libraries load with the class, onCreate sets
 * up the URI matcher, and query asks SysUtils to dump the saves found under the app's files
 * directory. Insert, update and delete change nothing and report no result.
 */
package com.brasaria.DoraemonGadgetRush.egame;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.velvovan.DCPortableGameClient.utility.SysUtils;

public class SaveDataProvider extends ContentProvider {

    private static String package_name = "com.brasaria.DoraemonGadgetRush.egame";

    public static String getPackageName() {
        return package_name;
    }

    static {
        // Runs once when the class loads, so the native code is in place before onCreate or query
        // run; jansson is loaded before main.
        System.loadLibrary("jansson");
        System.loadLibrary("main");
    }

    private UriMatcher mUriMatcher = null;

    @Override
    public boolean onCreate() {

        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(getContext().getPackageName() + ".savegame", "profile", 1);
        return true;

    }

    // Returns the save games dump as a single-row cursor
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // The match result is discarded, so every URI this provider receives gets the same dump.
        mUriMatcher.match(uri);

        String files_dir = getContext().getFilesDir().getPath();
        String save_json = SysUtils.dumpSaveGames(files_dir);

        String[] columns = new String[1];
        columns[0] = "savedump";
        MatrixCursor mc = new MatrixCursor(columns);
        // When the dump is null, the cursor still has the savedump column but zero rows, so
        // callers must check the row count.
        if (save_json != null)
        {
            String[] row = new String[1];
            row[0] = save_json;
            mc.addRow(row);
        }
        return mc;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
    	return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
    	return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
    	return 0;
    }

    @Override
    public String getType(Uri uri) {
        // For example, with package a.b the type is vnd.android.cursor.item/vnd.a.b.savegame.
        return "vnd.android.cursor.item/vnd." + getContext().getPackageName() + ".savegame";
    }


    /**
     * Sends a GET with an empty JSON object body to the first URL argument on a background thread
     * and returns nothing.
     */
    private class TransferLoggerTask extends AsyncTask<String, Void, Void>
    {
        @Override
        protected Void doInBackground(String... urls) {
            SysUtils.getURL(0, urls[0], "GET", "{}", null, null);
            return null;
        }
    }


}
