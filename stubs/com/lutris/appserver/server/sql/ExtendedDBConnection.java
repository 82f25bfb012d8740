// Stand-in for the persistence runtime's interface of the same name (see README).
package com.lutris.appserver.server.sql;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface ExtendedDBConnection extends DBConnection {

    /** With generatedKeys, the statement returns the keys the database generates. */
    PreparedStatement prepareStatement(String sql, boolean generatedKeys) throws SQLException;
}
