// Stand-in for the persistence runtime's class of the same name (see README): the state every
// generated data object shares (snapshot, dirty and persistent flags, version) and the running of
// its insert, update and delete statements on a transaction's connection.
package com.lutris.dods.builder.generator.dataobject;

import com.lutris.appserver.server.sql.CachedDBTransaction;
import com.lutris.appserver.server.sql.CoreDO;
import com.lutris.appserver.server.sql.CoreDataStruct;
import com.lutris.appserver.server.sql.DBConnection;
import com.lutris.appserver.server.sql.DBTransaction;
import com.lutris.appserver.server.sql.DatabaseManagerException;
import com.lutris.appserver.server.sql.ObjectId;
import com.lutris.appserver.server.sql.ObjectIdException;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.enhydra.dods.DODS;

public abstract class GenericDO extends CoreDO {

    /** The tables carry a version column, checked and raised by every update. */
    protected static boolean versioning = true;

    protected Object originalData = null;

    protected boolean dirty = false;

    protected boolean persistent = false;

    /** Whether the last markNewValue changed the value. */
    protected boolean colChanged = false;

    /**
     * A new object gets a fresh object id and is dirty until it is inserted. A view gets an empty
     * snapshot and no id; its data is set by the caller.
     */
    public GenericDO(boolean is_view) throws ObjectIdException, DatabaseManagerException {
        if (is_view) {
            try {
                originalData = getClass().getMethod("get_DataStruct").getReturnType().getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new DatabaseManagerException("No data struct for " + getClass().getName(), e);
            }
        } else {
            set_OId(DODS.getDatabaseManager().allocateObjectId());
            dirty = true;
        }
    }

    public GenericDO(ObjectId id) throws ObjectIdException {
        set_OId(id);
    }

    public GenericDO(ResultSet rs) throws SQLException, ObjectIdException {
        set_OId(new ObjectId(rs.getBigDecimal(get_OIdColumnName())));
    }

    protected abstract void set_OId(ObjectId oid);

    public static String get_versionColumnName() {
        return "version";
    }

    protected static String get_primaryKeyName() {
        return get_OIdColumnName();
    }

    public static void printMsg(int level, String msg) {
        DODS.getLogChannel().write(level, msg);
    }

    protected static CachedDBTransaction _tr_(DBTransaction dbt) {
        return (CachedDBTransaction) dbt;
    }

    protected static void addToTransactionCache(CoreDO obj, DBTransaction dbt) {
        if (dbt instanceof CachedDBTransaction && null != _tr_(dbt).getTransactionCache()) {
            try {
                _tr_(dbt).getTransactionCache().addDO(obj);
            } catch (DatabaseManagerException e) {
                // no id yet: the object joins the cache when it gets one
            }
        }
    }

    public int get_Version() {
        return null == originalData ? 0 : ((CoreDataStruct) originalData).get_Version();
    }

    public void set_Version(int version) {
        if (null != originalData) {
            ((CoreDataStruct) originalData).set_Version(version);
        }
    }

    protected ObjectId markNewValue(ObjectId oldValue, ObjectId newValue) {
        colChanged = (null == oldValue) ? (null != newValue) : !oldValue.equals(newValue);
        if (colChanged) {
            dirty = true;
        }
        return newValue;
    }

    protected void markNewValue() {
        dirty = true;
    }

    protected void markClean() {
        dirty = false;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isPersistent() {
        return persistent;
    }

    protected void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    protected void makeIdentical(GenericDO orig) {
        persistent = orig.persistent;
        dirty = orig.dirty;
    }

    public PreparedStatement getInsertStatement(DBConnection conn) throws SQLException {
        throw new SQLException(getClass().getName() + " writes no rows");
    }

    public PreparedStatement getUpdateStatement(DBConnection conn) throws SQLException {
        throw new SQLException(getClass().getName() + " writes no rows");
    }

    public PreparedStatement getDeleteStatement(DBConnection conn) throws SQLException {
        throw new SQLException(getClass().getName() + " writes no rows");
    }

    /** Locks nothing; data objects that lock their row override this. */
    public void executeLockingStatement(DBConnection conn) throws SQLException {
    }

    public void executeInsert(DBConnection conn) throws SQLException {
        conn.executeUpdate(getInsertStatement(conn), "insert into " + getTableName());
        persistent = true;
    }

    public void executeUpdate(DBConnection conn) throws SQLException {
        conn.executeUpdate(getUpdateStatement(conn), "update of " + getTableName() + " " + get_OId());
    }

    /** Once its row is deleted, the object differs from the database: it is dirty. */
    public void executeDelete(DBConnection conn) throws SQLException {
        conn.executeUpdate(getDeleteStatement(conn), "delete from " + getTableName() + " " + get_OId());
        dirty = true;
    }

    public void finalizeInsert(boolean success) {
        persistent = success;
        if (success) {
            dirty = false;
        }
    }

    public void finalizeUpdate(boolean success) {
        if (success) {
            persistent = true;
            dirty = false;
        }
    }

    public void finalizeDelete(boolean success) {
        if (success) {
            persistent = false;
        } else {
            dirty = false;
        }
    }

    protected void setPrepStmtParam_BigDecimal(PreparedStatement stmt, int[] param, BigDecimal value) throws SQLException {
        if (null == value) {
            stmt.setNull(param[0]++, Types.DECIMAL);
        } else {
            stmt.setBigDecimal(param[0]++, value);
        }
    }

    protected void setPrepStmtParam_int(PreparedStatement stmt, int[] param, int value) throws SQLException {
        stmt.setInt(param[0]++, value);
    }

    public String toString(int indentCount) {
        StringBuilder indent = new StringBuilder();
        for (int i = 0; i < indentCount; i++) {
            indent.append(". ");
        }
        return indent + "persistent=" + persistent + ", dirty=" + dirty;
    }
}
