// Stand-in for the persistence runtime's interface of the same name (see README).
package com.lutris.appserver.server.sql;

import java.sql.SQLException;

public interface DBTransaction {

    String getDatabaseName();

    void setDatabaseName(String name);

    void insert(CoreDO obj);

    void update(CoreDO obj);

    void delete(CoreDO obj);

    /** Runs the object's locking statement now. */
    void lockDO(CoreDO obj) throws SQLException;

    /** Runs the statements queued so far, in order. */
    void write() throws SQLException;

    void commit() throws SQLException;

    void rollback() throws SQLException;

    void release();

    DBQuery createQuery();

    /** True while this transaction has changes that other transactions cannot see yet. */
    boolean preventCacheQueries();
}
