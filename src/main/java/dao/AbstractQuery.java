/*
 * Base query that records the thread which built it and refuses use from any other thread; it also
 * turns bound values into SQLite string arguments.
 */
package dao;

import com.xiaomi.greendao.DaoException;

import database.Database;

/**
 * A query bound to the thread that built it.
 */
public abstract class AbstractQuery {
    protected final Database database;
    protected final String sql;
    protected final String[] parameters;
    /**
     * Captured at construction, so the thread that builds the query owns it;
     * AbstractBuilder.obtain builds one query per thread.
     */
    private final Thread ownerThread = Thread.currentThread();

    protected AbstractQuery(Database database, String sql, String[] parameters) {
        this.database = database;
        this.sql = sql;
        this.parameters = parameters;
    }

    /**
     * Subclasses call this before touching the query; any other thread gets a DaoException that
     * points it to obtain().
     */
    protected void ensureValid() {
        if (Thread.currentThread() != ownerThread) {
            throw new DaoException("Method may be called only in owner thread, use obtain() to get an instance for this thread");
        }
    }

    /**
     * Example: {1, null, 2.5} becomes {"1", null, "2.5"}; a null input gives an empty array, not
     * null.
     */
    protected static String[] toStringArray(Object[] values) {
        if (values == null) {
            return new String[0];
        }
        String[] strings = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            // null stays null rather than becoming the text "null".
            strings[i] = values[i] == null ? null : String.valueOf(values[i]);
        }
        return strings;
    }
}
