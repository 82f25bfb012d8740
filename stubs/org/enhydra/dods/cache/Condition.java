// Stand-in for the persistence runtime's class of the same name (see README): one condition of a
// query (column index, value, operator code), kept with its cached result.
package org.enhydra.dods.cache;

public class Condition {

    private final int columnIndex;

    private final Object value;

    private final String operator;

    public Condition(int columnIndex, Object value, String operator) {
        this.columnIndex = columnIndex;
        this.value = value;
        this.operator = operator;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public Object getValue() {
        return value;
    }

    public String getOperator() {
        return operator;
    }
}
