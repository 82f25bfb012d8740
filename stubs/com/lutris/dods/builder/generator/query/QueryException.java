// Stand-in for the persistence runtime's class of the same name (see README): a query that cannot be built or run.
package com.lutris.dods.builder.generator.query;

public class QueryException extends DataObjectException {

    public QueryException(String msg) {
        super(msg);
    }
}
