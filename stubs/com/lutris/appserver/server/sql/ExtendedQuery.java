// Stand-in for the persistence runtime's interface of the same name (see README): a query that
// DBQuery runs on its connection.
package com.lutris.appserver.server.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface ExtendedQuery {

    ResultSet executeQuery(DBConnection conn) throws SQLException;
}
