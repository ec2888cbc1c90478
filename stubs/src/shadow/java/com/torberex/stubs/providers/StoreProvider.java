// Stand-in for the device's content providers (downloads, media, external storage documents, any
// other store) in Robolectric tests: each query answers one row whose "_data" file path is
// "/<authority>/<id>" and whose display name is "name-<id>" (id = the first selection argument,
// else the URI's last segment); every item is an "image/png".
package com.torberex.stubs.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;

public class StoreProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        String id = args != null ? args[0] : uri.getLastPathSegment();
        MatrixCursor cursor = new MatrixCursor(new String[] {"_data", OpenableColumns.DISPLAY_NAME});
        cursor.addRow(new Object[] {"/" + uri.getAuthority() + "/" + id, "name-" + id});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
