// Stand-in for the persistence runtime's interface of the same name (see README): a JDBC
// connection of one logical database.
package com.lutris.appserver.server.sql;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface DBConnection {

    PreparedStatement prepareStatement(String sql) throws SQLException;

    PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException;

    /**
     * Runs an insert, update or delete statement and closes it. A statement that changes no row
     * throws DBRowUpdateException, since the row is gone or its version is stale.
     */
    int executeUpdate(PreparedStatement stmt, String name) throws SQLException;
}
