/*
 * Tests CountQuery and ListQuery against an in-memory SQLite table of three rows, one of which has
 * a NULL score. The Database lambda hands the same SQLiteDatabase to every query built with
 * create, and count or list runs the SQL with the given bind arguments. count demands exactly one
 * row with one column, and a query may only run on the thread that built it.
 */
package app.query;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteDatabase;

import com.xiaomi.greendao.DaoException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import database.Database;

@RunWith(RobolectricTestRunner.class)
public class QueryTest {
    private SQLiteDatabase db;
    private Database database;

    @Before
    public void setUp() {
        // A null path gives an in-memory database that lives only as long as this object.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE t (id INTEGER, name TEXT, score REAL)");
        db.execSQL("INSERT INTO t VALUES (1, 'a', 1.5), (2, 'b', NULL), (3, 'c', 2.5)");
        database = () -> db;
    }

    private void expectDao(String sql, String message) {
        try {
            // If count returns normally the test fails with the SQL as its message; otherwise the
            // DaoException message must start with the expected prefix.
            CountQuery.create(database, sql, null).count();
            fail(sql);
        } catch (DaoException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith(message));
        }
    }

    @Test
    public void countAndListRows() {
        assertEquals(3, CountQuery.create(database, "SELECT COUNT(*) FROM t", null).count());
        assertEquals(1, CountQuery.create(database, "SELECT COUNT(*) FROM t WHERE id > ?", new Object[]{2}).count());
        List rows = ListQuery.create(database, "SELECT * FROM t", null, 10, 0).list();
        assertEquals(3, rows.size());
        // Rows come back as Object arrays: INTEGER as Long, TEXT as String and NULL as null.
        assertArrayEquals(new Object[]{2L, "b", null}, (Object[]) rows.get(1));
        // REAL columns arrive as Double, so 1.5 compares equal.
        assertEquals(1.5, ((Object[]) rows.get(0))[2]);
        assertTrue(ListQuery.create(database, "SELECT * FROM t WHERE id > 9", null, 10, 0).list().isEmpty());
    }

    @Test
    public void countNeedsOneRowAndOneColumn() {
        // Zero rows, three rows and two columns each trigger a different failure.
        expectDao("SELECT id FROM t WHERE id > 9", "No result for count");
        expectDao("SELECT id FROM t", "Unexpected row count");
        expectDao("SELECT COUNT(*), 1 FROM t", "Unexpected column count");
    }

    @Test
    public void queryBelongsToTheThreadThatBuiltIt() throws Exception {
        CountQuery query = CountQuery.create(database, "SELECT COUNT(*) FROM t", null);
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        // The exception is captured on the other thread and checked after join, because an assert
        // failing there would not fail the test.
        Thread other = new Thread(() -> {
            try {
                query.count();
            } catch (Throwable t) {
                thrown.set(t);
            }
        });
        other.start();
        other.join();
        assertTrue(thrown.get() instanceof DaoException);
    }
}
