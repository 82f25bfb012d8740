// Stand-in for the persistence runtime's class of the same name (see README): what a transaction,
// a query cache and the query builder need of any data object.
package com.lutris.appserver.server.sql;

import java.sql.SQLException;

import org.enhydra.dods.cache.Condition;

public abstract class CoreDO {

    public static String get_OIdColumnName() {
        return "oid";
    }

    public abstract ObjectId get_OId();

    public abstract String getTableName();

    public abstract String get_CacheHandle() throws DatabaseManagerException;

    public abstract boolean isDirty();

    public abstract int get_Version();

    /** True if this object's column value satisfies the condition (used for cached queries). */
    public abstract boolean compareCond(Condition cond);

    public abstract void executeInsert(DBConnection conn) throws SQLException;

    public abstract void executeUpdate(DBConnection conn) throws SQLException;

    public abstract void executeDelete(DBConnection conn) throws SQLException;

    public abstract void executeLockingStatement(DBConnection conn) throws SQLException;

    public abstract void finalizeInsert(boolean success);

    public abstract void finalizeUpdate(boolean success);

    public abstract void finalizeDelete(boolean success);
}
