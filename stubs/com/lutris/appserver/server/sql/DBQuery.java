// Stand-in for the persistence runtime's interface of the same name (see README).
package com.lutris.appserver.server.sql;

import java.sql.SQLException;

public interface DBQuery {

    /** Runs the query on this DBQuery's connection; the query keeps the result set. */
    void query(ExtendedQuery q) throws SQLException;

    /** Frees the connection, unless it belongs to a transaction. */
    void release();
}
