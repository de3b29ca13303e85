/*
 * Turns all rows of a cursor into a list and is responsible for closing the cursor.
 */
package dao;

import android.database.Cursor;

import java.util.List;

/**
 * Turns a cursor's rows into a list and closes the cursor.
 */
public interface CursorReader {
    List readList(Cursor cursor);
}
