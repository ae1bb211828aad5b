/*
 * Appends a bookmark to a private SQLite file, creating its table on first use, and reports
 * success; each call opens and closes the database.
 */
package com.alrofen.fgpnew.util;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.alrofen.fgpnew.Bookmark;

public class BookmarkStore {

    public static boolean add(Context context, Bookmark bookmark) {
        try (SQLiteDatabase db = context.openOrCreateDatabase("bookmarks.db", Context.MODE_PRIVATE, null)) {
            db.execSQL("CREATE TABLE IF NOT EXISTS bookmarks (name TEXT, url TEXT, time INTEGER)");
            // Bound arguments keep quotes in a name or address from breaking the statement;
            // nothing is deduplicated, so saving twice stores two rows.
            db.execSQL("INSERT INTO bookmarks VALUES (?, ?, ?)", new Object[]{bookmark.name, bookmark.url, bookmark.time});
            return true;
        } catch (SQLException e) {
            Logger.log("BookmarkStore", e.toString());
            return false;
        }
    }
}
