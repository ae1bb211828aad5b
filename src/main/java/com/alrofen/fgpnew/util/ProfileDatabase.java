/*
 * Keeps profiles in two tables: profiles holds one row per name with the direction pad, and
 * buttons holds each profile's buttons, linked by name. Every call opens the file, creating the
 * folder and tables if needed, and closes it when done. updateProfile rewrites one profile in a
 * transaction, and loadProfiles rebuilds all of them sorted by name.
 */
package com.alrofen.fgpnew.util;

import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.alrofen.fgpnew.DPadElement;
import com.alrofen.fgpnew.GamePadProfile;
import com.alrofen.fgpnew.TextKeyButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

// Game pad profiles, in a SQLite file on external storage (there is no Context here)
public class ProfileDatabase {

    private static final ProfileDatabase INSTANCE = new ProfileDatabase();

    public static ProfileDatabase getInstance() {
        return INSTANCE;
    }

    private SQLiteDatabase open() {
        File file = new File(Environment.getExternalStorageDirectory(), "fgpnew/profiles.db");
        // Creates the fgpnew folder on first use, since openOrCreateDatabase needs the folder to
        // exist.
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // IF NOT EXISTS lets this run on every open, creating the tables only the first time.
        db.execSQL("CREATE TABLE IF NOT EXISTS profiles (name TEXT PRIMARY KEY, up TEXT, down TEXT, left TEXT,"
                + " right TEXT, x INTEGER, y INTEGER, size INTEGER, visible INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS buttons (profile TEXT, key TEXT, color INTEGER, x INTEGER, y INTEGER, size INTEGER)");
        return db;
    }

    public List<GamePadProfile> loadProfiles(Resources resources) {
        List<GamePadProfile> profiles = new ArrayList<>();
        try (SQLiteDatabase db = open();
             Cursor pads = db.rawQuery("SELECT name, up, down, left, right, x, y, size, visible FROM profiles ORDER BY name", null)) {
            while (pads.moveToNext()) {
                GamePadProfile profile = new GamePadProfile(pads.getString(0));
                // Columns are read by their position in the SELECT list: 1 to 4 are the direction
                // keys, 5 to 7 are x, y and size, and 8 is the visible flag stored as 0 or 1.
                profile.directionPad = new DPadElement(pads.getInt(5), pads.getInt(6), pads.getInt(7));
                profile.directionPad.setUpKey(pads.getString(1));
                profile.directionPad.setDownKey(pads.getString(2));
                profile.directionPad.setLeftKey(pads.getString(3));
                profile.directionPad.setRightKey(pads.getString(4));
                profile.directionPad.visible = pads.getInt(8) != 0;
                profile.buttons = new ArrayList<>();
                // ORDER BY rowid returns buttons in insert order, which is the list order
                // updateProfile wrote and so the drawing order.
                try (Cursor buttons = db.rawQuery("SELECT key, color, x, y, size FROM buttons WHERE profile = ? ORDER BY rowid",
                        new String[]{profile.name})) {
                    while (buttons.moveToNext()) {
                        profile.buttons.add(new TextKeyButton(buttons.getString(0), buttons.getInt(1),
                                buttons.getInt(2), buttons.getInt(3), buttons.getInt(4)));
                    }
                }
                profiles.add(profile);
            }
        } catch (SQLException e) {
            Logger.log("ProfileDatabase", e.toString());
            // null rather than an empty list marks the failure for the caller.
            return null;
        }
        return profiles;
    }

    // Inserts the profile, or replaces the one of the same name
    public boolean updateProfile(GamePadProfile profile) {
        DPadElement pad = profile.directionPad;
        try (SQLiteDatabase db = open()) {
            db.beginTransaction();
            try {
                // The replace hinges on name being the primary key; the profile row is written
                // before its buttons.
                db.execSQL("INSERT OR REPLACE INTO profiles VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{profile.name,
                        pad.upKey, pad.downKey, pad.leftKey, pad.rightKey, pad.x, pad.y, pad.size, pad.visible ? 1 : 0});
                // Old buttons are deleted and all current ones inserted, so removed buttons do not
                // linger and the order is rewritten.
                db.execSQL("DELETE FROM buttons WHERE profile = ?", new Object[]{profile.name});
                for (TextKeyButton button : profile.buttons) {
                    db.execSQL("INSERT INTO buttons VALUES (?, ?, ?, ?, ?, ?)",
                            new Object[]{profile.name, button.key, button.color, button.x, button.y, button.size});
                }
                // Without this mark, endTransaction rolls everything back, so a failure part way
                // through leaves the old profile whole.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return true;
        } catch (SQLException e) {
            Logger.log("ProfileDatabase", e.toString());
            return false;
        }
    }
}
