/*
 * Reads rows of SHKUserTable into data objects that sit on a class-wide DataStructCache, which the
 * static initializer configures once. ceInternal builds an instance from an oid or from a
 * result-set row. It looks first in the transaction's own cache, then in the shared cache, and
 * only then in the database. initFromResultSet stores the userid and email of each row as a
 * read-only UserDataStruct and adds it to the shared cache, where other objects may share it.
 * getUserid and getEmail go through checkLoad, which reads the row on first use when lazy loading
 * skipped it.
 */
package org.enhydra.shark.usergroup.data;

import com.lutris.appserver.server.sql.DBQuery;
import com.lutris.appserver.server.sql.DBTransaction;
import com.lutris.appserver.server.sql.DatabaseManagerException;
import com.lutris.appserver.server.sql.ObjectId;
import com.lutris.appserver.server.sql.ObjectIdException;
import com.lutris.appserver.server.sql.standard.StandardLogicalDatabase;
import com.lutris.dods.builder.generator.dataobject.GenericDO;
import com.lutris.dods.builder.generator.query.DataObjectException;
import com.lutris.dods.builder.generator.query.NonUniqueQueryException;
import com.lutris.dods.builder.generator.query.QueryBuilder;
import com.lutris.dods.builder.generator.query.RDBColumn;
import com.lutris.dods.builder.generator.query.RDBTable;
import com.lutris.util.Config;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.enhydra.dods.DODS;
import org.enhydra.dods.cache.Condition;
import org.enhydra.dods.cache.ConfigurationAdministration;
import org.enhydra.dods.cache.DataStructCache;
import org.enhydra.dods.cache.QueryCacheImpl;
import org.enhydra.dods.exceptions.CacheObjectException;
import org.enhydra.dods.statistics.Statistics;

/**
 * One row of SHKUserTable. Users are created outside this layer, so a UserDO is only read: by
 * its oid, from a query, or as the user a link refers to.
 */
public class UserDO extends GenericDO implements Serializable {

    /**
     * Part of both configuration section names and every cache handle, which has the form
     * "<db>.SHKUserTable.<oid>".
     */
    public static final String tableName = "SHKUserTable";

    public static final RDBTable table = new RDBTable("SHKUserTable");

    static String columnsNameString = "SHKUserTable.*";

    public static final RDBColumn PrimaryKey = new RDBColumn(table, get_primaryKeyName());

    public static final RDBColumn Userid = new RDBColumn(table, "userid");

    /**
     * Column indexes that compareCond and UserDataStruct.get_Value both use; they must stay in
     * step.
     */
    public static final int COLUMN_USERID = 0;

    public static final RDBColumn Email = new RDBColumn(table, "email");

    /**
     * Email is index 4, not 1; the cache handle is index 5 in UserDataStruct.get_Value.
     */
    public static final int COLUMN_EMAIL = 4;

    /**
     * Taken from the cache in the static initializer; it stays null if initialisation fails before
     * that step.
     */
    protected static Statistics statistics;

    protected static DataStructCache cache;

    /**
     * Set only by refreshCache. When it is true and the cache reports itself full, ceInternal
     * loads eagerly even with lazy loading on.
     */
    protected static boolean isFullCacheNeeded = false;

    /**
     * True when the configured asynchronous load priority is zero or more; the initial load is
     * then not run by the static initializer.
     */
    private static boolean asynchCacheLoadNeeded = false;

    /**
     * Never reassigned here, so it is always true.
     */
    private static boolean simpleCacheUsed = true;

    private static String logicalDbName;

    /**
     * The transaction this object was created in, possibly null; loadData queries through it.
     */
    private DBTransaction transaction = null;

    /**
     * The oid as a string, set by set_OId; get_Handle throws until it is set.
     */
    private String __the_handle;

    static {
        // The cache is configured before the statistics are taken from it, and both before the
        // initial load, whose queries use them.
        try {
            logicalDbName = DODS.getDatabaseManager().getDefaultDB();
            cache = new QueryCacheImpl();
            readCacheConfiguration(get_logicalDBName());
            statistics = cache.getStatistics();
            // A non-negative priority means refreshCache is skipped here.
            if (cache.getAsynchLoadPriority() >= 0) {
                asynchCacheLoadNeeded = true;
            } else {
                refreshCache();
            }
        } catch (Exception e) {
            // Every failure is logged and swallowed so the class still loads, possibly with a
            // cache that is not fully configured.
            DODS.getLogChannel().write(3, "UserDO: cache initialisation failed", e);
        }
    }

    public static void readCacheConfiguration(String database) throws CacheObjectException {
        Config config = DODS.getDatabaseManager().getConfig();
        // For a database "db1" this reads the sections "DB.db1.SHKUserTable" and
        // "DB.db1.SHKUserTable.cache".
        cache.readConfiguration(config.getSection("DB." + database + "." + tableName), config.getSection("DB." + database + "." + tableName + ".cache"), database);
    }

    /**
     * Loads the rows that InitialQueryCache names ("*" for all). The cache is used as the whole
     * table when it can hold every row and FullCacheCountLimit allows it: a negative limit always,
     * a positive one while the table has fewer rows.
     */
    private static void refreshCache() throws SQLException, DatabaseManagerException, DataObjectException, NonUniqueQueryException {
        cache.getCacheAdministration(0).refresh();
        String querySnt = cache.getInitialQueryCache();
        // A maximum size of zero or no initial query means nothing is preloaded and
        // isFullCacheNeeded is left unchanged.
        if (0 == cache.getCacheAdministration(0).getMaxCacheSize() || null == querySnt) {
            return;
        }
        // Updates the full flag before isFull is read below.
        cache.checkFull();
        int limit = cache.getTableConfiguration().getFullCacheCountLimit();
        DBTransaction tmpTransaction = DODS.getDatabaseManager().createTransaction(get_logicalDBName());
        try {
            UserQuery query = new UserQuery(tmpTransaction);
            // Example: with limit 1000, a count of 250 gives true and a count of 1200 gives false.
            // A zero limit gives false and a negative one gives true, and in both cases no count
            // query runs.
            boolean full = cache.isFull() && (limit < 0 || (limit > 0 && query.getCount() < limit));
            query.hitDatabase();
            if (!querySnt.equals("*")) {
                // The configured text is added as a raw where clause.
                query.getQueryBuilder().addWhere(querySnt);
            }
            query.setLoadData(true);
            // The returned array is not kept.
            query.getDOArray();
            // Assigned only after the load succeeds; on an exception the earlier value remains.
            isFullCacheNeeded = full;
        } finally {
            // Released on every path, including a failed load.
            tmpTransaction.release();
        }
        cache.refreshStatistics();
    }

    public static ConfigurationAdministration getConfigurationAdministration() {
        return cache;
    }

    public static boolean isAsynchCacheLoadNeeded() {
        return asynchCacheLoadNeeded;
    }

    public static boolean isSimpleCacheUsed() {
        return simpleCacheUsed;
    }

    /**
     * Synchronized so that concurrent first calls settle on one default database name.
     */
    public static synchronized String get_logicalDBName() {
        if (logicalDbName == null) {
            logicalDbName = DODS.getDatabaseManager().getDefaultDB();
        }
        return logicalDbName;
    }

    public static DBQuery createQuery(DBTransaction trans) throws DatabaseManagerException, SQLException {
        // Without a transaction, the query runs on the default logical database.
        return (null == trans) ? DODS.getDatabaseManager().createQuery(get_logicalDBName()) : trans.createQuery();
    }

    protected UserDO(ObjectId id, DBTransaction dbTrans) throws ObjectIdException {
        super(id);
        transaction = dbTrans;
        // A transaction's database name wins; otherwise the default logical database becomes the
        // object's origin.
        get_DataStruct().set_Database(null != dbTrans && null != dbTrans.getDatabaseName() ? dbTrans.getDatabaseName() : get_logicalDBName());
        // Registering here lets a later ceInternal in the same transaction return this very
        // object.
        addToTransactionCache(this, dbTrans);
    }

    protected UserDO(ResultSet rs, DBTransaction dbTrans) throws SQLException, ObjectIdException, DataObjectException {
        super(rs);
        transaction = dbTrans;
        get_DataStruct().set_Database(null != dbTrans && null != dbTrans.getDatabaseName() ? dbTrans.getDatabaseName() : get_logicalDBName());
        // The row is applied before registration, so the transaction never holds an empty object
        // built from a row.
        initFromResultSet(rs);
        addToTransactionCache(this, dbTrans);
    }

    /**
     * The transaction's own object comes first, then the cached snapshot; the row is read from the
     * database unless lazy loading leaves that to the first accessor.
     */
    public static UserDO ceInternal(ObjectId id, DBTransaction dbTrans) throws SQLException, ObjectIdException, DataObjectException, DatabaseManagerException {
        if (null == id) {
            return null;
        }
        // Example: oid 2000005 on database "db1" gives "db1.SHKUserTable.2000005". It uses the
        // default logical name, while get_CacheHandle uses the origin database.
        String cacheHandle = get_logicalDBName() + "." + tableName + "." + id.toString();
        UserDO ret = null;
        // Stays true unless the transaction already holds the object; that existing object keeps
        // its own persistent and clean state.
        boolean isNewDO = true;
        if (null != dbTrans && null != _tr_(dbTrans).getTransactionCache()) {
            ret = (UserDO) _tr_(dbTrans).getTransactionCache().getDOByHandle(cacheHandle);
            isNewDO = (ret == null);
        }
        if (ret == null) {
            ret = new UserDO(id, dbTrans);
        }
        if (ret.get_DataStruct().isEmpty()) {
            UserDataStruct cached = (UserDataStruct) cache.getDataStructByHandle(cacheHandle);
            if (null != cached) {
                // The shared read-only snapshot is taken as is; initFromResultSet duplicates it
                // before any change.
                ret.originalData = cached;
            }
        }
        if (isNewDO) {
            ret.setPersistent(true);
        }
        // Loads eagerly when lazy loading is off, or when the full cache is known to hold the
        // whole table. Otherwise the read waits for checkLoad, and the deferral is counted.
        if (!cache.getTableConfiguration().isLazyLoading() || (cache.isFull() && isFullCacheNeeded)) {
            if (ret.get_DataStruct().isEmpty()) {
                ret.loadData();
            }
        } else {
            statistics.incrementLazyLoadingNum();
        }
        if (isNewDO) {
            ret.markClean();
        }
        return ret;
    }

    /**
     * The handle comes from the oid column as a BigDecimal. An object already in the transaction
     * is refilled only if its snapshot is empty; otherwise this row is ignored.
     */
    protected static UserDO ceInternal(ResultSet rs, DBTransaction dbTrans) throws SQLException, ObjectIdException, DataObjectException, DatabaseManagerException {
        if (null == rs) {
            return null;
        }
        String cacheHandle = get_logicalDBName() + "." + tableName + "." + rs.getBigDecimal(get_OIdColumnName());
        if (null != dbTrans && null != _tr_(dbTrans).getTransactionCache()) {
            UserDO ret = (UserDO) _tr_(dbTrans).getTransactionCache().getDOByHandle(cacheHandle);
            if (null != ret) {
                if (ret.get_DataStruct().isEmpty()) {
                    ret.initFromResultSet(rs);
                }
                return ret;
            }
        }
        return new UserDO(rs, dbTrans);
    }

    /** The row read becomes the shared read-only snapshot, and enters the cache. */
    private void initFromResultSet(ResultSet rs) throws SQLException, DataObjectException {
        // The current snapshot may be the shared read-only one, whose setters throw, so a writable
        // copy is filled instead.
        UserDataStruct read = ((UserDataStruct) originalData).duplicate();
        read.set_Empty(false);
        if (versioning) {
            // The version column is read only when GenericDO has versioning on.
            read.set_Version(rs.getInt(get_versionColumnName()));
        }
        read.setUserid(rs.getString("userid"));
        read.setEmail(rs.getString("email"));
        // Set after both setters, which would refuse their values once this flag is set.
        read.readOnly = true;
        originalData = read;
        setPersistent(true);
        markClean();
        cache.addDataStruct(read);
    }

    public void loadData() throws SQLException, ObjectIdException, DataObjectException {
        ObjectId id = get_OId();
        // Nothing to read for an object without an oid or one not marked persistent.
        if (null == id || !isPersistent()) {
            return;
        }
        UserQuery query = new UserQuery(transaction);
        query.setQueryOId(id);
        query.requireUniqueInstance();
        try {
            query.setLoadData(true);
            UserDO obj = query.getNextDO();
            if (null == obj) {
                throw new DataObjectException("UserDO DO not found for id=" + id);
            }
            // The query can hand back this same object through the transaction cache. Otherwise
            // the found object's state and snapshot are taken over.
            if (obj != this) {
                makeIdentical(obj);
                originalData = obj.originalData;
            }
        } catch (NonUniqueQueryException e) {
            // More than one row for one oid is reported as an id error.
            throw new ObjectIdException("Duplicate ObjectId");
        }
    }

    private void checkLoad() throws DataObjectException {
        // Any failure while loading is wrapped, so accessors throw only DataObjectException.
        if (null == originalData || get_DataStruct().isEmpty()) {
            try {
                loadData();
            } catch (Exception e) {
                throw new DataObjectException("Unable to load data for UserDO id=" + get_OId() + ", error = ", e);
            }
        }
    }

    protected void set_OId(ObjectId _oId) {
        // The first call creates the snapshot that every later accessor casts and reads.
        if (null == get_DataStruct()) {
            originalData = new UserDataStruct();
        }
        get_DataStruct().set_OId(_oId);
        __the_handle = _oId.toString();
    }

    public ObjectId get_OId() {
        return get_DataStruct().get_OId();
    }

    public String get_Handle() throws DatabaseManagerException {
        if (null == __the_handle) {
            throw new DatabaseManagerException("ID not set ");
        }
        return __the_handle;
    }

    public String get_CacheHandle() throws DatabaseManagerException {
        // Throws DatabaseManagerException while no oid has been set.
        return get_OriginDatabase() + "." + getTableName() + "." + get_Handle();
    }

    public String get_OriginDatabase() {
        return get_DataStruct().get_Database();
    }

    public String getTableName() {
        return tableName;
    }

    public DBTransaction get_transaction() {
        return transaction;
    }

    public UserDataStruct get_DataStruct() {
        return (UserDataStruct) originalData;
    }

    public Object originalData_get() {
        return originalData;
    }

    public String getUserid() throws DataObjectException {
        checkLoad();
        return get_DataStruct().getUserid();
    }

    public String getEmail() throws DataObjectException {
        checkLoad();
        return get_DataStruct().getEmail();
    }

    public boolean compareCond(Condition cond) {
        try {
            // Only the userid and email indexes can match; any other column, or a load failure,
            // counts as no match.
            switch (cond.getColumnIndex()) {
            case COLUMN_USERID:
                return QueryBuilder.compare(getUserid(), cond.getValue(), cond.getOperator());
            case COLUMN_EMAIL:
                return QueryBuilder.compare(getEmail(), cond.getValue(), cond.getOperator());
            default:
                return false;
            }
        } catch (DataObjectException e) {
            return false;
        }
    }

    protected boolean isTransactionCheck() {
        try {
            // Any failure, including a logical database of another type, yields false.
            return ((StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(get_OriginDatabase())).getDatabaseConfiguration().getTransactionCheck();
        } catch (Exception ex) {
            return false;
        }
    }

    /** No column of a user is changed through this layer, so a UserDO has nothing to write. */
    public void save(DBTransaction dbt) {
    }
}
