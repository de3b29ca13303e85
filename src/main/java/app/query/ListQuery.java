/*
 * Builds and runs a list query with a limit and an offset, returning the rows read by the
 * inherited cursor reader. ListBuilder stores the SQL, parameters, limit and offset. create
 * converts the parameters to strings and obtains a query from the builder, and each query gets its
 * own copy of the parameter array.
 */
package app.query;

import android.database.Cursor;

import dao.AbstractQuery;
import dao.AbstractBuilder;
import dao.AbstractListQuery;
import database.Database;

import java.util.List;

public class ListQuery
        extends AbstractListQuery {

    public static final class ListBuilder
            extends AbstractBuilder {
        /**
         * Passed unchanged into every query this builder creates.
         */
        public final int limit;
        public final int offset;

        public ListBuilder(Database database, String sql, String[] initialValues,
                           int limit, int offset) {
            super(database, sql, initialValues);
            this.limit = limit;
            this.offset = offset;
        }

        public ListQuery createQuery() {
            // The parameter array is cloned per query, so values set on one query stay out of the
            // builder and out of other queries.
            return new ListQuery(this, database, sql, (String[]) parameters.clone(), limit,
                    offset);
        }

        @Override
        public AbstractQuery build() {
            return createQuery();
        }
    }


    public final ListBuilder builder;

    public ListQuery(ListBuilder builder, Database database,
                     String sql, String[] parameters,
                     int limit, int offset) {
        super(database, sql, parameters,
                limit, offset);
        this.builder = builder;
    }

    public static ListQuery create(Database database, String sql, Object[] parameters,
                                   int limit, int offset) {
        return (ListQuery) new ListBuilder(database, sql, toStringArray(parameters), limit,
                offset).
                obtain();
    }


    public List list() {
        ensureValid();
        Cursor cursor = database.getRawDatabase().rawQuery(sql,
                parameters);
        // This method does not close the cursor itself; it returns the list built by readList.
        return cursorReader.readList(cursor);
    }
}
