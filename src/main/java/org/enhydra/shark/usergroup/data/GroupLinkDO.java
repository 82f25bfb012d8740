package org.enhydra.shark.usergroup.data;

import com.lutris.appserver.server.sql.CachedDBTransaction;
import com.lutris.appserver.server.sql.CoreDataStruct;
import com.lutris.appserver.server.sql.DBConnection;
import com.lutris.appserver.server.sql.DBQuery;
import com.lutris.appserver.server.sql.DBRowUpdateException;
import com.lutris.appserver.server.sql.DBTransaction;
import com.lutris.appserver.server.sql.DatabaseManager;
import com.lutris.appserver.server.sql.DatabaseManagerException;
import com.lutris.appserver.server.sql.ExtendedDBConnection;
import com.lutris.appserver.server.sql.ObjectId;
import com.lutris.appserver.server.sql.ObjectIdException;
import com.lutris.appserver.server.sql.StandardDatabaseManager;
import com.lutris.appserver.server.sql.standard.DatabaseConfiguration;
import com.lutris.appserver.server.sql.standard.StandardLogicalDatabase;
import com.lutris.classloader.MultiClassLoader;
import com.lutris.dods.builder.generator.dataobject.GenericDO;
import com.lutris.dods.builder.generator.query.DataObjectException;
import com.lutris.dods.builder.generator.query.NonUniqueQueryException;
import com.lutris.dods.builder.generator.query.QueryBuilder;
import com.lutris.dods.builder.generator.query.QueryException;
import com.lutris.dods.builder.generator.query.RDBColumn;
import com.lutris.dods.builder.generator.query.RDBColumnValue;
import com.lutris.dods.builder.generator.query.RDBRow;
import com.lutris.dods.builder.generator.query.RDBTable;
import com.lutris.dods.builder.generator.query.RefAssertionException;
import com.lutris.util.Config;
import com.lutris.util.ConfigException;

import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.transaction.Status;
import javax.transaction.TransactionManager;

import org.enhydra.dods.Common;
import org.enhydra.dods.DODS;
import org.enhydra.dods.DriverDependencies;
import org.enhydra.dods.cache.CacheAdministration;
import org.enhydra.dods.cache.Condition;
import org.enhydra.dods.cache.ConfigurationAdministration;
import org.enhydra.dods.cache.DataStructCache;
import org.enhydra.dods.cache.QueryCache;
import org.enhydra.dods.cache.QueryCacheImpl;
import org.enhydra.dods.cache.UpdateConfigurationAdministration;
import org.enhydra.dods.exceptions.AssertionDataObjectException;
import org.enhydra.dods.exceptions.CacheObjectException;
import org.enhydra.dods.statistics.Statistics;
import org.enhydra.xml.XMLConfig;

/**
 * Fields and methods used below without a declaration here, such as originalData, persistent,
 * dirty, versioning, colChanged, markClean and markNewValue, are inherited through GenericDO; this
 * class supplies the table-specific SQL, the two foreign-key columns and the shared cache.
 */
public class GroupLinkDO extends GenericDO implements GroupLinkDOI, Serializable {

    /**
     * The table name is spliced directly into the insert, update, delete, locking and XML SQL
     * text, while cache handles and log messages spell the same literal, so a rename has to touch
     * both.
     */
    public static final String tableName = "SHKGroupGroupTable";

    public static final RDBTable table = new RDBTable("SHKGroupGroupTable");

    /**
     * Tri-state: null when OrderedResultSet is absent, "oldStyle", unreadable or invalid; TRUE for
     * "withPrefix" and FALSE for "noPrefix". ceInternal(ResultSet) tests only for non-null, so
     * either Boolean selects the oid-first construction path.
     */
    private static Boolean useOrderedWithTable = null;

    /**
     * Set only by the static block from the driver property UseBinaryStreamForLongvarchar,
     * compared case-insensitively; a missing, unreadable or unrecognised value leaves it false.
     */
    private static boolean useBinaryStreamForLongvarchar = false;

    /**
     * Built once by initColumnsNameString during class initialisation; it stays null when
     * OrderedResultSet has an unrecognised value or its lookup throws, because the builder is not
     * called on those paths.
     */
    static String columnsNameString = null;

    /**
     * Recorded by delete(dbt, rootDO); in modifyDO only a root delete resets the transaction's
     * deleted-object list afterwards, so deletes nested under a root leave that list intact until
     * the root finishes.
     */
    private boolean isRootDeleteNode = true;

    /**
     * Cached from the table configuration on the first objectIdentityType() call; -1 means not
     * read yet. The field is static, so every instance shares the first reading. In
     * getInsertStatement the value 1 adds the oid column and 2 switches to the
     * ExtendedDBConnection prepareStatement overload.
     */
    private static int objectIdentityType = -1;

    /**
     * True when the cache reported a non-negative asynchronous load priority at class
     * initialisation; each load run by __refreshCache or __enableCaching sets it back to false.
     */
    private static boolean asynchCacheLoadNeeded = false;

    /**
     * Starts true and is turned off for good by calculateCacheParameters once the table's row
     * count reaches SimpleCacheRowCountLimit.
     */
    private static boolean simpleCacheUsed = true;

    /**
     * Column descriptor for the primary key, named by get_primaryKeyName(); refresh(String)
     * selects it, and ceInternal(RDBRow) and ceInternal(RDBColumnValue) use it to find and check
     * the key value.
     */
    public static final RDBColumn PrimaryKey = new RDBColumn(table, get_primaryKeyName());

    protected static final boolean notUsingOId = false;

    /**
     * Writable working copy. It is null for a clean object, created by checkLoad(true) on the
     * first change, and set back to null by syncStructs after a successful insert or update.
     * get_Data returns it before originalData, so reads see unsaved changes.
     */
    private GroupLinkDataStruct data = null;

    /**
     * Bound through setTransaction: while null it accepts any argument, and once non-null only an
     * equal transaction is accepted. save, delete, commit and modifyDO fall back to it when called
     * without a transaction.
     */
    private DBTransaction transaction = null;

    /**
     * Replaced with the cache's statistics object by each get_statistics call; the statement
     * builders and the lazy-loading path in ceInternal count into it.
     */
    protected static Statistics statistics;

    /**
     * One cache shared by every instance of the class, chosen in the static block. The same object
     * serves as ConfigurationAdministration, and makeVisible and makeInvisible cast it to
     * QueryCache.
     */
    protected static DataStructCache cache;

    /**
     * True when the cache is expected to hold every row of the table. addToCache then rejects
     * empty structs, and ceInternal logs a cache miss and always loads eagerly. __refreshCache and
     * __enableCaching derive it from FullCacheCountLimit and clear it when InitialDSCacheSize caps
     * the load.
     */
    protected static boolean isFullCacheNeeded = false;

    /**
     * Read by readCacheConfiguration from the database manager configuration; saveCaches and
     * loadCaches pass it to GroupLinkQuery as the storage location.
     */
    private static String cachePersistenceRoot = null;

    /**
     * JNDI name of the transaction manager, read from the logical database configuration the first
     * time __beginTx reaches that step and reused afterwards; __endTx looks up the same name.
     */
    protected static String __tmln;

    /**
     * Set by disableCaching; __enableCaching does nothing unless it is true.
     */
    private static boolean isDisabledCaching = false;

    /**
     * Logical database for all static operations and the first part of every cache handle built by
     * the static methods; set during class initialisation or by setLogicalDBName, and defaulted
     * lazily in get_logicalDBName.
     */
    private static String logicalDbName;

    static DriverDependencies driverDependencies;

    /**
     * String form of the oid, set only by set_OId. get_Handle throws while it is null, and equals
     * and hashCode dereference it, so both need an oid first.
     */
    private String __the_handle;

    /**
     * Set by modifyDO once a delete has been handed to the transaction, and by finalizeInsert when
     * an insert of a never persistent object fails; undo and unDelete clear it.
     */
    protected boolean deleted;

    /**
     * Column descriptor for the sub_gid foreign key; COLUMN_SUB_GID is its index in compareCond.
     */
    public static final RDBColumn Sub_gid = new RDBColumn(table, "sub_gid", true);

    /**
     * Accumulates the change flag from every sub_gid setter call. getUpdateStatement includes the
     * column only while it is set and clears it after binding; changedFlags_set resets both column
     * flags together.
     */
    private boolean changedSub_gid = false;

    /**
     * Resolved GroupDO for sub_gid, filled lazily by getSub_gid or directly by setSub_gid. Every
     * key change clears it so the next read resolves the new key, and the statement builders copy
     * its current oid back into the key before binding.
     */
    private GroupDO valueOfSub_gid = null;

    /**
     * Must match the case label in compareCond that handles sub_gid.
     */
    public static final int COLUMN_SUB_GID = 0;

    /**
     * The groupid column has the same descriptor, change-flag, resolved-value and index roles as
     * the sub_gid members above.
     */
    public static final RDBColumn Groupid = new RDBColumn(table, "groupid", true);

    private boolean changedGroupid = false;

    private GroupDO valueOfGroupid = null;

    public static final int COLUMN_GROUPID = 1;

    /**
     * Cleared while initFromResultSet copies a database row through the setters, so those calls do
     * not trigger doAutoSave; set back to true at the end of that copy.
     */
    private boolean autoSaveAllowed = true;

    /**
     * Set when getDeleteStatement builds the delete SQL. While true, insert, update and locking
     * statements refuse to build and checkLoad(true) refuses a working copy; undo and unDelete
     * reset it.
     */
    private boolean isDeletedFromDatabase = false;

    /**
     * executeLockingStatement does nothing unless this is true. doCheck sets it permanently;
     * doLock and doTouch raise it only around their own lockDO call and then restore the previous
     * value.
     */
    private boolean _lockDO = false;

    /**
     * Decides whether the locking update also advances the version: doTouch sets it true, doLock
     * false, and executeLockingStatement reads it.
     */
    private boolean incrementVersionToo = true;

    static {
        // register this DO with the extended transaction factory, if it is available
        try {
            // Registration goes through reflection so the class still loads when ExtendedTxFactory
            // is absent; a missing class or method or a security refusal skips it silently, while
            // access, argument and invocation problems are printed.
            Method m = Class.forName("org.enhydra.dods.dbtransaction.ExtendedTxFactory").getMethod("registerDO", new Class[] { String.class, String.class, String[].class, String[].class });
            // The arguments are the table name, this class name, an empty array and the GroupDO
            // class name twice, one entry for each of the two columns that reference GroupDO.
            m.invoke(null, new Object[] { "SHKGroupGroupTable", "org.enhydra.shark.usergroup.data.GroupLinkDO", new String[0], new String[] { "org.enhydra.shark.usergroup.data.GroupDO", "org.enhydra.shark.usergroup.data.GroupDO" } });
        } catch (ClassNotFoundException e) {
        } catch (IllegalAccessException e) {
            System.err.println("Oops!" + e);
        } catch (InvocationTargetException e) {
            System.err.println("Oops!" + e);
        } catch (IllegalArgumentException e) {
            System.err.println("Oops!" + e);
        } catch (SecurityException e) {
        } catch (NoSuchMethodException e) {
        }
        try {
            // All driver-property and configuration lookups in this block use the default logical
            // database; a later setLogicalDBName call affects only later lookups.
            logicalDbName = DODS.getDatabaseManager().getDefaultDB();
            String dbName = logicalDbName;
            useBinaryStreamForLongvarchar = false;
            try {
                // Each driver-property lookup is wrapped separately, so a failure here leaves the
                // default false and still lets the ordered-result-set setup below run.
                String useBinaryStreamStr = ((StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(dbName)).getDriverProperty("UseBinaryStreamForLongvarchar");
                if (useBinaryStreamStr != null) {
                    if (useBinaryStreamStr.equalsIgnoreCase("true")) {
                        useBinaryStreamForLongvarchar = true;
                    } else if (useBinaryStreamStr.equalsIgnoreCase("false")) {
                        useBinaryStreamForLongvarchar = false;
                    } else {
                        printMsg(7, "GroupLinkDO : Illegal value for UseBinaryStreamForLongarchar parameter. Using default. ");
                    }
                }
            } catch (DatabaseManagerException e) {
                printMsg(7, "GroupLinkDO : Unable to read configuration for UseBinaryStreamForLongarchar. Using default. ");
            }
            // Reset first so that an invalid OrderedResultSet value ends with the null flag;
            // columnsNameString itself is only built on the branches that call
            // initColumnsNameString.
            useOrderedWithTable = null;
            try {
                String orderedResultSetStr = ((StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(dbName)).getDriverProperty("OrderedResultSet");
                if (orderedResultSetStr != null) {
                    if (orderedResultSetStr.equalsIgnoreCase("oldStyle")) {
                        initColumnsNameString(null);
                    } else if (orderedResultSetStr.equalsIgnoreCase("withPrefix")) {
                        useOrderedWithTable = new Boolean(true);
                        initColumnsNameString(useOrderedWithTable);
                    } else if (orderedResultSetStr.equalsIgnoreCase("noPrefix")) {
                        useOrderedWithTable = new Boolean(false);
                        initColumnsNameString(useOrderedWithTable);
                    } else {
                        printMsg(7, "GroupLinkDO : Invalid value for OrderedResultSet parameter. Using default. ");
                    }
                } else {
                    initColumnsNameString(null);
                }
                // Driver dependencies are taken only when the lookups above did not throw, so
                // driverDependencies stays null if reading the driver configuration fails.
                driverDependencies = ((StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(dbName)).getDriverDependencies();
            } catch (DatabaseManagerException e) {
                printMsg(7, "GroupLinkDO : Unable to read configuration for OrderedResultSet. Using default. ");
            }
            XMLConfig dodsConf = Common.getDodsConf();
            String cacheClassPath = null;
            String cacheClassName = null;
            // A query cache class named in the logical database configuration wins; without one, a
            // class can be loaded from CacheJar and CacheClassName in the configuration returned
            // by Common.getDodsConf(), and otherwise QueryCacheImpl is used.
            String queryCacheImplClass = ((StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(dbName)).getDatabaseConfiguration().getQueryCacheImplClass();
            try {
                if (queryCacheImplClass == null) {
                    cacheClassPath = dodsConf.getText("CacheJar");
                    cacheClassName = dodsConf.getText("CacheClassName");
                    if (cacheClassPath != null && cacheClassName != null) {
                        // A separate MultiClassLoader with the configured class path loads the
                        // cache class, so that jar need not be on the application class path.
                        MultiClassLoader loader = new MultiClassLoader(null);
                        loader.setClassPath(cacheClassPath);
                        Class cacheClass = loader.loadClass(cacheClassName);
                        // The reflectively created instance serves only as a factory; the instance
                        // returned by its own newInstance() is the one kept.
                        cache = (DataStructCache) cacheClass.newInstance();
                        cache = cache.newInstance();
                    } else {
                        cache = new QueryCacheImpl();
                    }
                } else {
                    Class cacheClass = Class.forName(queryCacheImplClass);
                    cache = (DataStructCache) cacheClass.newInstance();
                    cache = cache.newInstance();
                }
            } catch (Exception e) {
            }
            // Any exception while choosing the cache is swallowed above, so this fallback
            // guarantees a non-null cache for the calls that follow.
            if (cache == null) {
                cache = new QueryCacheImpl();
            }
            // Order matters: the cache must read its table configuration before statistics are
            // fetched and before calculateCacheParameters inspects limits such as MaxCacheSize.
            readCacheConfiguration(get_logicalDBName());
            get_statistics();
            calculateCacheParameters();
            // Example: a configured or computed priority of 0 or more only sets
            // asynchCacheLoadNeeded and loads nothing here; with priority -1 and MaxCacheSize 500
            // the cache is loaded synchronously between two log lines; with MaxCacheSize 0,
            // refreshCache only refreshes statistics and clears the asynchronous flag.
            if (getAsynchLoadPriority() >= 0) {
                asynchCacheLoadNeeded = true;
            } else if (0 != cache.getCacheAdministration(0).getMaxCacheSize()) {
                DODS.getLogChannel(Thread.currentThread()).write(6, "Starting synchronous cache load for class: org.enhydra.shark.usergroup.data.GroupLinkDO");
                refreshCache();
                DODS.getLogChannel(Thread.currentThread()).write(6, "Finished synchronous cache load for class: org.enhydra.shark.usergroup.data.GroupLinkDO");
            } else {
                refreshCache();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The origin database is stored in the data struct by the constructors that call set_Database.
     */
    public String get_OriginDatabase() {
        return get_DataStruct().get_Database();
    }

    public String getTableName() {
        return "SHKGroupGroupTable";
    }

    public DBTransaction get_transaction() {
        return transaction;
    }

    /**
     * Returns true when the transaction was just bound or equals the bound one, false when a
     * different one is already bound. Called with null on an unbound object, it returns true and
     * the field stays null.
     */
    protected boolean setTransaction(DBTransaction trans) {
        boolean isOK = false;
        if (get_transaction() == null) {
            transaction = trans;
            isOK = true;
        } else if (get_transaction().equals(trans)) {
            isOK = true;
        }
        return isOK;
    }

    /**
     * Read-only state comes from the table configuration of the shared cache, so it is the same
     * for every instance.
     */
    public boolean isReadOnly() {
        return getConfigurationAdministration().getTableConfiguration().isReadOnly();
    }

    public int objectIdentityType() {
        if (objectIdentityType == -1) {
            objectIdentityType = getConfigurationAdministration().getTableConfiguration().getObjectIdentityType();
        }
        return objectIdentityType;
    }

    public void set_Data(Object data) {
        this.data = (GroupLinkDataStruct) data;
    }

    /**
     * Stores the reference as given; createCopy relies on this to share one snapshot between
     * objects.
     */
    public void originalData_set(Object value) {
        originalData = (GroupLinkDataStruct) value;
    }

    public Object get_Data() {
        return null != data ? data : originalData;
    }

    public GroupLinkDataStruct getDataStruct() {
        return get_DataStruct();
    }

    public GroupLinkDataStruct get_DataStruct() {
        return (GroupLinkDataStruct) get_Data();
    }

    public Object originalData_get() {
        return originalData;
    }

    /**
     * With duplicateToo false it only guarantees loaded data; with true it also guarantees a
     * writable working copy, refusing objects already deleted from the database. Example: the
     * first setter call on a clean loaded object duplicates originalData into data and marks the
     * copy writable, leaving the snapshot untouched.
     */
    private void checkLoad(boolean duplicateToo) throws DataObjectException {
        // load when there is no data or it's empty
        if (null == originalData || get_DataStruct().isEmpty()) {
            try {
                loadData();
            } catch (Exception e) {
                throw new DataObjectException("Unable to load data for GroupLinkDO id=" + get_OId() + ", error = ", e);
            }
        }
        if (duplicateToo) {
            if (isDeletedFromDatabase) {
                throw new DataObjectException("Object " + get_OId() + " is deleted");
            }
            if (null == data) {
                data = ((GroupLinkDataStruct) originalData).duplicate();
                data.readOnly = false;
            }
        }
    }

    /**
     * The view constructor sets no origin database and joins no transaction; when TransactionCheck
     * is configured it logs the creation with a stack trace at level 4.
     */
    protected GroupLinkDO(boolean is_view) throws ObjectIdException, DatabaseManagerException {
        super(is_view);
        if (isTransactionCheck()) {
            printMsg(4, "DO without transaction context is created :" + (is_view ? "" : " Database: " + get_OriginDatabase() + " GroupLinkDO class, oid: " + get_Handle() + ", version: " + get_Version()) + " " + "\n");
            (new Throwable()).printStackTrace(DODS.getLogChannel().getLogWriter(4));
        }
    }

    /**
     * The origin database is the transaction's database name when there is one, otherwise the
     * class default; the object is then registered in the transaction's cache so later lookups by
     * handle in that transaction return this instance.
     */
    protected GroupLinkDO(boolean is_view, DBTransaction dbTrans) throws ObjectIdException, DatabaseManagerException {
        super(is_view);
        setTransaction(dbTrans);
        String originDatabase = null;
        if (dbTrans != null) {
            originDatabase = dbTrans.getDatabaseName();
        }
        if (originDatabase == null) {
            originDatabase = get_logicalDBName();
        }
        get_DataStruct().set_Database(originDatabase);
        addToTransactionCache(this, dbTrans);
    }

    protected GroupLinkDO() throws ObjectIdException, DatabaseManagerException {
        super(false);
        get_DataStruct().set_Database(get_logicalDBName());
        if (isTransactionCheck()) {
            printMsg(4, "DO without transaction context is created : " + "Database: " + get_OriginDatabase() + " " + "GroupLinkDO class, oid: " + get_Handle() + ", version: " + get_Version() + " " + "\n");
            (new Throwable()).printStackTrace(DODS.getLogChannel().getLogWriter(4));
        }
        if (autoSaveAllowed && isAutoSaveCreateVirgin() && null != transaction) {
            try {
                save(transaction, false);
            } catch (Exception ex) {
                printMsg(7, "Failed to AutoSave virgin DO: " + get_OriginDatabase() + " " + "GroupLinkDO class\n");
            }
        }
    }

    /**
     * With AutoSaveCreateVirgin configured and a transaction given, the new virgin object is saved
     * at once; a failure is logged and the object is still returned.
     */
    protected GroupLinkDO(DBTransaction dbTrans) throws ObjectIdException, DatabaseManagerException {
        super(false);
        setTransaction(dbTrans);
        String originDatabase = null;
        if (dbTrans != null) {
            originDatabase = dbTrans.getDatabaseName();
        }
        if (originDatabase == null) {
            originDatabase = get_logicalDBName();
        }
        get_DataStruct().set_Database(originDatabase);
        addToTransactionCache(this, dbTrans);
        if (autoSaveAllowed && isAutoSaveCreateVirgin() && null != transaction) {
            try {
                save(transaction, false);
            } catch (Exception ex) {
                printMsg(7, "Failed to AutoSave virgin DO: " + get_OriginDatabase() + " " + "GroupLinkDO class\n");
            }
        }
    }

    /**
     * Loaded means a snapshot exists and the current struct is not marked empty.
     */
    public boolean isLoaded() {
        return null != originalData && !get_DataStruct().isEmpty();
    }

    /**
     * Returns without work for an object that has no oid or is not persistent. Otherwise it
     * queries by oid with a unique instance required and adopts the structs of the fetched object
     * through makeIdentical; no row gives DataObjectException and more than one gives
     * ObjectIdException.
     */
    public void loadData() throws SQLException, ObjectIdException, DataObjectException {
        if (null == originalData && !get_DataStruct().isEmpty()) {
            originalData = new GroupLinkDataStruct();
        }
        // attempt to load data from database
        ObjectId id = get_OId();
        if (null == id) {
            return;
        }
        if (!isPersistent()) {
            return;
        }
        GroupLinkQuery query = new GroupLinkQuery(get_transaction());
        query.setQueryOId(id);
        query.requireUniqueInstance();
        try {
            query.setLoadData(true);
            GroupLinkDO obj = query.getNextDO();
            if (null == obj) {
                throw new DataObjectException("GroupLinkDO DO not found for id=" + id);
            } else {
                makeIdentical(obj);
            }
        } catch (NonUniqueQueryException e) {
            throw new ObjectIdException("Duplicate ObjectId");
        }
    }

    /**
     * Like the transaction constructor but with no transaction and the class default database;
     * TransactionCheck logging applies as in the view constructor.
     */
    protected GroupLinkDO(ObjectId id) throws SQLException, ObjectIdException, DataObjectException, DatabaseManagerException {
        super(id);
        get_DataStruct().set_Database(get_logicalDBName());
        if (isTransactionCheck()) {
            printMsg(4, "DO without transaction context is created : " + "Database: " + get_OriginDatabase() + " " + "GroupLinkDO class, oid: " + get_Handle() + ", version: " + get_Version() + " " + "\n");
            (new Throwable()).printStackTrace(DODS.getLogChannel().getLogWriter(4));
        }
    }

    protected GroupLinkDO(ObjectId id, DBTransaction dbTrans) throws SQLException, ObjectIdException, DataObjectException, DatabaseManagerException {
        super(id);
        setTransaction(dbTrans);
        String originDatabase = null;
        if (dbTrans != null) {
            originDatabase = dbTrans.getDatabaseName();
        }
        if (originDatabase == null) {
            originDatabase = get_logicalDBName();
        }
        get_DataStruct().set_Database(originDatabase);
        addToTransactionCache(this, dbTrans);
    }

    /**
     * Each call re-reads the statistics object from the cache and stores it in the static field.
     */
    public static Statistics get_statistics() {
        statistics = cache.getStatistics();
        return statistics;
    }

    public static void refreshStatistics() {
        cache.refreshStatistics();
    }

    public static String[] getUsedLogicalDatabases() {
        return get_UsedLogicalDatabases();
    }

    /**
     * The class works against a single logical database, so the array always has exactly one
     * element.
     */
    public static String[] get_UsedLogicalDatabases() {
        String[] str = { get_logicalDBName() };
        return str;
    }

    /**
     * Throws when caching is disabled. For database D it reads the sections
     * DB.D.SHKGroupGroupTable and DB.D.SHKGroupGroupTable.cache; a section that cannot be read is
     * logged and passed as null, leaving defaults to the cache. The persistence root is read
     * afterwards.
     */
    public static void readCacheConfiguration(String database) throws CacheObjectException {
        if (getConfigurationAdministration().isDisabled()) {
            throw new CacheObjectException("Caching is disabled");
        }
        Config tableConfig = null;
        Config cacheConfig = null;
        try {
            tableConfig = DODS.getDatabaseManager().getConfig().getSection("DB." + database + "." + "SHKGroupGroupTable");
        } catch (Exception ex) {
            printMsg(7, " GroupLinkDO class\n : Using default configuration for '" + "SHKGroupGroupTable" + "' table");
        }
        try {
            cacheConfig = DODS.getDatabaseManager().getConfig().getSection("DB." + database + "." + "SHKGroupGroupTable" + ".cache");
        } catch (Exception e) {
            printMsg(7, " GroupLinkDO class\n : Using default cache configuration for '" + "SHKGroupGroupTable" + "' table");
        }
        cache.readConfiguration(tableConfig, cacheConfig, database);
        cachePersistenceRoot = ((StandardDatabaseManager) DODS.getDatabaseManager()).getDatabaseManagerConfiguration().getCachePersistenceRoot();
    }

    public static boolean isAsynchCacheLoadNeeded() {
        return asynchCacheLoadNeeded;
    }

    public static int getAsynchLoadPriority() {
        return cache.getAsynchLoadPriority();
    }

    public static boolean isSimpleCacheUsed() {
        return simpleCacheUsed;
    }

    public static String getCacheDodsTableName() {
        return "SHKGroupGroupTable";
    }

    public static ConfigurationAdministration getConfigurationAdministration() {
        return cache;
    }

    /**
     * Returns true only when JTA is on (DB.<ldb>.JTA, falling back to defaults.JTA, default
     * false), a transaction manager is found under the configured JNDI name and no transaction is
     * active; it then begins one with a 4800-second timeout. Every failure is logged and gives
     * false, so callers end a transaction only when they began it.
     */
    protected static boolean __beginTx(String ldb) {
        try {
            if (!DODS.getDatabaseManager().getConfig().getBoolean("DB." + ldb + ".JTA", DODS.getDatabaseManager().getConfig().getBoolean("defaults.JTA", false))) {
                return false;
            }
            if (null == __tmln) {
                DatabaseConfiguration lDbConf = ((StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(ldb)).getDatabaseConfiguration();
                __tmln = lDbConf.getXaTransactionManagerLookupName();
            }
            TransactionManager tm = (TransactionManager) (new InitialContext()).lookup(__tmln);
            if (null == tm || Status.STATUS_NO_TRANSACTION != tm.getStatus()) {
                return false;
            }
            tm.setTransactionTimeout(4800);
            tm.begin();
            return true;
        } catch (Exception e) {
            DODS.getLogChannel().write(4, "", e);
        }
        return false;
    }

    /**
     * Commits through the manager found under __tmln, which a successful __beginTx has set; any
     * failure is logged rather than thrown.
     */
    protected static void __endTx() {
        try {
            TransactionManager tm = (TransactionManager) (new InitialContext()).lookup(__tmln);
            tm.commit();
        } catch (Exception e) {
            DODS.getLogChannel().write(4, "", e);
        }
    }

    /**
     * Saving and loading both go through GroupLinkQuery with the configured persistence root.
     */
    public static void saveCaches() {
        GroupLinkQuery.saveCache(cachePersistenceRoot);
    }

    private static void _loadCaches() {
        GroupLinkQuery.loadCache(cachePersistenceRoot);
    }

    /**
     * The begin/finally pattern here, repeated in refreshCache and enableCaching, commits only a
     * transaction this call began and leaves an already active one alone.
     */
    public static void loadCaches() throws SQLException, DatabaseManagerException, ObjectIdException, DataObjectException {
        boolean localTx = false;
        try {
            localTx = __beginTx(get_logicalDBName());
            DODS.getLogChannel().write(7, "LOAD cache started utx:" + localTx);
            _loadCaches();
        } finally {
            if (localTx) {
                __endTx();
            }
        }
    }

    public static void refreshCache() throws SQLException, DatabaseManagerException, ObjectIdException, DataObjectException {
        boolean localTx = false;
        try {
            localTx = __beginTx(get_logicalDBName());
            DODS.getLogChannel().write(7, "REFRESH cache started utx:" + localTx);
            __refreshCache();
        } finally {
            if (localTx) {
                __endTx();
            }
        }
    }

    /**
     * Loads the configured initial rows into the cache. MaxCacheSize 0 skips all loading;
     * otherwise the full-cache decision comes first, then the preload query. Statistics are
     * refreshed and the asynchronous flag cleared on every path that does not throw.
     */
    private static void __refreshCache() throws SQLException, DatabaseManagerException, ObjectIdException, DataObjectException {
        getConfigurationAdministration().getCacheAdministration(0).refresh();
        String querySnt = cache.getInitialQueryCache();
        int maxSize = cache.getCacheAdministration(0).getMaxCacheSize();
        int queryTimeoutCacheInit = cache.getQueryTimeoutCacheInit();
        int queryTimeLimitCacheInit = cache.getQueryTimeLimitCacheInit();
        int maxExecuteTimeCacheInit = cache.getMaxExecuteTimeCacheInit();
        // load data only if maxCacheSize different than 0 !
        if (maxSize != 0) {
            // FullCacheCountLimit decides full-cache mode: 0 never, a positive limit only when the
            // table has fewer rows, a negative one always. Example: limit 1000 with 800 rows gives
            // true, with exactly 1000 rows false, because the comparison is strict.
            cache.checkFull();
            if (cache.isFull()) {
                if (cache.getTableConfiguration().getFullCacheCountLimit() == 0) {
                    isFullCacheNeeded = false;
                } else if (cache.getTableConfiguration().getFullCacheCountLimit() > 0) {
                    int numOfRows = 0;
                    DBTransaction tmpTransaction = null;
                    try {
                        tmpTransaction = DODS.getDatabaseManager().createTransaction(get_logicalDBName());
                        // Clear the transaction cache
                        _tr_(tmpTransaction).getTransactionCache().getCacheContent().clear();
                        GroupLinkQuery query = new GroupLinkQuery(tmpTransaction);
                        // Only positive timeouts and limits are applied; zero or negative values
                        // keep the query's defaults.
                        if (queryTimeoutCacheInit > 0) {
                            query.set_QueryTimeout(queryTimeoutCacheInit);
                        }
                        if (queryTimeLimitCacheInit > 0) {
                            query.setQueryTimeLimit(queryTimeLimitCacheInit);
                        }
                        if (maxExecuteTimeCacheInit > 0) {
                            query.setMaxExecuteTime(maxExecuteTimeCacheInit);
                        }
                        try {
                            numOfRows = query.getCount();
                        } catch (NonUniqueQueryException ex) {
                            throw new ObjectIdException("Duplicate ObjectId");
                        }
                    } finally {
                        if (tmpTransaction != null) {
                            // Released in finally so the temporary transaction is given back even
                            // when counting throws.
                            tmpTransaction.release();
                        }
                    }
                    if (numOfRows < cache.getTableConfiguration().getFullCacheCountLimit()) {
                        isFullCacheNeeded = true;
                    } else {
                        isFullCacheNeeded = false;
                    }
                } else {
                    isFullCacheNeeded = true;
                }
            }
            // No InitialQueryCache means no preload; "*" loads all rows, and any other value is
            // appended as a WHERE condition.
            if (querySnt != null) {
                DBTransaction tmpTransaction = null;
                try {
                    tmpTransaction = DODS.getDatabaseManager().createTransaction(get_logicalDBName());
                    // Clear the transaction cache
                    _tr_(tmpTransaction).getTransactionCache().getCacheContent().clear();
                    GroupLinkQuery query = new GroupLinkQuery(tmpTransaction);
                    if (queryTimeoutCacheInit > 0) {
                        query.set_QueryTimeout(queryTimeoutCacheInit);
                    }
                    if (queryTimeLimitCacheInit > 0) {
                        query.setQueryTimeLimit(queryTimeLimitCacheInit);
                    }
                    if (maxExecuteTimeCacheInit > 0) {
                        query.setMaxExecuteTime(maxExecuteTimeCacheInit);
                    }
                    query.hitDatabase();
                    int initMaxSize = 0;
                    if (cache.getInitialDSCacheSize() > 0) {
                        initMaxSize = cache.getInitialDSCacheSize();
                    }
                    // Example: InitialDSCacheSize 200 with MaxCacheSize 1000 or -1 caps the load
                    // at 200 rows and turns full-cache mode off, since the cache will not hold
                    // every row; with MaxCacheSize 100 the value 200 is ignored.
                    if (initMaxSize > 0 && (initMaxSize < maxSize || maxSize < 0)) {
                        isFullCacheNeeded = false;
                        // We need to set MaxCacheSize value to value of
                        // InitialDSCacheSize.
                        maxSize = initMaxSize;
                    }
                    // A non-positive size means no row cap and is passed as -1.
                    int maxRows = maxSize > 0 ? maxSize : -1;
                    try {
                        query.setMaxRows(maxRows);
                    } catch (NonUniqueQueryException nuEx) {
                        System.err.println("NonUniqueQueryException in refreshCache() method : too many rows were      found.");
                    }
                    // If InitialQueryCache != null && not equal to '*'
                    // attribute value, we need to change default Where
                    // clause.
                    if (!querySnt.equals("*")) {
                        QueryBuilder builder = query.getQueryBuilder();
                        builder.addWhere(querySnt);
                    }
                    try {
                        if (cache.getInitialCacheFetchSize() > 0) {
                            query.set_FetchSize(cache.getInitialCacheFetchSize());
                        }
                        // Set appropriate cursor type.
                        query.set_CursorType(cache.getTableConfiguration().getInitCachesResultSetType(), cache.getTableConfiguration().getInitCachesResultSetConcurrency());
                        query.setLoadData(true);
                        // A single getNextDO call executes the prepared query with data loading
                        // on; its return value is not used.
                        query.getNextDO();
                    } catch (NonUniqueQueryException ex) {
                        throw new ObjectIdException("Duplicate ObjectId");
                    }
                } finally {
                    if (tmpTransaction != null) {
                        tmpTransaction.release();
                    }
                }
            }
        }
        // Reached even when MaxCacheSize is 0, so statistics stay current and a pending
        // asynchronous load is marked as done.
        cache.refreshStatistics();
        asynchCacheLoadNeeded = false;
    }

    /**
     * When persistence on disable is configured, the cache contents are saved before the cache is
     * disabled, so the saved state is the enabled one; __enableCaching loads it back.
     */
    public static void disableCaching() throws SQLException, DatabaseManagerException, ObjectIdException, DataObjectException {
        // If cache persistence on disable caching is configured,
        // save the state of caches on persistent storage.
        boolean save = ((StandardDatabaseManager) DODS.getDatabaseManager()).getDatabaseManagerConfiguration().isCachePersistenceOnDisableCaching();
        if (save) {
            saveCaches();
        }
        isDisabledCaching = true;
        getConfigurationAdministration().getCacheAdministration(0).disable();
    }

    public static void enableCaching() throws SQLException, DatabaseManagerException, ObjectIdException, DataObjectException {
        boolean localTx = false;
        try {
            localTx = __beginTx(get_logicalDBName());
            DODS.getLogChannel().write(7, "ENABLE cache started utx:" + localTx);
            __enableCaching();
        } finally {
            if (localTx) {
                __endTx();
            }
        }
    }

    /**
     * Runs only after disableCaching. It re-enables the data-struct cache and repeats the
     * __refreshCache loading steps, except that checkFull and the initial cache refresh are not
     * called; afterwards persisted cache state is loaded when configured.
     */
    public static void __enableCaching() throws SQLException, DatabaseManagerException, ObjectIdException, DataObjectException {
        if (isDisabledCaching) {
            getConfigurationAdministration().getCacheAdministration(0).enable();
            int maxSize = cache.getCacheAdministration(0).getMaxCacheSize();
            int queryTimeoutCacheInit = cache.getQueryTimeoutCacheInit();
            int queryTimeLimitCacheInit = cache.getQueryTimeLimitCacheInit();
            int maxExecuteTimeCacheInit = cache.getMaxExecuteTimeCacheInit();
            if (maxSize != 0) {
                if (cache.isFull()) {
                    if (cache.getTableConfiguration().getFullCacheCountLimit() == 0) {
                        isFullCacheNeeded = false;
                    } else if (cache.getTableConfiguration().getFullCacheCountLimit() > 0) {
                        int numOfRows = 0;
                        DBTransaction tmpTransaction = null;
                        try {
                            tmpTransaction = DODS.getDatabaseManager().createTransaction(get_logicalDBName());
                            // Clear the transaction cache
                            _tr_(tmpTransaction).getTransactionCache().getCacheContent().clear();
                            GroupLinkQuery query = new GroupLinkQuery(tmpTransaction);
                            if (queryTimeoutCacheInit > 0) {
                                query.set_QueryTimeout(queryTimeoutCacheInit);
                            }
                            if (queryTimeLimitCacheInit > 0) {
                                query.setQueryTimeLimit(queryTimeLimitCacheInit);
                            }
                            if (maxExecuteTimeCacheInit > 0) {
                                query.setMaxExecuteTime(maxExecuteTimeCacheInit);
                            }
                            try {
                                numOfRows = query.getCount();
                            } catch (NonUniqueQueryException ex) {
                                throw new ObjectIdException("Duplicate ObjectId");
                            }
                        } finally {
                            if (tmpTransaction != null) {
                                tmpTransaction.release();
                            }
                        }
                        if (numOfRows < cache.getTableConfiguration().getFullCacheCountLimit()) {
                            isFullCacheNeeded = true;
                        } else {
                            isFullCacheNeeded = false;
                        }
                    } else {
                        isFullCacheNeeded = true;
                    }
                }
                String querySnt = cache.getInitialQueryCache();
                if (querySnt != null) {
                    DBTransaction tmpTransaction = null;
                    try {
                        tmpTransaction = DODS.getDatabaseManager().createTransaction(get_logicalDBName());
                        // Clear the transaction cache
                        _tr_(tmpTransaction).getTransactionCache().getCacheContent().clear();
                        GroupLinkQuery query = new GroupLinkQuery(tmpTransaction);
                        if (queryTimeoutCacheInit > 0) {
                            query.set_QueryTimeout(queryTimeoutCacheInit);
                        }
                        if (queryTimeLimitCacheInit > 0) {
                            query.setQueryTimeLimit(queryTimeLimitCacheInit);
                        }
                        if (maxExecuteTimeCacheInit > 0) {
                            query.setMaxExecuteTime(maxExecuteTimeCacheInit);
                        }
                        query.hitDatabase();
                        int initMaxSize = 0;
                        if (cache.getInitialDSCacheSize() > 0) {
                            initMaxSize = cache.getInitialDSCacheSize();
                        }
                        if (initMaxSize > 0 && (initMaxSize < maxSize || maxSize < 0)) {
                            isFullCacheNeeded = false;
                            // We need to set MaxCacheSize value to value of
                            // InitialDSCacheSize.
                            maxSize = initMaxSize;
                        }
                        int maxRows = maxSize > 0 ? maxSize : -1;
                        try {
                            query.setMaxRows(maxRows);
                        } catch (NonUniqueQueryException nuEx) {
                            System.out.println("NonUniqueQueryException in enableCache() method : too many rows were found.");
                        }
                        // If InitialQueryCache != null && not equal to '*'
                        // attribute value, we need to change default Where
                        // clause.
                        if (!querySnt.equals("*")) {
                            QueryBuilder builder = query.getQueryBuilder();
                            builder.addWhere(querySnt);
                        }
                        try {
                            if (cache.getInitialCacheFetchSize() > 0) {
                                query.set_FetchSize(cache.getInitialCacheFetchSize());
                            }
                            // Set appropriate cursor type.
                            query.set_CursorType(cache.getTableConfiguration().getInitCachesResultSetType(), cache.getTableConfiguration().getInitCachesResultSetConcurrency());
                            query.setLoadData(true);
                            query.getNextDO();
                        } catch (NonUniqueQueryException ex) {
                            throw new ObjectIdException("Duplicate ObjectId");
                        }
                    } finally {
                        if (tmpTransaction != null) {
                            tmpTransaction.release();
                        }
                    }
                }
            }
            asynchCacheLoadNeeded = false;
            // If cache persistence on disable caching is configured,
            // load the saved state of caches from persistent storage.
            boolean save = ((StandardDatabaseManager) DODS.getDatabaseManager()).getDatabaseManagerConfiguration().isCachePersistenceOnDisableCaching();
            if (save) {
                loadCaches();
            }
        }
    }

    /**
     * Only read-only snapshots may enter the cache, and in full-cache mode an empty struct is
     * refused as well; both violations are logged at level 3 and thrown as Error rather than a
     * checked exception. syncStructs marks the snapshot read-only before reaching here for that
     * reason.
     */
    public static synchronized void addToCache(GroupLinkDataStruct newDS) {
        if (newDS.isEmpty() && cache.isFull() && isFullCacheNeeded) {
            Error err = new Error("empty DS");
            DODS.getLogChannel().write(3, newDS.toString(), err);
            throw err;
        }
        if (!newDS.readOnly) {
            Error err = new Error("not read only goes to Hollywood");
            DODS.getLogChannel().write(3, newDS.toString(), err);
            throw err;
        }
        cache.addDataStruct(newDS);
    }

    public void addToCache() {
        GroupLinkDO.addToCache((GroupLinkDataStruct) originalData_get());
    }

    /**
     * Returns the struct the cache now holds for that row, or the argument itself when the cache
     * returns null.
     */
    public static synchronized GroupLinkDataStruct updateCache(GroupLinkDataStruct updDS) {
        GroupLinkDataStruct ret;
        ret = (GroupLinkDataStruct) cache.updateDataStruct(updDS);
        if (ret == null) {
            return updDS;
        } else {
            return ret;
        }
    }

    public void updateCache() {
        GroupLinkDO.updateCache((GroupLinkDataStruct) originalData_get());
    }

    public static synchronized GroupLinkDataStruct deleteFromCache(GroupLinkDataStruct data) {
        cache.deleteDataStruct(data);
        return data;
    }

    /**
     * The handle format matches ceInternal and get_CacheHandle: database D and oid 42 give
     * "D.SHKGroupGroupTable.42".
     */
    public static synchronized void removeFromCache(String dbName, String handle) {
        String cacheHandle = dbName + "." + "SHKGroupGroupTable" + "." + handle;
        cache.removeDataStruct(cacheHandle);
    }

    public void deleteFromCache() {
        GroupLinkDO.deleteFromCache((GroupLinkDataStruct) originalData_get());
    }

    public static synchronized GroupLinkDataStruct removeFromCache(GroupLinkDataStruct data) {
        return (GroupLinkDataStruct) cache.removeDataStruct(data);
    }

    public void evict() {
        // Only a stored DO has its row in the cache, so only a persistent one is removed.
        if (isPersistent()) {
            removeFromCache((GroupLinkDataStruct) originalData_get());
        }
    }

    /**
     * Each struct is removed through the synchronized removeFromCache, one call per element.
     */
    public static void evict(GroupLinkDataStruct[] DSs) {
        for (int i = 0; i < DSs.length; i++) {
            removeFromCache(DSs[i]);
        }
    }

    public static void evict(String dbName, String[] handles) {
        // A null handle array is treated as nothing to evict.
        if (handles != null) {
            for (int i = 0; i < handles.length; i++) {
                removeFromCache(dbName, handles[i]);
            }
        }
    }

    /**
     * Counts rows only when a positive SynchLoadRowCountLimit or SimpleCacheRowCountLimit is
     * configured. Example: with SynchLoadRowCountLimit 5000, 6000 rows and no priority configured,
     * cache is replaced by the result of setAsynchLoadPriority called with 6000, which the static
     * block then checks; reaching SimpleCacheRowCountLimit clears simpleCacheUsed and passes the
     * administration at index 1 to setMaxCacheSize with 0.
     */
    private static void calculateCacheParameters() throws SQLException, DatabaseManagerException, ObjectIdException, DataObjectException {
        int maxSize = cache.getCacheAdministration(0).getMaxCacheSize();
        // load data only if maxCacheSize different than 0 !
        if (maxSize != 0) {
            int numOfRows = 0;
            int synchLoadRowCountLimit = cache.getSynchLoadRowCountLimit();
            int simpleCacheRowCountLimit = cache.getSimpleCacheRowCountLimit();
            if (synchLoadRowCountLimit > 0 || simpleCacheRowCountLimit > 0) {
                DBTransaction tmpTransaction = DODS.getDatabaseManager().createTransaction(get_logicalDBName());
                GroupLinkQuery query = new GroupLinkQuery(tmpTransaction);
                try {
                    numOfRows = query.getCount();
                } catch (NonUniqueQueryException ex) {
                    throw new ObjectIdException("Duplicate ObjectId");
                } finally {
                    if (tmpTransaction != null) {
                        tmpTransaction.release();
                    }
                }
                if (synchLoadRowCountLimit > 0) {
                    // too many rows: load data asynchronously
                    if (numOfRows >= synchLoadRowCountLimit && getAsynchLoadPriority() < 0) {
                        cache = (DataStructCache) UpdateConfigurationAdministration.setAsynchLoadPriority(cache, numOfRows);
                    }
                }
                if (simpleCacheRowCountLimit > 0) {
                    // Switch off simple cache
                    if (numOfRows >= simpleCacheRowCountLimit) {
                        simpleCacheUsed = false;
                        CacheAdministration simpleCache = cache.getCacheAdministration(1);
                        simpleCache = UpdateConfigurationAdministration.setMaxCacheSize(simpleCache, 0);
                    }
                }
            }
        }
    }

    /**
     * Reloads from the database through loadData, wrapping any failure together with the oid in a
     * DataObjectException.
     */
    public void refresh() throws DataObjectException {
        try {
            loadData();
        } catch (Exception e) {
            throw new DataObjectException("Unable to load data for GroupLinkDO " + "id=" + get_OId() + ", error = ", e);
        }
    }

    public static void refresh(GroupLinkDO[] DOs) throws DataObjectException {
        for (int i = 0; i < DOs.length; i++) {
            DOs[i].refresh();
        }
    }

    /**
     * Evicts from the class cache every row whose key matches the given WHERE fragment, using the
     * primary key as handle in the class default database. Any failure, including the
     * QueryException thrown inside, is caught by the outer handler and only printed, so callers
     * never see it.
     */
    public static void refresh(String querySnt) throws QueryException {
        try {
            QueryBuilder qb = new QueryBuilder();
            qb.select(PrimaryKey);
            qb.addWhere(querySnt);
            String database = get_logicalDBName();
            try {
                RDBRow row;
                while (null != (row = qb.getNextRow())) {
                    BigDecimal objId = row.get(PrimaryKey).getBigDecimal();
                    String handle = objId.toString();
                    removeFromCache(database, handle);
                }
            } catch (Exception e) {
                throw new QueryException(" Query Exception occured,");
            }
        } catch (Exception ex) {
            System.out.println("Error in refresh(String) of DO object.");
        }
    }

    /**
     * A virgin object has no row yet; it joins the given transaction and may be saved at once when
     * AutoSaveCreateVirgin is configured.
     */
    public static GroupLinkDO createVirgin(DBTransaction dbTrans) throws DatabaseManagerException, ObjectIdException {
        return new GroupLinkDO(dbTrans);
    }

    public static GroupLinkDO ceInternal(BigDecimal bd, DBTransaction dbTrans) throws SQLException, ObjectIdException, DataObjectException, DatabaseManagerException {
        if (null == bd) {
            return null;
        }
        return ceInternal(new ObjectId(bd), dbTrans);
    }

    /**
     * Unlike ceInternal this always runs a unique query by oid in the class default database
     * instead of consulting the caches first.
     */
    public static GroupLinkDO createExisting(BigDecimal bd, DBTransaction dbTrans) throws SQLException, ObjectIdException, DataObjectException, DatabaseManagerException {
        return publicCreateExisting(null, bd, dbTrans);
    }

    /**
     * Both a handle that is not a number and a failed lookup are logged and yield null.
     */
    public static GroupLinkDO createExisting(String handle, DBTransaction dbTrans) {
        GroupLinkDO ret = null;
        try {
            BigDecimal bd = new BigDecimal(handle);
            ret = publicCreateExisting(null, bd, dbTrans);
        } catch (Exception e) {
            printMsg(7, " GroupLinkDO class\n : Create existing failed");
        }
        return ret;
    }

    public static GroupLinkDO ceInternal(String handle, DBTransaction dbTrans) {
        GroupLinkDO ret = null;
        try {
            BigDecimal bd = new BigDecimal(handle);
            ret = ceInternal(bd, dbTrans);
        } catch (Exception e) {
            printMsg(7, " GroupLinkDO class\n : Create existing failed");
        }
        return ret;
    }

    /**
     * Lookup order: the transaction's own cache, so one transaction never holds two objects for a
     * row, then a new object filled from the class cache, then the database. An object found in
     * the transaction is not marked persistent or clean again, which keeps its pending changes.
     * With lazy loading on and no full-cache mode, a miss stays unloaded and the accessors load it
     * later through checkLoad.
     */
    public static GroupLinkDO ceInternal(ObjectId id, DBTransaction dbTrans) throws SQLException, ObjectIdException, DataObjectException, DatabaseManagerException {
        boolean isNewDO = true;
        if (null == id) {
            return null;
        }
        // Example: database D and oid 42 give the key "D.SHKGroupGroupTable.42", the same format
        // used by removeFromCache.
        String cacheHandle = get_logicalDBName() + "." + "SHKGroupGroupTable" + "." + id.toString();
        GroupLinkDO ret = null;
        GroupLinkDataStruct data = null;
        // search current DBTransaction cache for this DO so as not to get a
        // duplicate.
        if (null != dbTrans && null != _tr_(dbTrans).getTransactionCache()) {
            ret = (GroupLinkDO) _tr_(dbTrans).getTransactionCache().getDOByHandle(cacheHandle);
            isNewDO = (ret == null);
        }
        if (ret == null) {
            ret = (GroupLinkDO) createDO(id, dbTrans);
        }
        if (ret.get_DataStruct().isEmpty()) {
            data = GroupLinkDO.findCachedObjectByHandle(cacheHandle);
            if (data != null) {
                ret.originalData_set(data);
            } else {
                // if null, then data was not caught in cache.  It has to come
                // from the database.
                if (cacheHandle.startsWith("null.")) {
                    DODS.getLogChannel().write(3, "cache handle starts with null, " + "get_logicalDBName()=" + get_logicalDBName(), new Throwable());
                } else if (cache.isFull() && isFullCacheNeeded) {
                    if (DODS.getLogChannel().isEnabled(7)) {
                        printMsg(7, "==================");
                        printMsg(7, "datastruct cache size " + cache.getCacheAdministration(0).getCacheSize());
                        printMsg(7, "simple qry cache size " + cache.getCacheAdministration(1).getCacheSize());
                        printMsg(7, "complex qy cache size " + cache.getCacheAdministration(2).getCacheSize());
                        printMsg(7, "multij qry cache size " + cache.getCacheAdministration(3).getCacheSize());
                        printMsg(7, "cache content " + cache.getCacheContent());
                        printMsg(7, "data not found in cache for " + cacheHandle);
                        printMsg(7, "==================");
                    }
                }
            }
        }
        if (isNewDO) {
            ret.setPersistent(true);
        }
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
     * An object already in the transaction is reused and filled from the row only when not yet
     * loaded, so its unsaved changes survive. Otherwise, with an ordered result set configured,
     * the object is created by oid and then read from the row; without it the ResultSet
     * constructor reads the row and locks the object when a transaction is given.
     */
    protected static GroupLinkDO ceInternal(ResultSet rs, DBTransaction dbTrans) throws SQLException, ObjectIdException, DataObjectException, DatabaseManagerException {
        if (null == rs) {
            return null;
        }
        GroupLinkDO ret = null;
        BigDecimal tmpOid = rs.getBigDecimal(get_OIdColumnName());
        String cacheHandle = get_logicalDBName() + "." + "SHKGroupGroupTable" + "." + tmpOid;
        // search current DBTransaction cache for this DO so as not to get a
        // duplicate.
        if (null != dbTrans && null != _tr_(dbTrans).getTransactionCache()) {
            ret = (GroupLinkDO) _tr_(dbTrans).getTransactionCache().getDOByHandle(cacheHandle);
        }
        if (null != ret) {
            if (!ret.isLoaded()) {
                ret.initFromResultSet(rs);
            }
            return ret;
        }
        // with an ordered result set, create the DO from its oid first and
        // then read the row
        if ((useOrderedWithTable != null)) {
            ret = new GroupLinkDO(new ObjectId(tmpOid), dbTrans);
            ret.initFromResultSet(rs);
        } else {
            ret = new GroupLinkDO(rs, dbTrans);
        }
        return ret;
    }

    protected static GroupLinkDO ceInternal(RDBRow row, DBTransaction dbTrans) throws SQLException, ObjectIdException, DataObjectException, DatabaseManagerException {
        if (null == row) {
            return null;
        }
        RDBColumnValue pk = null;
        try {
            pk = row.get(GroupLinkDO.PrimaryKey);
            return ceInternal(pk, dbTrans);
        } catch (Exception e) {
            throw new DataObjectException("Cannot create GroupLinkDO, row does" + " not contain GroupLinkDO primary key.");
        }
    }

    /**
     * The value is accepted only when it equals PrimaryKey; a null key value returns null instead
     * of throwing.
     */
    protected static GroupLinkDO ceInternal(RDBColumnValue pk, DBTransaction dbTrans) throws SQLException, ObjectIdException, DataObjectException, DatabaseManagerException {
        if (null == pk) {
            return null;
        }
        if (!pk.equals(GroupLinkDO.PrimaryKey)) {
            throw new DataObjectException("Cannot create GroupLinkDO, " + "RDBColumnValue is not GroupLinkDO.PrimaryKey.");
        }
        BigDecimal bd = null;
        try {
            bd = pk.getBigDecimal();
        } catch (Exception e) {
            throw new DataObjectException("Cannot create GroupLinkDO, bad primary key.");
        }
        if (null == bd) {
            return null;
        }
        return ceInternal(bd, dbTrans);
    }

    /**
     * Builds a view object that shares the given struct as its snapshot; it is marked clean but
     * its persistent flag is not set here.
     */
    public static GroupLinkDO createCopy(GroupLinkDataStruct data, DBTransaction dbTrans) throws DatabaseManagerException, ObjectIdException {
        GroupLinkDO ret = new GroupLinkDO(true, dbTrans);
        ret.originalData_set(data);
        ret.markClean();
        return ret;
    }

    /**
     * Shares the original's snapshot, not its working copy, so unsaved changes are not carried
     * over; the transaction is copied directly rather than through setTransaction. An original
     * without a snapshot yields an empty view object.
     */
    public static GroupLinkDO createCopy(GroupLinkDO orig) throws DatabaseManagerException, ObjectIdException {
        if (null == orig) {
            return null;
        }
        GroupLinkDO ret = new GroupLinkDO(true);
        if (null != orig.originalData_get()) {
            ret.originalData_set(orig.originalData_get());
            ret.markClean();
            ret.transaction = orig.transaction;
            ret.setPersistent(orig.isPersistent());
        }
        return ret;
    }

    /**
     * The given transaction is used instead of the original's, which is not copied.
     */
    public static GroupLinkDO createCopy(GroupLinkDO orig, DBTransaction dbTrans) throws DatabaseManagerException, ObjectIdException {
        if (null == orig) {
            return null;
        }
        GroupLinkDO ret = new GroupLinkDO(true, dbTrans);
        if (null != orig.originalData_get()) {
            ret.originalData_set(orig.originalData_get());
            ret.markClean();
            ret.setPersistent(orig.isPersistent());
        }
        return ret;
    }

    /**
     * Both structs and the resolved referenced groups are dropped, and an empty struct keeps the
     * oid, so the next accessor reads the row again through checkLoad.
     */
    public void reload() {
        ObjectId _oid = get_OId();
        data = null;
        originalData = null;
        valueOfSub_gid = valueOfGroupid = null;
        this.set_OId(_oid);
    }

    /**
     * Throws until set_OId has been called.
     */
    public String get_Handle() throws DatabaseManagerException {
        if (null == __the_handle) {
            throw new DatabaseManagerException("ID not set ");
        }
        return __the_handle;
    }

    /**
     * Same key format as ceInternal, but built from this object's origin database rather than the
     * class default.
     */
    public String get_CacheHandle() throws DatabaseManagerException {
        return get_OriginDatabase() + "." + getTableName() + "." + get_Handle();
    }

    public static GenericDO createDO(ObjectId oid, DBTransaction dbTrans) throws SQLException, ObjectIdException, DataObjectException, DatabaseManagerException {
        return new GroupLinkDO(oid, dbTrans);
    }

    public boolean hasMatchingHandle(String handle) {
        if (null == __the_handle) {
            return false;
        }
        return __the_handle.equals(handle);
    }

    public GroupLinkDO findTransactionCachedObjectByHandle(String cacheHandle) {
        if (null == cacheHandle) {
            return null;
        }
        if (get_transaction() != null && _tr_(get_transaction()).getTransactionCache() != null) {
            return (GroupLinkDO) _tr_(get_transaction()).getTransactionCache().getDOByHandle(cacheHandle);
        } else {
            return null;
        }
    }

    public static GroupLinkDataStruct findCachedObjectByHandle(String cacheHandle) {
        if (null == cacheHandle) {
            return null;
        }
        return (GroupLinkDataStruct) cache.getDataStructByHandle(cacheHandle);
    }

    /**
     * The fetched object's structs are shared by reference, not duplicated.
     */
    protected void makeIdentical(GroupLinkDO orig) {
        super.makeIdentical(orig);
        originalData = orig.originalData;
        data = orig.data;
    }

    /**
     * The working copy carries the version that the next update writes, so it takes precedence
     * over the inherited value.
     */
    public int get_Version() {
        return (null != data) ? data.get_Version() : super.get_Version();
    }

    public int get_NewVersion() {
        if (null != data) {
            return data.get_Version();
        }
        return super.get_Version();
    }

    /**
     * Versions never move backwards: a lower value prints a stack trace and is dropped. Example:
     * at version 5, 4 is refused, while 6 goes to the working copy when there is one and otherwise
     * to the superclass.
     */
    public void set_Version(int _ver) {
        if (_ver < get_Version()) {
            (new Throwable("WOW, (" + get_OId() + ") oldVer:" + get_Version() + ", new one is " + _ver)).printStackTrace();
        } else if (null != data) {
            data.set_Version(_ver);
        } else {
            super.set_Version(_ver);
        }
    }

    /**
     * The argument is not used; doTouch advances the version through a locking update in the bound
     * transaction.
     */
    public void set_NewVersion(int _ver) {
        try {
            doTouch();
        } catch (Exception e) {
            printMsg(7, " GroupLinkDO class\n : can't set new version ");
        }
    }

    /**
     * A working copy is created first when missing; a failure there is only logged.
     */
    public void makeReadOnly() {
        if (null == data) {
            try {
                checkLoad(true);
            } catch (Exception ex) {
                printMsg(7, " MakeReadOnly failed: " + "Database: " + get_OriginDatabase() + " " + "GroupLinkDO class, oid: " + get_OId() + ", version: " + get_Version() + " " + "\n");
                (new Throwable()).printStackTrace(DODS.getLogChannel().getLogWriter(4));
            }
        }
        data.readOnly = true;
    }

    public void makeReadWrite() {
        if (null == data) {
            try {
                checkLoad(true);
            } catch (Exception ex) {
                printMsg(7, " MakeReadWrite failed: " + "Database: " + get_OriginDatabase() + " " + "GroupLinkDO class, oid: " + get_OId() + ", version: " + get_Version() + " " + "\n");
                (new Throwable()).printStackTrace(DODS.getLogChannel().getLogWriter(4));
            }
        }
        data.readOnly = false;
    }

    /**
     * The key uses the transaction's database name, so an object cached under another database is
     * not found.
     */
    public static GroupLinkDO retrieveFromTxCache(CachedDBTransaction cbt, Object handle) {
        if (null != handle && null != cbt && null != cbt.getTransactionCache()) {
            String key = cbt.getDatabaseName() + "." + "SHKGroupGroupTable" + "." + handle.toString();
            return (GroupLinkDO) cbt.getTransactionCache().getDOByHandle(key);
        } else {
            return null;
        }
    }

    public ObjectId get_OId() {
        return get_DataStruct().get_OId();
    }

    /**
     * A missing snapshot is created first so the oid has a struct to live in. Setting the handle
     * and registering in the transaction cache here means equals, hashCode and handle lookups work
     * only after this call.
     */
    protected void set_OId(ObjectId _oId) {
        if (get_DataStruct() == null) {
            originalData = new GroupLinkDataStruct();
        }
        get_DataStruct().set_OId(_oId);
        __the_handle = _oId.toString();
        addToTransactionCache(this, get_transaction());
    }

    /**
     * The clone is a new virgin object in the same transaction that receives a duplicate of this
     * object's current data, then takes back the oid of its own snapshot and gets version 0.
     * Failures are logged and the clone is returned anyway.
     */
    public synchronized Object cloneUnique() throws DatabaseManagerException, ObjectIdException {
        GroupLinkDO _clone = new GroupLinkDO(get_transaction());
        try {
            this.checkLoad(false);
            GroupLinkDataStruct toClone = (null != this.get_Data()) ? (GroupLinkDataStruct) this.get_Data() : (GroupLinkDataStruct) originalData_get();
            if (null != toClone) {
                _clone.set_Data(toClone.duplicate());
                ((GroupLinkDataStruct) _clone.get_Data()).set_OId(((GroupLinkDataStruct) _clone.originalData_get()).get_OId());
                ((GroupLinkDataStruct) _clone.get_Data()).set_Version(0);
                changedFlags_set(true);
            }
        } catch (Exception e) {
            printMsg(7, " cloneUnique failed: " + "Database: " + get_OriginDatabase() + " " + "GroupLinkDO class, oid: " + get_Handle() + ", version: " + get_Version() + " " + "\n");
            (new Throwable()).printStackTrace(DODS.getLogChannel().getLogWriter(4));
        }
        return _clone;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean flag) {
        deleted = flag;
    }

    /**
     * A failed insert of an object that was never persistent marks it deleted; a successful one
     * promotes the working copy and updates the cache.
     */
    public void finalizeInsert(boolean success) {
        if (!success && !isPersistent()) {
            this.setDeleted(true);
        }
        super.finalizeInsert(success);
        if (success) {
            syncStructs(true);
        }
    }

    public void finalizeUpdate(boolean success) {
        super.finalizeUpdate(success);
        if (success) {
            syncStructs(true);
        }
    }

    /**
     * Only a successful delete removes the snapshot from the class cache.
     */
    public void finalizeDelete(boolean success) {
        super.finalizeDelete(success);
        if (success) {
            this.deleteFromCache();
        }
    }

    /**
     * Order matters: the working copy becomes the snapshot, change flags are cleared, and the
     * snapshot is made read-only before it reaches the cache, because addToCache throws for a
     * writable struct. _updateCache selects updateCache after writes and addToCache after a fresh
     * read from a result set.
     */
    private synchronized void syncStructs(boolean _updateCache) {
        if (null != data) {
            originalData = data;
        }
        data = null;
        changedFlags_set(false);
        ((GroupLinkDataStruct) originalData).readOnly = true;
        if (_updateCache) {
            updateCache();
        } else {
            addToCache();
        }
    }

    public boolean isVirgin() {
        return !this.isPersistent();
    }

    /**
     * Both visibility calls address the cache entry by get_CacheHandle; a missing handle is only
     * printed.
     */
    public void makeVisible() {
        try {
            ((QueryCache) cache).makeVisible(get_CacheHandle());
        } catch (DatabaseManagerException dme) {
            System.err.println("makeVisible for " + super.toString() + "failed");
        }
    }

    public void makeInvisible() {
        try {
            ((QueryCache) cache).makeInvisible(get_CacheHandle());
        } catch (DatabaseManagerException dme) {
            System.err.println("makeInvisible for " + super.toString() + "failed");
        }
    }

    /**
     * Nothing is written for a clean object; after a write both column flags are cleared.
     */
    public synchronized void executeInsert(DBConnection conn) throws SQLException {
        if (dirty) {
            super.executeInsert(conn);
            changedFlags_set(false);
        }
    }

    public synchronized void executeUpdate(DBConnection conn) throws SQLException {
        if (dirty) {
            super.executeUpdate(conn);
            changedFlags_set(false);
        }
    }

    /**
     * Reads AutoSave from the origin database's configuration, and any lookup failure gives false;
     * the flag methods below follow the same pattern for their own settings.
     */
    protected boolean isAutoSave() {
        boolean flag = false;
        try {
            flag = ((StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(get_OriginDatabase())).getDatabaseConfiguration().getAutoSave();
        } catch (Exception ex) {
        }
        return flag;
    }

    protected boolean isAutoSaveCreateVirgin() {
        boolean flag = false;
        try {
            flag = ((StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(get_OriginDatabase())).getDatabaseConfiguration().getAutoSaveCreateVirgin();
        } catch (Exception ex) {
        }
        return flag;
    }

    protected boolean isTransactionCheck() {
        boolean flag = false;
        try {
            flag = ((StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(get_OriginDatabase())).getDatabaseConfiguration().getTransactionCheck();
        } catch (Exception ex) {
        }
        return flag;
    }

    protected boolean isTransactionCaches() {
        boolean flag = false;
        try {
            flag = ((StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(get_OriginDatabase())).getDatabaseConfiguration().getTransactionCaches();
        } catch (Exception ex) {
        }
        return flag;
    }

    protected boolean isDeleteCheckVersion() {
        boolean flag = false;
        try {
            flag = ((StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(get_OriginDatabase())).getDatabaseConfiguration().getDeleteCheckVersion();
        } catch (Exception ex) {
        }
        return flag;
    }

    /**
     * Static, so it reads the class default database, not an instance's origin database.
     */
    protected static boolean isAllReadOnly() {
        boolean flag = false;
        try {
            flag = ((StandardLogicalDatabase) DODS.getDatabaseManager().findLogicalDatabase(get_logicalDBName())).getDatabaseConfiguration().isAllReadOnly();
        } catch (Exception ex) {
        }
        return flag;
    }

    protected void checkLoad() throws DataObjectException {
        checkLoad(false);
    }

    public void undo() throws DataObjectException {
        try {
            // Undo needs a bound transaction. It restores the working copy from the snapshot while
            // keeping the current version, and drops the referenced groups resolved for the
            // changes. A DO deleted only in memory is undeleted, and one already deleted from the
            // database becomes a new insert.
            if (null == transaction) {
                throw new DataObjectException("Error during Undo operation");
            }
            // Nothing happens for a clean object that is not deleted.
            if (data != null || (data == null && isDeleted())) {
                // The current version is kept so the restored copy still matches the version
                // stored in the row.
                int tempVersion = get_Version();
                valueOfSub_gid = valueOfGroupid = null;
                if (isDeleted() && !isDeletedFromDatabase) {
                    unDelete(transaction);
                } else if (isDeleted() && isDeletedFromDatabase) {
                    data = ((GroupLinkDataStruct) originalData).duplicate();
                    this.set_Version(tempVersion);
                    persistent = false;
                    deleted = false;
                    isDeletedFromDatabase = false;
                    if (isAutoSave()) {
                        save(transaction, false);
                    }
                } else {
                    data = ((GroupLinkDataStruct) originalData).duplicate();
                    this.set_Version(tempVersion);
                    if (isAutoSave()) {
                        save(transaction, false);
                    }
                }
            }
        } catch (Exception ex) {
            throw new DataObjectException("Error during Undo operation");
        }
    }

    /**
     * Runs only when a transaction is bound, AutoSave is configured and autoSaveAllowed is set; a
     * save failure is rethrown as DataObjectException.
     */
    private void doAutoSave() throws DataObjectException {
        if (autoSaveAllowed && null != transaction && isAutoSave()) {
            try {
                save(transaction, false);
            } catch (Exception ex) {
                throw new DataObjectException("Error during transaction's writting data into database", ex);
            }
        }
    }

    /**
     * Drops all data but keeps the oid; set_OId recreates an empty snapshot, so set_Version then
     * stores into the superclass. Example: version 3 with incrementVersion true ends at 4.
     */
    public void dumpData(boolean incrementVersion) {
        ObjectId _oid = get_OId();
        int _version = (incrementVersion ? 1 : 0) + get_Version();
        data = null;
        originalData = null;
        valueOfSub_gid = valueOfGroupid = null;
        this.set_OId(_oid);
        this.set_Version(_version);
    }

    /**
     * Clears the data while keeping oid and version, then reads the row again by oid.
     */
    public void reloadData() throws SQLException, ObjectIdException, DataObjectException {
        dumpData(false);
        loadData();
    }

    /**
     * A null database name means the class default. In JTA mode without a transaction one is
     * created for the query; configuration errors are ignored and other exceptions only printed.
     */
    private static GroupLinkDO publicCreateExisting(String _dbName, BigDecimal _oid, DBTransaction dbt) throws SQLException, ObjectIdException, DataObjectException, DatabaseManagerException {
        if (null == _oid) {
            return null;
        }
        if (null == _dbName) {
            _dbName = get_logicalDBName();
        }
        try {
            if (null == dbt && DODS.getDatabaseManager().getConfig().getBoolean("DB." + _dbName + ".JTA", DODS.getDatabaseManager().getConfig().getBoolean("defaults.JTA", false))) {
                // in JTA mode use a transaction of our own
                dbt = DODS.getDatabaseManager().createTransaction(_dbName);
            }
        } catch (ConfigException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        GroupLinkQuery qry = new GroupLinkQuery(dbt);
        qry.setLogicalDatabase(_dbName);
        qry.setQueryOId(new ObjectId(_oid));
        qry.requireUniqueInstance();
        try {
            return qry.getNextDO();
        } catch (NonUniqueQueryException nuqe) {
            throw new DataObjectException("Query didn't give unique result.");
        }
    }

    /**
     * Requires an oid; hashing and equals both use the handle string, so two objects for the same
     * row compare equal.
     */
    public int hashCode() {
        return __the_handle.hashCode();
    }

    /**
     * A loaded object selects every column, otherwise only the oid and version columns. Example:
     * handle 42 at version 3 produces WHERE <oid column>=42 AND <version column>=3. The remaining
     * property elements are written empty.
     */
    void writeXMLProperties(Writer w) throws DataObjectException {
        try {
            w.write("  <wrs:properties>\n");

            w.write("    <wrs:command>SELECT ");
            w.write((null != originalData && !get_DataStruct().isEmpty()) ? "*" : get_OIdColumnName() + ", " + get_versionColumnName());
            w.write(" FROM " + tableName + " WHERE " + get_OIdColumnName() + "=" + get_Handle() + " AND " + get_versionColumnName() + "=" + get_Version() + "</wrs:command>\n");

            w.write("    <wrs:concurrency>" + "</wrs:concurrency>\n");
            w.write("    <wrs:datasource>" + "</wrs:datasource>\n");
            w.write("    <wrs:escape-processing>" + "</wrs:escape-processing>\n");
            w.write("    <wrs:fetch-direction>" + "</wrs:fetch-direction>\n");
            w.write("    <wrs:fetch-size>" + "</wrs:fetch-size>\n");
            w.write("    <wrs:isolation-level>" + "</wrs:isolation-level>\n");
            w.write("    <wrs:key-columns>" + "</wrs:key-columns>\n");
            w.write("    <wrs:map>" + "</wrs:map>\n");
            w.write("    <wrs:max-field-size>" + "</wrs:max-field-size>\n");
            w.write("    <wrs:max-rows>" + "</wrs:max-rows>\n");
            w.write("    <wrs:query-timeout>" + "</wrs:query-timeout>\n");
            w.write("    <wrs:read-only>" + "</wrs:read-only>\n");
            w.write("    <wrs:rowset-type>" + "</wrs:rowset-type>\n");
            w.write("    <wrs:show-deleted>" + "</wrs:show-deleted>\n");
            w.write("    <wrs:table-name>" + tableName + "</wrs:table-name>\n");
            w.write("    <wrs:url>" + "</wrs:url>\n");

            w.write("    <wrs:sync-provider>\n");
            w.write("      <wrs:sync-provider-name>" + this.getClass().getName() + "</wrs:sync-provider-name>\n");
            w.write("      <wrs:sync-provider-vendor>Together Relational Objects" + "</wrs:sync-provider-vendor>\n");
            w.write("      <wrs:sync-provider-version>7.0-5" + "</wrs:sync-provider-version>\n");
            w.write("      <wrs:sync-provider-grade>LOW" + "</wrs:sync-provider-grade>\n");
            w.write("      <wrs:data-source-lock>" + "</wrs:data-source-lock>\n");
            w.write("    </wrs:sync-provider>\n");

            w.write("  </wrs:properties>\n");
        } catch (Exception e) {
            throw new DataObjectException("Writing of WebRowSet", e);
        }
    }

    /**
     * Everything is built in a StringWriter and written to the target only at the end, so a
     * failure part way leaves the target untouched.
     */
    public void writeXML(Writer ow) throws DataObjectException {
        try {
            Writer w = new StringWriter();
            GroupLinkDataStruct.writeXMLhead(w);
            writeXMLProperties(w);
            GroupLinkDataStruct.writeXMLMetadata(w);
            w.write("  <wrs:data>\n");
            (get_DataStruct()).writeXMLData(w);
            w.write("  </wrs:data>\n" + "</wrs:webRowSet>\n");
            ow.write(w.toString());
        } catch (DataObjectException e) {
            throw e;
        } catch (Exception e) {
            throw new DataObjectException("Writing of WebRowSet", e);
        }
    }

    public boolean equals(Object obj) {
        return (obj instanceof GroupLinkDO) && (__the_handle).equals(((GroupLinkDO) obj).__the_handle);
    }

    /**
     * The resolved group is cached; a null key returns null without caching, so the next call
     * checks again.
     */
    public GroupDO getSub_gid() throws DataObjectException {
        if (null == valueOfSub_gid) {
            ObjectId fk = objectId_getSub_gid();
            if (null != fk) {
                try {
                    valueOfSub_gid = GroupDO.ceInternal(fk, get_transaction());
                } catch (Exception e) {
                    throw new DataObjectException("Failed to create referenced org.enhydra.shark.usergroup.data.GroupDO" + " with ObjectId:" + fk, e);
                }
            }
        }
        return valueOfSub_gid;
    }

    /**
     * Reads from the working copy when present, otherwise from the snapshot.
     */
    public ObjectId objectId_getSub_gid() throws DataObjectException {
        checkLoad(false);
        return get_DataStruct().getSub_gid();
    }

    public BigDecimal oid_getSub_gid() throws DataObjectException {
        ObjectId ret = objectId_getSub_gid();
        return (null == ret) ? null : ret.toBigDecimal();
    }

    /**
     * Resolved from the snapshot on every call and never cached, so it ignores unsaved changes to
     * the key.
     */
    public GroupDO originalData_getSub_gid() throws DataObjectException {
        GroupDO ret = null;
        ObjectId fk = originalData_objectId_getSub_gid();
        if (null != fk) {
            try {
                ret = GroupDO.ceInternal(fk, get_transaction());
            } catch (Exception e) {
                throw new DataObjectException("Failed to create referenced org.enhydra.shark.usergroup.data.GroupDO" + " with ObjectId:" + fk, e);
            }
        }
        return ret;
    }

    public ObjectId originalData_objectId_getSub_gid() throws DataObjectException {
        checkLoad(false);
        return ((GroupLinkDataStruct) originalData_get()).getSub_gid();
    }

    public BigDecimal originalData_oid_getSub_gid() throws DataObjectException {
        ObjectId ret = originalData_objectId_getSub_gid();
        return (null == ret) ? null : ret.toBigDecimal();
    }

    public void setSub_gid(GroupDO value) throws DataObjectException {
        _setSub_gid(value);
    }

    /**
     * Refused only when both objects are bound to transactions and those differ; unbound objects
     * pass.
     */
    protected void _setSub_gid(GroupDO value) throws DataObjectException {
        if (transaction != null && value != null && value.get_transaction() != null && !value.get_transaction().equals(transaction)) {
            throw new DataObjectException("Referenced DO doesn't belong this transaction ");
        }
        // The key is written first, which clears the resolved group; the given object is then
        // stored as the resolved value.
        oid_setSub_gid((null != value) ? value.get_OId() : null);
        valueOfSub_gid = value;
    }

    /**
     * colChanged, as left by markNewValue, is OR-ed in, so a later write of an unchanged value
     * does not clear an earlier change. Clearing the resolved group makes the next getSub_gid
     * resolve the new key; autosave runs only once a change is recorded.
     */
    public void oid_setSub_gid(ObjectId value) throws DataObjectException {
        checkLoad(true);
        data.set_Empty(false);
        data.setSub_gid(markNewValue(data.getSub_gid(), value));
        changedSub_gid |= colChanged;
        valueOfSub_gid = null;
        if (changedSub_gid) {
            doAutoSave();
        }
    }

    public void oid_setSub_gid(BigDecimal value) throws DataObjectException {
        try {
            // A null number clears the key; an ObjectIdException is rethrown as
            // DataObjectException.
            oid_setSub_gid((null == value) ? null : new ObjectId(value));
        } catch (DataObjectException e) {
            throw e;
        } catch (ObjectIdException e) {
            throw new DataObjectException("Failed to set", e);
        }
    }

    public void oid_setSub_gid(String value) throws DataObjectException {
        try {
            oid_setSub_gid((null == value) ? null : new ObjectId(value));
        } catch (DataObjectException e) {
            throw e;
        } catch (ObjectIdException e) {
            throw new DataObjectException("Failed to set", e);
        }
    }

    /**
     * Same lazy resolution and caching as getSub_gid, for the groupid key.
     */
    public GroupDO getGroupid() throws DataObjectException {
        if (null == valueOfGroupid) {
            ObjectId fk = objectId_getGroupid();
            if (null != fk) {
                try {
                    valueOfGroupid = GroupDO.ceInternal(fk, get_transaction());
                } catch (Exception e) {
                    throw new DataObjectException("Failed to create referenced org.enhydra.shark.usergroup.data.GroupDO" + " with ObjectId:" + fk, e);
                }
            }
        }
        return valueOfGroupid;
    }

    public ObjectId objectId_getGroupid() throws DataObjectException {
        checkLoad(false);
        return get_DataStruct().getGroupid();
    }

    public BigDecimal oid_getGroupid() throws DataObjectException {
        ObjectId ret = objectId_getGroupid();
        return (null == ret) ? null : ret.toBigDecimal();
    }

    public GroupDO originalData_getGroupid() throws DataObjectException {
        GroupDO ret = null;
        ObjectId fk = originalData_objectId_getGroupid();
        if (null != fk) {
            try {
                ret = GroupDO.ceInternal(fk, get_transaction());
            } catch (Exception e) {
                throw new DataObjectException("Failed to create referenced org.enhydra.shark.usergroup.data.GroupDO" + " with ObjectId:" + fk, e);
            }
        }
        return ret;
    }

    public ObjectId originalData_objectId_getGroupid() throws DataObjectException {
        checkLoad(false);
        return ((GroupLinkDataStruct) originalData_get()).getGroupid();
    }

    public BigDecimal originalData_oid_getGroupid() throws DataObjectException {
        ObjectId ret = originalData_objectId_getGroupid();
        return (null == ret) ? null : ret.toBigDecimal();
    }

    public void setGroupid(GroupDO value) throws DataObjectException {
        _setGroupid(value);
    }

    /**
     * Same transaction check and ordering as _setSub_gid.
     */
    protected void _setGroupid(GroupDO value) throws DataObjectException {
        if (transaction != null && value != null && value.get_transaction() != null && !value.get_transaction().equals(transaction)) {
            throw new DataObjectException("Referenced DO doesn't belong this transaction ");
        }
        oid_setGroupid((null != value) ? value.get_OId() : null);
        valueOfGroupid = value;
    }

    /**
     * Same flag accumulation and autosave rule as oid_setSub_gid.
     */
    public void oid_setGroupid(ObjectId value) throws DataObjectException {
        checkLoad(true);
        data.set_Empty(false);
        data.setGroupid(markNewValue(data.getGroupid(), value));
        changedGroupid |= colChanged;
        valueOfGroupid = null;
        if (changedGroupid) {
            doAutoSave();
        }
    }

    public void oid_setGroupid(BigDecimal value) throws DataObjectException {
        try {
            oid_setGroupid((null == value) ? null : new ObjectId(value));
        } catch (DataObjectException e) {
            throw e;
        } catch (ObjectIdException e) {
            throw new DataObjectException("Failed to set", e);
        }
    }

    public void oid_setGroupid(String value) throws DataObjectException {
        try {
            oid_setGroupid((null == value) ? null : new ObjectId(value));
        } catch (DataObjectException e) {
            throw e;
        } catch (ObjectIdException e) {
            throw new DataObjectException("Failed to set", e);
        }
    }

    /**
     * A resolved group is compared through its data struct, a missing one as null. An unknown
     * column index or any exception while resolving gives false.
     */
    public boolean compareCond(Condition cond) {
        try {
            switch (cond.getColumnIndex()) {
            case COLUMN_SUB_GID:
                if (this.getSub_gid() != null) {
                    CoreDataStruct xDataStruct = this.getSub_gid().get_DataStruct();
                    return QueryBuilder.compare(xDataStruct, cond.getValue(), cond.getOperator());
                }
                return QueryBuilder.compare(this.getSub_gid(), cond.getValue(), cond.getOperator());
            case COLUMN_GROUPID:
                if (this.getGroupid() != null) {
                    CoreDataStruct xDataStruct = this.getGroupid().get_DataStruct();
                    return QueryBuilder.compare(xDataStruct, cond.getValue(), cond.getOperator());
                }
                return QueryBuilder.compare(this.getGroupid(), cond.getValue(), cond.getOperator());
            default:
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Set the primary database for this GroupLinkDO class. A null or empty
     * name selects the default database.
     * 
     * @param logicalDbNameInConfFile
     *            The database you want to use.
     */
    public static synchronized void setLogicalDBName(String logicalDbNameInConfFile) {
        if (null == logicalDbNameInConfFile || 0 == logicalDbNameInConfFile.length()) {
            logicalDbName = DODS.getDatabaseManager().getDefaultDB();
        } else {
            logicalDbName = logicalDbNameInConfFile;
        }
    }

    /**
     * Returns the current (default) database used by the static methods.
     * 
     * @return the current (default) logicalDatabaseName this GroupLinkDO is
     *         currently using.
     */
    public static synchronized String get_logicalDBName() {
        if (logicalDbName == null) {
            logicalDbName = DODS.getDatabaseManager().getDefaultDB();
        }
        return logicalDbName;
    }

    /**
     * Use this method to create a DBTransaction object that can be used to
     * perform DO operations. Generally you would use this in conjunction with
     * other methods like createExisting(..)
     * 
     * @return newly created DBTransaction
     */
    public static DBTransaction createTransaction() throws DatabaseManagerException, SQLException {
        try {
            DBTransaction ret = DODS.getDatabaseManager().createTransaction(get_logicalDBName());
            ret.setDatabaseName(get_logicalDBName());
            return ret;
        } catch (DatabaseManagerException e) {
            // deal with errors that sometimes occur if the logicalDBName
            // value is wrong
            String err = "";
            // The configuration hint is built only when a name is set; otherwise the wrapped
            // exception carries an empty message.
            if (null != get_logicalDBName()) {
                err = "ERROR: Could not create a DBTransaction.  " + "GroupLinkDO.logicalDbName='" + get_logicalDBName() + "'.  " + "The application .conf file must list this name in " + "DatabaseManager.Databases[], and there must be " + "DatabaseManager.DB." + get_logicalDBName() + " settings.";
            }
            throw new DatabaseManagerException(err, e);
        }
    }

    /**
     * use this method to create a DBQuery object that works with a specific
     * DBTransaction.
     * 
     * @param trans
     *            the database transaction used by
     *            trans.createQuery()
     * @return instance of DBQuery; without a transaction, one with a connection of its own
     */
    public static DBQuery createQuery(DBTransaction trans) throws DatabaseManagerException, SQLException {
        return (null == trans) ? DODS.getDatabaseManager().createQuery(get_logicalDBName()) : trans.createQuery();
    }

    /**
     * Delegates with no transaction, so the object is neither registered in nor locked by one.
     */
    protected GroupLinkDO(ResultSet rs) throws SQLException, ObjectIdException, DataObjectException, DatabaseManagerException {
        this(rs, null);
    }

    protected GroupLinkDO(ResultSet rs, DBTransaction dbTrans) throws SQLException, ObjectIdException, DataObjectException, DatabaseManagerException {
        super(rs);
        setTransaction(dbTrans);
        String originDatabase = null;
        if (dbTrans != null) {
            originDatabase = dbTrans.getDatabaseName();
        }
        if (originDatabase == null) {
            originDatabase = get_logicalDBName();
        }
        get_DataStruct().set_Database(originDatabase);
        // The row is read before the object joins the transaction cache and is locked there.
        this.initFromResultSet(rs);
        addToTransactionCache(this, dbTrans);
        if (dbTrans != null) {
            // An object built from a result set row is locked in its transaction right after
            // creation.
            dbTrans.lockDO(this);
        }
    }

    /**
     * Copies one database row into the object: autosave is suppressed, a working copy is ensured,
     * the version (when versioning) and both keys are read by column name, and the result is
     * marked persistent and clean. syncStructs(false) then turns the copy into the read-only
     * snapshot and adds it to the class cache.
     */
    private void initFromResultSet(ResultSet rs) throws SQLException, ObjectIdException, DataObjectException, DatabaseManagerException {
        this.autoSaveAllowed = false;
        if (null == this.get_DataStruct()) {
            originalData = new GroupLinkDataStruct();
        }
        if (null == data) {
            this.data = ((GroupLinkDataStruct) originalData).duplicate();
            data.readOnly = false;
        }
        (this.data).set_Empty(false);
        if (versioning) {
            this.set_Version(rs.getInt(get_versionColumnName()));
        }
        this.oid_setSub_gid(rs.getBigDecimal("sub_gid"));
        this.oid_setGroupid(rs.getBigDecimal("groupid"));
        this.setPersistent(true);
        this.markClean();
        this.syncStructs(false);
        this.autoSaveAllowed = true;
    }

    /*
     * Builds the column list used for reading this table: "table.*" when no
     * ordered result set is configured, otherwise the single columns with the
     * table prefix marker.
     */
    private static void initColumnsNameString(Boolean orderedWithTable) {
        // Example with noPrefix and versioning on: prefixed oid column, prefixed version column,
        // sub_gid, groupid, then the version column again; without versioning the trailing ", " is
        // cut off by the substring.
        if (orderedWithTable == null) {
            columnsNameString = "SHKGroupGroupTable" + ".*";
        } else {
            columnsNameString = "";
            String tName;
            if (orderedWithTable.booleanValue()) {
                tName = "@T@" + "_" + "SHKGroupGroupTable" + "_" + "@" + "@" + ".";
            } else {
                tName = "@F@" + "_" + "SHKGroupGroupTable" + "_" + "@" + "@" + ".";
            }
            String oidStr = get_OIdColumnName();
            String verStr = get_versionColumnName();
            columnsNameString = tName + oidStr + ", ";
            if (versioning) {
                columnsNameString = columnsNameString + tName + verStr + ", ";
            }
            columnsNameString = columnsNameString + tName + "sub_gid" + ", ";
            columnsNameString = columnsNameString + tName + "groupid" + ", ";
            if (versioning) {
                columnsNameString = columnsNameString + tName + verStr;
            } else {
                columnsNameString = columnsNameString.substring(0, columnsNameString.length() - 2);
            }
        }
    }

    /**
     * Example: with identity type 1 the SQL is "insert into SHKGroupGroupTable ( sub_gid, groupid
     * , <oid column>, <version column> ) values ( ?, ?, ?, ?)"; any other type leaves the oid out
     * and uses three placeholders.
     */
    public PreparedStatement getInsertStatement(DBConnection conn) throws SQLException {
        if (isDeletedFromDatabase) {
            throw new DBRowUpdateException("Object " + this.get_OId() + " is already deleted");
        }
        PreparedStatement stmt = null;
        String stmtStr = "insert into " + tableName + " ( " + "sub_gid" + ", " + "groupid" + " " + ((objectIdentityType() == 1) ? (", " + get_OIdColumnName()) : " ") + ", " + get_versionColumnName() + " )";
        if (objectIdentityType() == 1) {
            stmtStr = stmtStr + " values ( ?, ?, ?, ?)";
        } else {
            stmtStr = stmtStr + " values ( ?, ?, ?)";
        }
        if (objectIdentityType() == 2) {
            stmt = ((ExtendedDBConnection) conn).prepareStatement(stmtStr, true);
        } else {
            stmt = conn.prepareStatement(stmtStr);
        }
        // param[0] starts at 1 and is handed to each setter call, in the same order as the
        // placeholders.
        int[] param = new int[1];
        param[0] = 1;
        try {
            // A resolved referenced group's current oid is copied into the key before binding, so
            // the bound value follows that group at statement time.
            if (null != valueOfSub_gid) {
                oid_setSub_gid(valueOfSub_gid.get_OId().toBigDecimal());
            }
            setPrepStmtParam_BigDecimal(stmt, param, oid_getSub_gid());
            if (null != valueOfGroupid) {
                oid_setGroupid(valueOfGroupid.get_OId().toBigDecimal());
            }
            setPrepStmtParam_BigDecimal(stmt, param, oid_getGroupid());
            if (objectIdentityType() == 1) {
                setPrepStmtParam_BigDecimal(stmt, param, this.get_OId().toBigDecimal());
            }
            setPrepStmtParam_int(stmt, param, get_NewVersion());
        } catch (Exception e) {
            throw new SQLException("Data Object error: " + e.getMessage());
        }
        // Counted when the statement is built, before it runs.
        statistics.incrementInsertNum();
        return stmt;
    }

    public void doCheck(boolean value) {
        this._lockDO = value;
    }

    /**
     * A version-only lock: the locking update writes the current version back where it matches,
     * without advancing it.
     */
    public void doLock() throws SQLException {
        if (null != transaction) {
            this.incrementVersionToo = false;
            boolean oldLockDO = this._lockDO;
            this._lockDO = true;
            transaction.lockDO(this);
            this._lockDO = oldLockDO;
        }
    }

    /**
     * Ensures a working copy, marks the object changed and runs the locking update with a version
     * increment.
     */
    public void doTouch() throws SQLException, DatabaseManagerException, ObjectIdException, DataObjectException {
        if (null != transaction) {
            checkLoad(true);
            markNewValue();
            this.incrementVersionToo = true;
            boolean oldLockDO = this._lockDO;
            this._lockDO = true;
            transaction.lockDO(this);
            this._lockDO = oldLockDO;
        }
    }

    /**
     * Example: at version 7 with incrementVersionToo true it runs "Update SHKGroupGroupTable set
     * <version> = 8 where <oid> = ? and <version> = 7" and then raises the local version to 8;
     * with false it writes 7 where 7.
     */
    public void executeLockingStatement(DBConnection conn) throws SQLException {
        if (!_lockDO) {
            return;
        }
        StringBuffer updateStmt = new StringBuffer();
        PreparedStatement stmt = null;
        if (isDeletedFromDatabase) {
            throw new SQLException("SHKGroupGroupTable" + " (" + this.get_OId() + ") is already deleted, " + "cannot lock it.");
        }
        int[] param = new int[1];
        param[0] = 1;
        try {
            updateStmt.append("Update " + tableName + " set ");
            updateStmt.append(get_versionColumnName() + " = ? ");
            updateStmt.append(" where " + get_OIdColumnName() + " = ? and " + get_versionColumnName() + " = ?");
            stmt = conn.prepareStatement(updateStmt.toString());
            setPrepStmtParam_int(stmt, param, get_Version() + (incrementVersionToo ? 1 : 0));
            setPrepStmtParam_BigDecimal(stmt, param, get_OId().toBigDecimal());
            setPrepStmtParam_int(stmt, param, get_Version());
            if (null != stmt) {
                conn.executeUpdate(stmt, "execute update");
                if (incrementVersionToo) {
                    this.set_Version(get_Version() + 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new SQLException("Data Object error: " + e.getMessage());
        }
    }

    /**
     * Requires a working copy. Its version is raised first, so get_Version then returns the new
     * value. Example: stored version 4 becomes 5, giving SET version = 5 ... WHERE oid = ? AND
     * version = 4; only changed key columns are added, and their flags are cleared as they are
     * bound.
     */
    public PreparedStatement getUpdateStatement(DBConnection conn) throws SQLException {
        StringBuffer updateStmt = new StringBuffer();
        PreparedStatement stmt;
        if (isDeletedFromDatabase) {
            throw new SQLException("Object " + this.get_OId() + " is already deleted");
        }
        data.set_Version(get_Version() + 1);
        int[] param = new int[1];
        param[0] = 1;
        try {
            updateStmt.append("Update " + tableName + " set ");
            updateStmt.append(get_versionColumnName() + " = ? ");
            if (changedSub_gid) {
                updateStmt.append(", " + "Sub_gid" + " = ? ");
            }
            if (changedGroupid) {
                updateStmt.append(", " + "Groupid" + " = ? ");
            }
            updateStmt.append(" where " + get_OIdColumnName() + " = ? and " + get_versionColumnName() + " = ?");
            stmt = conn.prepareStatement(updateStmt.toString());
            setPrepStmtParam_int(stmt, param, get_Version());
            if (changedSub_gid) {
                if (null != valueOfSub_gid) {
                    oid_setSub_gid(valueOfSub_gid.get_OId().toBigDecimal());
                }
                setPrepStmtParam_BigDecimal(stmt, param, oid_getSub_gid());
                changedSub_gid = false;
            }
            if (changedGroupid) {
                if (null != valueOfGroupid) {
                    oid_setGroupid(valueOfGroupid.get_OId().toBigDecimal());
                }
                setPrepStmtParam_BigDecimal(stmt, param, oid_getGroupid());
                changedGroupid = false;
            }
            setPrepStmtParam_BigDecimal(stmt, param, get_OId().toBigDecimal());
            setPrepStmtParam_int(stmt, param, get_Version() - 1);
        } catch (Exception e) {
            e.printStackTrace();
            throw new SQLException("Data Object error: " + e.getMessage());
        }
        statistics.incrementUpdateNum();
        return stmt;
    }

    /**
     * With DeleteCheckVersion the row must still have this object's version. isDeletedFromDatabase
     * is set when the statement is built, before it runs.
     */
    public PreparedStatement getDeleteStatement(DBConnection conn) throws SQLException {
        String sql = "";
        if (isDeleteCheckVersion()) {
            sql = "delete from " + tableName + " where " + get_OIdColumnName() + " = ?" + " and " + get_versionColumnName() + " = ?";
        } else {
            sql = "delete from " + tableName + " where " + get_OIdColumnName() + " = ?";
        }
        PreparedStatement stmt = conn.prepareStatement(sql);
        stmt.setBigDecimal(1, get_OId().toBigDecimal());
        if (isDeleteCheckVersion()) {
            stmt.setInt(2, get_Version());
        }
        statistics.incrementDeleteNum();
        isDeletedFromDatabase = true;
        return stmt;
    }

    public String toString() {
        return toString(1);
    }

    /**
     * Example: indentCount 2 prefixes each line with ". . "; a missing oid prints as "virgin", and
     * column values appear only for a loaded object.
     */
    public String toString(int indentCount) {
        String indent = "";
        for (int i = 0; i < indentCount; i++) {
            indent = indent + ". ";
        }
        StringBuffer sb = new StringBuffer();
        sb.append(indent + "GroupLinkDO:");
        ObjectId oid = get_OId();
        String id = "virgin";
        if (null != oid) {
            id = oid.toString();
        }
        sb.append(" OID=" + id + ",VERSION=" + this.get_Version());
        if (isLoaded()) {
            sb.append("\n" + indent + "sub_gid=" + get_DataStruct().getSub_gid());
            sb.append("\n" + indent + "groupid=" + get_DataStruct().getGroupid());
            sb.append("\n" + indent + "SUPER=" + super.toString(indentCount));
        }
        return sb.toString();
    }

    /**
     * Empty hooks; a subclass can veto a commit or delete by throwing RefAssertionException.
     */
    protected void okToCommit() throws RefAssertionException {
    }

    protected void okToDelete() throws RefAssertionException {
    }

    public void commit() throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {
        commit(null);
    }

    /**
     * Refused for a read-only cache. Without a transaction argument it uses the bound one or
     * creates its own, which it alone commits, rolls back on SQLException and releases; a rollback
     * failure is prepended to the message. A DataObjectException is answered by calling modifyDO
     * again with the caller's argument.
     */
    public void commit(DBTransaction dbt) throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {
        if (cache.getTableConfiguration().isReadOnly()) {
            throw new AssertionDataObjectException("GroupLinkDO's cache is read-only. Therefore," + " DML opertions are not allowed.");
        }
        DBTransaction dbtlocal = dbt;
        boolean needToCommit = false;
        try {
            if (dbtlocal == null) {
                if (get_transaction() == null) {
                    dbtlocal = DODS.getDatabaseManager().createTransaction(get_OriginDatabase());
                    dbtlocal.setDatabaseName(get_OriginDatabase());
                    needToCommit = true;
                } else {
                    dbtlocal = get_transaction();
                }
            } else if ((get_transaction() != null) && !get_transaction().equals(dbt)) {
                throw new DatabaseManagerException("DO doesn't belong this transaction.");
            }
            modifyDO(dbtlocal, false);
            if (needToCommit) {
                dbtlocal.commit();
            }
        } catch (DataObjectException e) {
            modifyDO(dbt, false);
        } catch (SQLException sqle) {
            StringBuffer message = new StringBuffer("Failed to commit DO: ");
            message.append(sqle.getMessage());
            if (needToCommit) {
                try {
                    dbtlocal.rollback();
                } catch (SQLException sqle2) {
                    message.insert(0, "\n");
                    message.insert(0, sqle2.getMessage());
                    message.insert(0, "Rollback failed: ");
                }
            }
            throw new SQLException(message.toString());
        } finally {
            if (needToCommit) {
                dbtlocal.release();
            }
        }
    }

    /**
     * The no-argument and transaction-only forms save referenced groups too; save(boolean) lets
     * the caller skip them.
     */
    public void save() throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {
        save(get_transaction(), true);
    }

    public void save(boolean references) throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {
        save(get_transaction(), references);
    }

    public void save(DBTransaction dbt) throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {
        save(dbt, true);
    }

    /**
     * Same transaction handling as commit, passing the references flag through to modifyDO.
     */
    public void save(DBTransaction dbt, boolean references) throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {
        if (cache.getTableConfiguration().isReadOnly()) {
            throw new AssertionDataObjectException("GroupLinkDO's cache is read-only. Therefore," + " DML opertions are not allowed.");
        }
        DBTransaction dbtlocal = dbt;
        boolean needToCommit = false;
        try {
            if (dbtlocal == null) {
                if (get_transaction() == null) {
                    dbtlocal = DODS.getDatabaseManager().createTransaction(get_OriginDatabase());
                    dbtlocal.setDatabaseName(get_OriginDatabase());
                    needToCommit = true;
                } else {
                    dbtlocal = get_transaction();
                }
            } else if ((get_transaction() != null) && !get_transaction().equals(dbt)) {
                throw new DatabaseManagerException("DO doesn't belong this transaction.");
            }
            modifyDO(dbtlocal, false, references);
            if (needToCommit) {
                dbtlocal.commit();
            }
        } catch (DataObjectException e) {
            modifyDO(dbt, false);
        } catch (SQLException sqle) {
            StringBuffer message = new StringBuffer("Failed to insert/update DO: ");
            message.append(sqle.getMessage());
            if (needToCommit) {
                try {
                    dbtlocal.rollback();
                } catch (SQLException sqle2) {
                    message.insert(0, "\n");
                    message.insert(0, sqle2.getMessage());
                    message.insert(0, "Rollback failed: ");
                }
            }
            throw new SQLException(message.toString());
        } finally {
            if (needToCommit) {
                dbtlocal.release();
            }
        }
    }

    public void delete() throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {
        delete(get_transaction(), true);
    }

    public void delete(DBTransaction dbt) throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {
        delete(dbt, true);
    }

    public void unDelete() throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {
        unDelete(get_transaction());
    }

    /**
     * The rootDO flag is stored before anything else so modifyDO knows whether to reset the
     * deleted-object list. Transaction handling matches commit.
     */
    public void delete(DBTransaction dbt, boolean rootDO) throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {
        this.isRootDeleteNode = rootDO;
        if (cache.getTableConfiguration().isReadOnly()) {
            throw new AssertionDataObjectException("GroupLinkDO's cache is read-only. Therefore," + " DML opertions are not allowed.");
        }
        DBTransaction dbtlocal = dbt;
        boolean needToCommit = false;
        try {
            if (dbtlocal == null) {
                if (get_transaction() == null) {
                    dbtlocal = DODS.getDatabaseManager().createTransaction(get_OriginDatabase());
                    dbtlocal.setDatabaseName(get_OriginDatabase());
                    needToCommit = true;
                } else {
                    dbtlocal = get_transaction();
                }
            } else if ((get_transaction() != null) && !get_transaction().equals(dbtlocal)) {
                throw new DatabaseManagerException("DO doesn't belong this transaction.");
            }
            modifyDO(dbtlocal, true);
            if (needToCommit) {
                dbtlocal.commit();
            }
        } catch (DataObjectException e) {
            modifyDO(dbt, true);
        } catch (SQLException sqle) {
            StringBuffer message = new StringBuffer("Failed to delete DO: ");
            message.append(sqle.getMessage());
            if (needToCommit) {
                try {
                    dbtlocal.rollback();
                } catch (SQLException sqle2) {
                    message.insert(0, "\n");
                    message.insert(0, sqle2.getMessage());
                    message.insert(0, "Rollback failed: ");
                }
            }
            throw new SQLException(message.toString());
        } finally {
            if (needToCommit) {
                dbtlocal.release();
            }
        }
    }

    /**
     * Clearing persistent makes modifyDO insert the row anew; a DataObjectException sets
     * persistent and deleted back to true instead of propagating.
     */
    public void unDelete(DBTransaction dbt) throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {
        if (cache.getTableConfiguration().isReadOnly()) {
            throw new AssertionDataObjectException("GroupLinkDO's cache is read-only. Therefore," + " DML opertions are not allowed.");
        }
        DBTransaction dbtlocal = dbt;
        boolean needToCommit = false;
        try {
            if (dbtlocal == null) {
                if (get_transaction() == null) {
                    dbtlocal = DODS.getDatabaseManager().createTransaction(get_OriginDatabase());
                    dbtlocal.setDatabaseName(get_OriginDatabase());
                    needToCommit = true;
                } else {
                    dbtlocal = get_transaction();
                }
            } else if ((get_transaction() != null) && !get_transaction().equals(dbtlocal)) {
                throw new DatabaseManagerException("DO didn't belong this transaction.");
            }
            setDeleted(false);
            isDeletedFromDatabase = false;
            persistent = false;
            modifyDO(dbtlocal, false);
            if (needToCommit) {
                dbtlocal.commit();
            }
            isDeletedFromDatabase = false;
        } catch (DataObjectException e) {
            persistent = true;
            setDeleted(true);
        } catch (SQLException sqle) {
            StringBuffer message = new StringBuffer("Failed to undelete DO: ");
            message.append(sqle.getMessage());
            if (needToCommit) {
                try {
                    dbtlocal.rollback();
                } catch (SQLException sqle2) {
                    message.insert(0, "\n");
                    message.insert(0, sqle2.getMessage());
                    message.insert(0, "Rollback failed: ");
                }
            }
            throw new SQLException(message.toString());
        } finally {
            if (needToCommit) {
                dbtlocal.release();
            }
        }
    }

    /**
     * Per-reference hooks called before a dirty referenced group is saved; empty here.
     */
    protected void okToCommitSub_gid(GroupDO member) throws RefAssertionException {
    }

    protected void okToDeleteSub_gid(GroupDO member) throws RefAssertionException {
    }

    protected void okToCommitGroupid(GroupDO member) throws RefAssertionException {
    }

    protected void okToDeleteGroupid(GroupDO member) throws RefAssertionException {
    }

    protected void modifyDO(DBTransaction dbt, boolean delete) throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {
        modifyDO(dbt, delete, true);
    }

    /**
     * Veto hooks run first. For a save with references, both groups must exist and differ from
     * this object, and a dirty group is saved first in the same transaction. Then the object is
     * handed to the transaction for delete, update or insert. Only a transaction created here is
     * committed, rolled back and released here.
     */
    protected void modifyDO(DBTransaction dbt, boolean delete, boolean references) throws SQLException, DatabaseManagerException, DataObjectException, RefAssertionException, DBRowUpdateException, QueryException {
        if (delete) {
            okToDelete();
        } else {
            okToCommit();
        }
        boolean ownTransaction = false;
        try {
            if (null == dbt) {
                if (null == get_transaction()) {
                    DatabaseManager dbm = DODS.getDatabaseManager();
                    dbt = dbm.createTransaction(get_OriginDatabase());
                    dbt.setDatabaseName(get_OriginDatabase());
                    ownTransaction = true;
                } else {
                    dbt = get_transaction();
                }
            } else if ((get_transaction() != null) && !get_transaction().equals(dbt)) {
                throw new DatabaseManagerException("DO doesn't belong this transaction.");
            }
            if (null == dbt) {
                throw new DatabaseManagerException("DatabaseManager.createTransaction returned null.");
            }
            if (delete) {
                // If we are going to delete something, first add the object
                // for deletion.
                _tr_(dbt).addDeletedDO(this);
            } else if (references) {
                // Check for null foreign key use.
                GroupDO sub_gid_DO = getSub_gid();
                // A self-reference is rejected just like a missing key.
                if ((null == sub_gid_DO) || this.equals(sub_gid_DO)) {
                    throw new RefAssertionException("Cannot commit GroupLinkDO ( " + this.toString() + " ) because sub_gid is not allowed to be null.");
                }
                if (sub_gid_DO.isDirty()) {
                    boolean wasClean = true;
                    // This object is marked clean while the group is saved, and its changed state
                    // is restored afterwards with markNewValue.
                    if (isDirty()) {
                        this.markClean();
                        wasClean = false;
                    }
                    okToCommitSub_gid(sub_gid_DO);
                    if (!getConfigurationAdministration().getTableConfiguration().isReadOnly()) {
                        sub_gid_DO.save(dbt);
                        if (!wasClean) {
                            this.markNewValue();
                        }
                    }
                }
                GroupDO groupid_DO = getGroupid();
                if ((null == groupid_DO) || this.equals(groupid_DO)) {
                    throw new RefAssertionException("Cannot commit GroupLinkDO ( " + this.toString() + " ) because groupid is not allowed to be null.");
                }
                if (groupid_DO.isDirty()) {
                    boolean wasClean = true;
                    if (isDirty()) {
                        this.markClean();
                        wasClean = false;
                    }
                    okToCommitGroupid(groupid_DO);
                    if (!getConfigurationAdministration().getTableConfiguration().isReadOnly()) {
                        groupid_DO.save(dbt);
                        if (!wasClean) {
                            this.markNewValue();
                        }
                    }
                }
            }
            if (delete) {
                dbt.delete(this);
                setDeleted(true);
                // Only the root of a delete resets the transaction's deleted-object list.
                if (isRootDeleteNode) {
                    _tr_(dbt).resetDeletedDOs();
                }
            } else if (this.isLoaded() || isAutoSaveCreateVirgin()) {
                if (this.isPersistent()) {
                    dbt.update(this);
                } else {
                    dbt.insert(this);
                }
            }
            if (ownTransaction) {
                dbt.commit();
            }
        } catch (SQLException sqle) {
            StringBuffer message = new StringBuffer("Failed to insert/update DO: ");
            message.append(sqle.getMessage());
            if (ownTransaction) {
                try {
                    dbt.rollback();
                } catch (SQLException sqle2) {
                    message.insert(0, "\n");
                    message.insert(0, sqle2.getMessage());
                    message.insert(0, "Rollback failed: ");
                }
            }
            throw new SQLException(message.toString());
        } finally {
            if (ownTransaction) {
                dbt.release();
            }
        }
    }

    /**
     * Sets both column flags at once; true forces every key column into the next update statement.
     */
    private void changedFlags_set(boolean value) {
        changedSub_gid = value;
        changedGroupid = value;
    }
}
