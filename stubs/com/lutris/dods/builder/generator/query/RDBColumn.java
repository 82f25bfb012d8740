// Stand-in for the persistence runtime's class of the same name (see README): a column of a table.
package com.lutris.dods.builder.generator.query;

public class RDBColumn {

    private final RDBTable table;

    private final String name;

    public RDBColumn(RDBTable table, String name) {
        this.table = table;
        this.name = name;
    }

    /** referenceColumn: the column holds the object id of another table's row. */
    public RDBColumn(RDBTable table, String name, boolean referenceColumn) {
        this(table, name);
    }

    public RDBTable getTable() {
        return table;
    }

    public String getFullColumnName() {
        return table.getName() + "." + name;
    }

    public boolean equals(Object obj) {
        return (obj instanceof RDBColumn) && getFullColumnName().equalsIgnoreCase(((RDBColumn) obj).getFullColumnName());
    }

    public int hashCode() {
        return getFullColumnName().toLowerCase().hashCode();
    }
}
