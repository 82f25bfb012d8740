// Stand-in for the persistence runtime's class of the same name (see README): one row read by a
// QueryBuilder, the values of its selected columns.
package com.lutris.dods.builder.generator.query;

public class RDBRow {

    private final RDBColumnValue[] values;

    public RDBRow(RDBColumnValue[] values) {
        this.values = values;
    }

    public RDBColumnValue get(RDBColumn column) {
        for (RDBColumnValue value : values) {
            if (value.equals(column)) {
                return value;
            }
        }
        return null;
    }
}
