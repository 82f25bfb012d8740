// Stand-in for the persistence runtime's connection (see README): wraps a JDBC connection.
package com.lutris.appserver.server.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public class StandardDBConnection implements ExtendedDBConnection {

    private final Connection connection;

    public StandardDBConnection(Connection connection) {
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return connection.prepareStatement(sql);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return connection.prepareStatement(sql, resultSetType, resultSetConcurrency);
    }

    public PreparedStatement prepareStatement(String sql, boolean generatedKeys) throws SQLException {
        return connection.prepareStatement(sql, generatedKeys ? Statement.RETURN_GENERATED_KEYS : Statement.NO_GENERATED_KEYS);
    }

    public int executeUpdate(PreparedStatement stmt, String name) throws SQLException {
        try {
            int rows = stmt.executeUpdate();
            if (0 == rows) {
                throw new DBRowUpdateException(name + ": no row changed, the row is gone or its version is stale");
            }
            return rows;
        } finally {
            stmt.close();
        }
    }
}
