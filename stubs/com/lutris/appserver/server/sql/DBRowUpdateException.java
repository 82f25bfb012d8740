// Stand-in for the persistence runtime's class of the same name (see README): a statement that
// should change a row changed none, as when the row's version is stale.
package com.lutris.appserver.server.sql;

import java.sql.SQLException;

public class DBRowUpdateException extends SQLException {

    public DBRowUpdateException(String msg) {
        super(msg);
    }
}
