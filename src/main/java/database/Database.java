/*
 * Gives queries access to the underlying SQLiteDatabase.
 */
package database;

import android.database.sqlite.SQLiteDatabase;

/**
 * The database a query runs on.
 */
public interface Database {
    SQLiteDatabase getRawDatabase();
}
