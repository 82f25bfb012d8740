// Stand-in for the persistence runtime's class of the same name (see README): a query that must return one object returned more.
package com.lutris.dods.builder.generator.query;

public class NonUniqueQueryException extends Exception {

    public NonUniqueQueryException(String msg) {
        super(msg);
    }
}
