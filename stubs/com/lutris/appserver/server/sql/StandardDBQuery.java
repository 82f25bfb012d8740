// Stand-in for the persistence runtime's query runner (see README): runs a query on a connection
// of a transaction, or on one of its own that release() closes.
package com.lutris.appserver.server.sql;

import java.sql.SQLException;

public class StandardDBQuery implements DBQuery {

    private final StandardDBConnection conn;

    private final boolean ownConnection;

    public StandardDBQuery(StandardDBConnection conn, boolean ownConnection) {
        this.conn = conn;
        this.ownConnection = ownConnection;
    }

    public void query(ExtendedQuery q) throws SQLException {
        q.executeQuery(conn);
    }

    public void release() {
        if (ownConnection) {
            try {
                conn.getConnection().close();
            } catch (SQLException e) {
                org.enhydra.dods.DODS.getLogChannel().write(3, "closing a query connection failed", e);
            }
        }
    }
}
