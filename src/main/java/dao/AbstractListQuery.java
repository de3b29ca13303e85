/*
 * Base for list queries. It carries limit and offset, plus a CursorReader that copies every row of
 * a cursor into an Object[] by column type and then closes the cursor.
 */
package dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import database.Database;

/**
 * A query whose rows come back as a list, one Object[] per row.
 */
public abstract class AbstractListQuery extends AbstractQuery {
    protected final int limit;
    protected final int offset;
    /**
     * Each query owns its reader; the cursor is consumed from its current position to the end.
     */
    protected final CursorReader cursorReader = cursor -> {
        List rows = new ArrayList();
        try {
            while (cursor.moveToNext()) {
                // The column count is read for each row; every cell keeps its SQLite storage type.
                Object[] row = new Object[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    switch (cursor.getType(i)) {
                        // INTEGER cells come back as Long (7 becomes 7L) and FLOAT cells as
                        // Double.
                        case Cursor.FIELD_TYPE_INTEGER:
                            row[i] = cursor.getLong(i);
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row[i] = cursor.getDouble(i);
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                            row[i] = cursor.getString(i);
                            break;
                        // BLOB cells become byte[].
                        case Cursor.FIELD_TYPE_BLOB:
                            row[i] = cursor.getBlob(i);
                            break;
                        default:
                            // FIELD_TYPE_NULL and any other type give null.
                            row[i] = null;
                    }
                }
                rows.add(row);
            }
        } finally {
            // The finally block closes the cursor even when reading throws, so the caller must not
            // close or reuse it.
            cursor.close();
        }
        // An empty cursor yields an empty list, never null.
        return rows;
    };

    protected AbstractListQuery(Database database, String sql, String[] parameters, int limit, int offset) {
        super(database, sql, parameters);
        this.limit = limit;
        this.offset = offset;
    }
}
