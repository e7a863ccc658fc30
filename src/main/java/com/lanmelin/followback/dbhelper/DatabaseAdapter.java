/*
 * Stores each ranked list as JSON text in its own SQLite table, with one table per Table constant.
 * removeAllRows and addDataToTable write to a table, and getDataFromTable reads back only its
 * newest row. A list added without clearing first still replaces older rows when read. The helper
 * opens or creates the database when a method first asks for it.
 */
package com.lanmelin.followback.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the engagement results: each table holds the JSON text of one ranked list.
 */
public class DatabaseAdapter {

    public enum Table {TOP_LIKERS, TOP_COMMENTERS}

    private static final String DATABASE_NAME = "followback.db";
    private static final int DATABASE_VERSION = 1;
    private static final String COLUMN_DATA = "data";

    private final SQLiteOpenHelper helper;

    public DatabaseAdapter(Context context) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Table names come from the enum constants. onCreate runs only when the database
                // file is first created, so a new constant gets a table only in a fresh database.
                for (Table table : Table.values())
                    db.execSQL("CREATE TABLE " + table.name() + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + COLUMN_DATA + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void removeAllRows(Table table) {
        helper.getWritableDatabase().delete(table.name(), null, null);
    }

    public void addDataToTable(String json, Table table) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_DATA, json);
        helper.getWritableDatabase().insert(table.name(), null, values);
    }

    /**
     * The JSON text last added to the table, or null when it is empty.
     */
    public String getDataFromTable(Table table) {
        // Sorting by _id descending with a limit of 1 picks the most recently inserted row,
        // because AUTOINCREMENT ids only grow.
        Cursor cursor = helper.getReadableDatabase().query(table.name(), new String[]{COLUMN_DATA},
                null, null, null, null, "_id DESC", "1");
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
