// Stand-in for the persistence runtime's class of the same name (see README): the value of one
// column in a row. It equals the column it belongs to.
package com.lutris.dods.builder.generator.query;

import java.math.BigDecimal;

public class RDBColumnValue {

    private final RDBColumn column;

    private final Object value;

    public RDBColumnValue(RDBColumn column, Object value) {
        this.column = column;
        this.value = value;
    }

    public BigDecimal getBigDecimal() {
        return (null == value || value instanceof BigDecimal) ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public boolean equals(Object obj) {
        return column.equals(obj instanceof RDBColumnValue ? ((RDBColumnValue) obj).column : obj);
    }

    public int hashCode() {
        return column.hashCode();
    }
}
