/*
 * Holds a query's database, SQL and parameters, and caches one built query per thread. Each thread
 * therefore gets its own AbstractQuery, and that query passes its owner-thread check.
 */
package dao;

import database.Database;

/**
 * Builds one query per calling thread and hands the same one back on that thread.
 */
public abstract class AbstractBuilder {
    protected final Database database;
    protected final String sql;
    protected final String[] parameters;
    /**
     * The ThreadLocal keeps one query per thread; a query built on a thread stays bound to that
     * thread.
     */
    private final ThreadLocal<AbstractQuery> queries = new ThreadLocal<>();

    protected AbstractBuilder(Database database, String sql, String[] initialValues) {
        this.database = database;
        this.sql = sql;
        this.parameters = initialValues;
    }

    public abstract AbstractQuery build();

    public AbstractQuery obtain() {
        AbstractQuery query = queries.get();
        // The first call on a thread builds and caches the query; later calls on that thread
        // return it, so two obtain() calls on the main thread give one instance.
        if (query == null) {
            query = build();
            queries.set(query);
        }
        return query;
    }
}
