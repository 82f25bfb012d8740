// Stand-in for the persistence runtime's class of the same name (see README): an unknown logical
// database or a connection that cannot be made.
package com.lutris.appserver.server.sql;

public class DatabaseManagerException extends Exception {

    public DatabaseManagerException(String msg) {
        super(msg);
    }

    public DatabaseManagerException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
