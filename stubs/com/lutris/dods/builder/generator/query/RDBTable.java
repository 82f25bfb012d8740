// Stand-in for the persistence runtime's class of the same name (see README): a table by name.
package com.lutris.dods.builder.generator.query;

public class RDBTable {

    private final String name;

    public RDBTable(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
