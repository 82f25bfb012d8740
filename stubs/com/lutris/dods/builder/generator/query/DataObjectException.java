// Stand-in for the persistence runtime's class of the same name (see README): a data object that cannot be read, loaded or changed.
package com.lutris.dods.builder.generator.query;

public class DataObjectException extends Exception {

    public DataObjectException(String msg) {
        super(msg);
    }

    public DataObjectException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
