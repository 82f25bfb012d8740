// Stand-in for the persistence runtime's transaction (see README). Inserts, updates and deletes
// are queued and run in order on one JDBC connection by write() or commit(); the objects learn the
// outcome through their finalize methods only when commit() or rollback() ends the work.
package com.lutris.appserver.server.sql;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.enhydra.dods.cache.Condition;
import org.enhydra.dods.cache.QueryCacheItem;

public class StandardDBTransaction implements CachedDBTransaction {

    private static final int INSERT = 0;

    private static final int UPDATE = 1;

    private static final int DELETE = 2;

    private final StandardDBConnection conn;

    private String databaseName;

    private final List<Object[]> queued = new ArrayList<Object[]>();

    private final List<Object[]> written = new ArrayList<Object[]>();

    private final List<CoreDO> deleted = new ArrayList<CoreDO>();

    private final TransactionCache cache = new TransactionCache();

    /** Queued operations before this index are not merged with later ones. */
    private int barrier = 0;

    public StandardDBTransaction(String databaseName, StandardDBConnection conn) {
        this.databaseName = databaseName;
        this.conn = conn;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String name) {
        databaseName = name;
    }

    public TransactionCache getTransactionCache() {
        return cache;
    }

    public void insert(CoreDO obj) {
        queue(INSERT, obj);
    }

    public void update(CoreDO obj) {
        queue(UPDATE, obj);
    }

    public void delete(CoreDO obj) {
        queue(DELETE, obj);
    }

    /**
     * Modifications of an object still queued are merged: an insert or update adds nothing to a
     * queued insert or update, nor an update to a queued delete; an insert after a queued delete
     * keeps the row (an update); a delete replaces a queued update and cancels a queued insert.
     */
    private void queue(int kind, CoreDO obj) {
        for (int i = barrier; i < queued.size(); i++) {
            Object[] op = queued.get(i);
            if (op[1] == obj) {
                int before = ((Integer) op[0]).intValue();
                if (DELETE == kind) {
                    queued.remove(i);
                    if (INSERT != before) {
                        queued.add(i, new Object[] { Integer.valueOf(DELETE), obj });
                    }
                } else if (DELETE == before && INSERT == kind) {
                    op[0] = Integer.valueOf(UPDATE);
                }
                return;
            }
        }
        queued.add(new Object[] { Integer.valueOf(kind), obj });
        try {
            cache.addDO(obj);
        } catch (DatabaseManagerException e) {
            // an object without an id stays out of the transaction cache
        }
    }

    /** A lock that raised the row's version is finished, at commit, as an update. */
    public void lockDO(CoreDO obj) throws SQLException {
        int version = obj.get_Version();
        obj.executeLockingStatement(conn);
        if (version != obj.get_Version()) {
            written.add(new Object[] { Integer.valueOf(UPDATE), obj });
        }
    }

    public void write() throws SQLException {
        barrier = 0;
        while (!queued.isEmpty()) {
            Object[] op = queued.remove(0);
            written.add(op);
            CoreDO obj = (CoreDO) op[1];
            switch (((Integer) op[0]).intValue()) {
            case INSERT:
                obj.executeInsert(conn);
                break;
            case UPDATE:
                obj.executeUpdate(conn);
                break;
            default:
                obj.executeDelete(conn);
            }
        }
    }

    public void commit() throws SQLException {
        write();
        conn.getConnection().commit();
        finish(true);
    }

    public void rollback() throws SQLException {
        queued.clear();
        barrier = 0;
        try {
            conn.getConnection().rollback();
        } finally {
            finish(false);
        }
    }

    private void finish(boolean success) {
        List<Object[]> done = new ArrayList<Object[]>(written);
        written.clear();
        deleted.clear();
        for (Object[] op : done) {
            CoreDO obj = (CoreDO) op[1];
            switch (((Integer) op[0]).intValue()) {
            case INSERT:
                obj.finalizeInsert(success);
                break;
            case UPDATE:
                obj.finalizeUpdate(success);
                break;
            default:
                obj.finalizeDelete(success);
            }
        }
    }

    /** Work that was neither committed nor rolled back is rolled back here. */
    public void release() {
        try {
            if (!conn.getConnection().isClosed()) {
                if (!queued.isEmpty() || !written.isEmpty()) {
                    rollback();
                }
                conn.getConnection().close();
            }
        } catch (SQLException e) {
            org.enhydra.dods.DODS.getLogChannel().write(3, "release of transaction failed", e);
        }
        cache.getCacheContent().clear();
    }

    public DBQuery createQuery() {
        return new StandardDBQuery(conn, false);
    }

    public boolean preventCacheQueries() {
        return !queued.isEmpty() || !written.isEmpty();
    }

    public boolean isHolding() {
        return !queued.isEmpty();
    }

    public boolean isTableModified(String table) {
        for (Object[] op : changes()) {
            if (table.length() == 0 || table.equals(((CoreDO) op[1]).getTableName())) {
                return true;
            }
        }
        return false;
    }

    public boolean getAutoWrite() {
        return true;
    }

    /** Later modifications are not merged with those queued so far. */
    public void dontAggregateDOModifications() {
        barrier = queued.size();
    }

    public List checkChanged(String table, QueryCacheItem item, CoreDO[] objects) {
        List<CoreDO> result = new ArrayList<CoreDO>();
        List<CoreDO> gone = new ArrayList<CoreDO>(deleted);
        for (Object[] op : changes()) {
            if (DELETE == ((Integer) op[0]).intValue()) {
                gone.add((CoreDO) op[1]);
            }
        }
        if (null != objects) {
            for (CoreDO obj : objects) {
                if (!gone.contains(obj)) {
                    result.add(obj);
                }
            }
        }
        for (Object[] op : changes()) {
            CoreDO obj = (CoreDO) op[1];
            if (table.equals(obj.getTableName()) && !gone.contains(obj) && !result.contains(obj) && meets(obj, item)) {
                result.add(obj);
            }
        }
        return result;
    }

    private static boolean meets(CoreDO obj, QueryCacheItem item) {
        if (null == item) {
            return false;
        }
        for (Condition cond : item.getConds()) {
            if (!obj.compareCond(cond)) {
                return false;
            }
        }
        return true;
    }

    private List<Object[]> changes() {
        List<Object[]> all = new ArrayList<Object[]>(written);
        all.addAll(queued);
        return all;
    }

    public void addDeletedDO(CoreDO obj) {
        deleted.add(obj);
    }

    public void resetDeletedDOs() {
        deleted.clear();
    }
}
