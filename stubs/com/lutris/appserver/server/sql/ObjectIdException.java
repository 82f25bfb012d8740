// Stand-in for the persistence runtime's class of the same name (see README): an object id that
// cannot be formed or found.
package com.lutris.appserver.server.sql;

public class ObjectIdException extends Exception {

    public ObjectIdException(String msg) {
        super(msg);
    }
}
