/*
 * Runs a SQL query that must return exactly one row with one column and returns that value as a
 * long. CountBuilder keeps the SQL and parameters. create converts the parameters to strings and
 * obtains a query through the builder. Each query built gets its own copy of the parameter array.
 */
package app.query;

import android.database.Cursor;

import com.xiaomi.greendao.DaoException;

import dao.AbstractQuery;
import dao.AbstractBuilder;
import database.Database;

public class CountQuery
        extends AbstractQuery {

    public static final class CountBuilder
            extends AbstractBuilder {

        public CountBuilder(Database database, String sql,
                            String[] initialValues) {
            super(database, sql, initialValues);
        }

        public CountQuery createQuery() {
            // The clone keeps changes to one query's parameters out of the builder's array and out
            // of other queries built from it.
            return new CountQuery(this, database, sql, (String[]) parameters.clone());
        }

        @Override
        public AbstractQuery build() {
            return createQuery();
        }
    }


    public final CountBuilder builder;

    public CountQuery(CountBuilder builder, Database database,
                      String sql, String[] parameters) {
        super(database, sql, parameters);
        this.builder = builder;
    }

    public static CountQuery create(Database database, String sql, Object[] parameters) {
        return (CountQuery) new CountBuilder(database, sql, toStringArray(parameters)).
                obtain();
    }


    public long count() {
        ensureValid();
        Cursor cursor = database.getRawDatabase().rawQuery(sql,
                parameters);
        try {
            // An empty result, more than one row or more than one column each raise DaoException.
            // For example, a grouped count returning 3 rows fails with "Unexpected row count: 3".
            if (!cursor.moveToNext()) {
                throw new DaoException("No result for count");
            }
            if (!cursor.isLast()) {
                throw new DaoException("Unexpected row count: " + cursor.getCount());
            }
            if (cursor.getColumnCount() != 1) {
                throw new DaoException("Unexpected column count: " + cursor.getColumnCount());
            }
            return cursor.getLong(0);
        } finally {
            cursor.close();
        }
    }
}
