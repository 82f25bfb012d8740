// Stand-in for the persistence runtime's class of the same name (see README): the row snapshot
// shared by the data objects and the caches. It holds what every table has: object id, version,
// origin database, whether the columns are loaded, and whether the snapshot is shared read-only.
package com.lutris.appserver.server.sql;

import java.io.Serializable;

public abstract class CoreDataStruct implements Serializable {

    public boolean readOnly = false;

    private ObjectId oid;

    private int version;

    private String database;

    private boolean empty = true;

    /** "<database>.<table>.<oid>", the key of the data-struct and transaction caches. */
    public abstract String get_CacheHandle();

    /**
     * The value of a column by the index its query conditions use, the cache handle standing for
     * the object id; IllegalArgumentException for a column the struct does not hold.
     */
    public abstract Object get_Value(int column);

    public ObjectId get_OId() {
        return oid;
    }

    public void set_OId(ObjectId oid) {
        this.oid = oid;
    }

    public String get_Handle() {
        return null == oid ? null : oid.toString();
    }

    public int get_Version() {
        return version;
    }

    public void set_Version(int version) {
        this.version = version;
    }

    public String get_Database() {
        return database;
    }

    public void set_Database(String database) {
        this.database = database;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void set_Empty(boolean empty) {
        this.empty = empty;
    }

    /** Copies the fields held here into a duplicate made by a subclass; the copy is writable. */
    protected void copyTo(CoreDataStruct copy) {
        copy.oid = oid;
        copy.version = version;
        copy.database = database;
        copy.empty = empty;
    }
}
