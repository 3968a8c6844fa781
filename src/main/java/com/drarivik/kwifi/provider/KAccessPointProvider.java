/*
 * Serves the shared_ap, kwifi_main and server_ap tables to other components through a
 * ContentProvider under the authority com.drarivik.kwifi.provider. Each operation matches the uri
 * against uriMatcher and picks the table from the code. For id uris, delete, update and query
 * narrow the caller's where clause with buildSelection before calling SQLiteDatabase. Inserts
 * notify observers registered on the uri, and so do deletes or updates that change rows; unmatched
 * uris throw IllegalArgumentException. All database access goes through the DatabaseHelper created
 * in onCreate.
 */
package com.drarivik.kwifi.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class KAccessPointProvider extends ContentProvider {
    /**
     * Maps each table uri to a code: odd codes (1, 3, 5) address a whole table, and even codes (2,
     * 4, 6) address the same table with a trailing numeric id.
     */
    private static final UriMatcher uriMatcher;

    /**
     * Created in onCreate; getWritableDatabase opens the file on first use, running
     * DatabaseHelper.onCreate or onUpgrade as needed.
     */
    private DatabaseHelper dbHelper;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.drarivik.kwifi.provider", "shared_ap", 3);
        uriMatcher.addURI("com.drarivik.kwifi.provider", "shared_ap/#", 4);
        uriMatcher.addURI("com.drarivik.kwifi.provider", "kwifi_main", 1);
        uriMatcher.addURI("com.drarivik.kwifi.provider", "kwifi_main/#", 2);
        uriMatcher.addURI("com.drarivik.kwifi.provider", "server_ap", 5);
        uriMatcher.addURI("com.drarivik.kwifi.provider", "server_ap/#", 6);
    }

    public boolean onCreate() {
        this.dbHelper = new DatabaseHelper(getContext());
        Log.d("KAccessPointProvider", "Calling to initialize database");
        return true;
    }

    public Uri insert(Uri uri, ContentValues cv) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        Uri newUri;
        switch (uriMatcher.match(uri)) {
            case 1:
                // The new rowid is appended to the uri, e.g. kwifi_main becomes kwifi_main/12; a
                // failed insert returns -1 and yields kwifi_main/-1.
                newUri = ContentUris.withAppendedId(uri, db.insert("kwifi_main", "id", cv));
                break;
            case 2:
            case 4:
            // Id uris for kwifi_main and shared_ap are rejected here. server_ap/# falls in with
            // case 5 and gets the new rowid appended after its existing id, e.g. server_ap/7/12.
            default:
                throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
            case 3:
                // shared_ap is keyed by the text srv_id, so the id appended here is SQLite's
                // rowid, not srv_id.
                newUri = ContentUris.withAppendedId(uri, db.insert("shared_ap", "srv_id", cv));
                break;
            case 5:
            case 6:
                newUri = ContentUris.withAppendedId(uri, db.insert("server_ap", "id", cv));
                break;
        }
        // Observers of the uri are notified on every insert that reaches this point, including one
        // that returned -1.
        getContext().getContentResolver().notifyChange(uri, null);
        Log.d("KAccessPointProvider", "Insert complete, the uri is:" + uri.toString());
        return newUri;
    }

    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        int affectedRow = 0;
        switch (uriMatcher.match(uri)) {
            case 1:
                affectedRow = db.delete("kwifi_main", where, whereArgs);
                break;
            case 2:
                affectedRow = db.delete("kwifi_main", buildSelection(uri, where), whereArgs);
                break;
            case 3:
                affectedRow = db.delete("shared_ap", where, whereArgs);
                break;
            case 4:
                affectedRow = db.delete("shared_ap", buildSelection(uri, where), whereArgs);
                break;
            case 5:
                affectedRow = db.delete("server_ap", where, whereArgs);
                break;
            case 6:
                affectedRow = db.delete("server_ap", buildSelection(uri, where), whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
        }
        // Unlike insert, delete notifies only when at least one row was removed.
        if (affectedRow > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return affectedRow;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        int affectedRow = 0;
        switch (uriMatcher.match(uri)) {
            case 1:
                affectedRow = db.update("kwifi_main", values, selection, selectionArgs);
                break;
            case 2:
                affectedRow = db.update("kwifi_main", values, buildSelection(uri, selection), selectionArgs);
                break;
            case 3:
                affectedRow = db.update("shared_ap", values, selection, selectionArgs);
                break;
            case 4:
                affectedRow = db.update("shared_ap", values, buildSelection(uri, selection), selectionArgs);
                break;
            case 5:
                affectedRow = db.update("server_ap", values, selection, selectionArgs);
                break;
            case 6:
                affectedRow = db.update("server_ap", values, buildSelection(uri, selection), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
        }
        // Same rule as delete: no changed rows, no notification.
        if (affectedRow > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return affectedRow;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        // Reads also use the writable handle, and the cursor is returned without a notification
        // uri set on it.
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 1:
                cursor = db.query("kwifi_main", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 2:
                cursor = db.query("kwifi_main", projection, buildSelection(uri, selection), selectionArgs, null, null, sortOrder);
                break;
            case 3:
                cursor = db.query("shared_ap", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 4:
                cursor = db.query("shared_ap", projection, buildSelection(uri, selection), selectionArgs, null, null, sortOrder);
                break;
            case 5:
                cursor = db.query("server_ap", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 6:
                cursor = db.query("server_ap", projection, buildSelection(uri, selection), selectionArgs, null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("unknow uri" + uri.toString());
        }
        return cursor;
    }

    public String getType(Uri uri) {
        String type;
        switch (uriMatcher.match(uri)) {
            case 1:
                // The dir types describe table uris and the item types describe single-row uris,
                // matching the odd and even match codes.
                type = "vnd.android.cursor.dir/kwifi_main";
                break;
            case 2:
                type = "vnd.android.cursor.item/kwifi_main";
                break;
            case 3:
                type = "vnd.android.cursor.dir/shared_ap";
                break;
            case 4:
                type = "vnd.android.cursor.item/shared_ap";
                break;
            case 5:
                type = "vnd.android.cursor.dir/server_ap";
                break;
            case 6:
                type = "vnd.android.cursor.item/server_ap";
                break;
            default:
                throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
        }
        return type;
    }

    // Restricts the selection to the row id carried by the uri.
    private static String buildSelection(Uri uri, String selection) {
        String idSelection = "id=" + ContentUris.parseId(uri);
        // With no caller selection the id test stands alone, e.g. kwifi_main/5 gives id=5.
        if (selection == null || "".equals(selection)) {
            return idSelection;
        }
        // The parentheses keep a caller OR clause from escaping the id test: kwifi_main/5 with a=1
        // or b=2 gives (a=1 or b=2) and id=5. The id is inlined, so whereArgs still bind only the
        // caller's placeholders.
        return "(" + selection + ") and " + idSelection;
    }
}
