// Stand-in for the persistence runtime's class of the same name (see README): a reference that a data object needs is missing.
package com.lutris.dods.builder.generator.query;

public class RefAssertionException extends Exception {

    public RefAssertionException(String msg) {
        super(msg);
    }
}
