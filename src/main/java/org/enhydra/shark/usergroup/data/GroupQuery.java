/*
 * Builds and runs SELECT queries on SHKGroupTable and turns the rows into GroupDO objects. Callers
 * add conditions through the setQuery, match, order, parenthesis and OId methods, then read
 * results through getDOArray, getNextDO or getCount; the needToRun flag makes the query execute
 * once, inside runQuery. Results come from one of four places: the transaction's own cache, a
 * snapshot of the full table cache (cacheHits) that each condition setter narrows in memory, the
 * query cache when the caching level is 2, or the database. The hitDb flag records conditions that
 * in-memory filtering cannot evaluate, and it steers queries away from the full cache and simple
 * query cache routes. reset() prepares per-query state and is already called by the constructor;
 * setLogicalDatabase calls it again, so conditions are added after choosing the database.
 */
package org.enhydra.shark.usergroup.data;

import com.lutris.appserver.server.sql.CachedDBTransaction;
import com.lutris.appserver.server.sql.CoreDO;
import com.lutris.appserver.server.sql.DBConnection;
import com.lutris.appserver.server.sql.DBQuery;
import com.lutris.appserver.server.sql.DBTransaction;
import com.lutris.appserver.server.sql.DatabaseManagerException;
import com.lutris.appserver.server.sql.ExtendedQuery;
import com.lutris.appserver.server.sql.ObjectId;
import com.lutris.appserver.server.sql.ObjectIdException;
import com.lutris.dods.builder.generator.query.DataObjectException;
import com.lutris.dods.builder.generator.query.NonUniqueQueryException;
import com.lutris.dods.builder.generator.query.QueryBuilder;
import com.lutris.dods.builder.generator.query.QueryException;

import java.io.File;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.enhydra.dods.DODS;
import org.enhydra.dods.cache.Condition;
import org.enhydra.dods.cache.DOShell;
import org.enhydra.dods.cache.QueryCache;
import org.enhydra.dods.cache.QueryCacheImpl;
import org.enhydra.dods.cache.QueryCacheItem;
import org.enhydra.dods.cache.QueryResult;
import org.enhydra.dods.statistics.CacheStatistics;

/**
 * This is a Query class. <br>
 */
public class GroupQuery implements ExtendedQuery {

    /**
     * Data members of a Query Class
     */
    private QueryBuilder builder;

    /**
     * Name of the logical database the query runs against. It falls back to the manager's default
     * database when no vendor type is known for the requested name. It also forms the first part
     * of every cache handle, "<database>.SHKGroupTable.<oid>".
     */
    private String logicalDatabase;

    /**
     * Assigned only by executeQuery, which DBQuery calls back during dbQuery.query(this). The read
     * loops in _runQuery and selectCount then read it.
     */
    private ResultSet resultSet = null;

    /**
     * Set by requireUniqueInstance and cleared by reset. When set, _runQuery requests a fetch size
     * of 1 and throws NonUniqueQueryException if more than one DO is found.
     */
    private boolean uniqueInstance = false;

    /**
     * When true, full rows are selected instead of only OId and version, and the transaction cache
     * lookups are skipped. reset() sets it back to false.
     */
    private boolean loadData = false;

    /**
     * Result array filled by a run. It is null after reset and before the first run, and getNextDO
     * walks it with arrayIndex.
     */
    private GroupDO[] DOs = null;

    /**
     * Position of the next DO that getNextDO returns. _runQuery sets it to -1 while running and to
     * 0 once DOs is filled.
     */
    private int arrayIndex = -1;

    /**
     * True until the query has run. getDOArray, getNextDO and getCount test it so the SQL executes
     * only once per reset.
     */
    private boolean needToRun = true;

    /**
     * Snapshot of the full cache's data structs, taken in reset() only when the full cache is in
     * use. Each condition setter removes entries that fail its condition, so by run time the
     * snapshot holds the matching rows. Otherwise the field stays null.
     */
    private Vector cacheHits = null;

    /**
     * Set by the first setQueryOId call. Together with hasNonOidCond it selects the single-object
     * lookup path in _runQuery.
     */
    private boolean isQueryByOId = false;

    /**
     * True once any condition other than a single OId exists. This includes a second OId
     * condition, which turns the lookup into a general query.
     */
    private boolean hasNonOidCond = false;

    /**
     * Marks a query that the full cache snapshot or the simple query cache cannot answer, such as
     * one with ordering, LIKE matching, OR, parentheses or direct builder access. It also selects
     * the complex query cache and its statistics. reset() never sets it back to false.
     */
    private boolean hitDb = false;

    /**
     * Read only in _runQuery: when set, results found in a cache are discarded and the database is
     * queried anyway. reset() does not clear it.
     */
    private boolean userHitDb = false; // indicate whether hitDatabase function was called or not

    /**
     * Row cap for the query. 0 means no cap; a negative configured default is stored as 0. Any
     * non-zero value keeps the query off the full cache route.
     */
    private int maxDBrows = 0;

    /**
     * When false, a cached query item that is marked modified is still reused; when true, such an
     * item is refreshed from the database.
     */
    private boolean orderRelevant = true;

    /**
     * Query cache entry for this query. It is created in reset() only at caching level 2, collects
     * the conditions as they are added, and collects every row read from the database.
     */
    private QueryCacheItem queryItem = null;

    /**
     * Full cache handle of the first OId condition. The pure OId lookup path uses it to search the
     * transaction cache and the data-struct cache.
     */
    private String currentHandle = null;

    /**
     * JDBC fetch size applied in executeQuery. -1 means the default, which get_FetchSize reports.
     */
    private int iCurrentFetchSize = -1;

    /**
     * Query timeout that executeQuery passes to the builder on every execution.
     */
    private int iCurrentQueryTimeout = 0;

    /**
     * Transaction the query runs in; it may be null. Every cache-aware call goes through _tr_,
     * which casts it to CachedDBTransaction.
     */
    DBTransaction transaction = null;

    /**
     * Limit in milliseconds on time spent reading results, compared against Date.getTime()
     * differences. 0 or less disables the check.
     */
    private int queryTimeLimit = 0;

    /**
     * When positive, a database run that takes longer than this is only logged. The value is also
     * handed to the builder.
     */
    private int maxExecuteTime = 0;

    /**
     * Set when the transaction has modified the table. The cacheHits snapshot then no longer
     * reflects the data, so the full cache route is skipped.
     */
    private boolean tableModified = false;

    /**
     * When true, rows with the same handle are returned once, both from the database and from the
     * caches.
     */
    private boolean unique = false;

    /**
     * Number of leading results dropped before any are returned. Skipped rows still go into the
     * query cache item.
     */
    private int readSkip = 0;

    /**
     * Maximum number of DOs to return from one run. 0 means no limit.
     */
    private int databaseLimit = 0;

    /**
     * Set during a run when more rows exist beyond readSkip plus databaseLimit; some cache paths
     * set it back to false.
     */
    private boolean databaseLimitExceeded = false;

    /**
     * Constructor of the Query class. Initialize data members and also set
     * vendor and database name.
     */
    public GroupQuery(DBTransaction trans) {
        // The select clause starts as every column of the table; _runQuery may narrow it to OId
        // and version before executing.
        builder = new QueryBuilder("SHKGroupTable",
                                   GroupDO.columnsNameString);
        // A missing configured time limit becomes 0, which disables the checks in the read loops
        // and in getQueryByOIds.
        Integer tmpInt = GroupDO.getConfigurationAdministration()
                .getTableConfiguration().getQueryTimeLimit();
        if (tmpInt != null) {
            queryTimeLimit = tmpInt.intValue();
        } else {
            queryTimeLimit = 0;
        }
        maxExecuteTime = GroupDO.getConfigurationAdministration()
                .getTableConfiguration().getMaxExecuteTime();
        iCurrentQueryTimeout = GroupDO.getConfigurationAdministration()
                .getTableConfiguration().getQueryTimeout();
        iCurrentFetchSize = GroupDO.getConfigurationAdministration()
                .getTableConfiguration().getDefaultFetchSize();

        // Without a transaction, the database name comes from GroupDO's own logical database.
        String dbName = null;
        if (trans != null) {
            dbName = trans.getDatabaseName();
        } else {
            dbName = GroupDO.get_logicalDBName();
        }

        // The transaction is assigned before the vendor lookup, so it is set even if the lookup
        // throws. An unknown vendor and any exception both fall back to the default vendor and the
        // default database.
        try {
            transaction = trans;
            String vendor = DODS.getDatabaseManager().logicalDatabaseType(
                                    dbName);
            if (vendor != null) {
                builder.setDatabaseVendor(vendor);
                logicalDatabase = dbName;
            } else {
                builder.setDatabaseVendor();
                logicalDatabase = DODS.getDatabaseManager().getDefaultDB();
            }
        } catch (Exception e) {
            builder.setDatabaseVendor();
            logicalDatabase = DODS.getDatabaseManager().getDefaultDB();
        }

        // User search strings are neither extended with a wildcard nor trimmed unless the setters
        // below change this.
        builder.setUserStringAppendWildcard(false);
        builder.setUserStringTrim(false);

        // reset() reads transaction and logicalDatabase, so it has to follow their assignment; it
        // also builds the query cache item for this database.
        reset();
        int tmpMaxRows = GroupDO.getConfigurationAdministration()
                .getTableConfiguration().getDefaultMaxRows();

        // Example: a configured default of -1 gives maxDBrows 0 (no cap) while the builder still
        // receives -1 unchanged.
        maxDBrows = (tmpMaxRows > -1) ? tmpMaxRows : 0;
        builder.setMaxRows(tmpMaxRows);
    }

    /**
     * Return logical database name
     *
     * @return string
     */
    public String getLogicalDatabase() {
        return logicalDatabase;
    }

    /**
     * Return prepared statement.
     *
     * @return PreparedStatement
     */
    public PreparedStatement getStatement() {
        return builder.getStatement();
    }


    /**
     * Set current logical database
     *
     * @param dbName
     * @throws SQLException
     * @throws DatabaseManagerException
     */
    public void setLogicalDatabase(String dbName)
            throws SQLException, DatabaseManagerException {
    		
		// Same vendor fallback as the constructor, except that lookup exceptions propagate to the
		// caller here.
		String vendor = DODS.getDatabaseManager().logicalDatabaseType(dbName);
		if (vendor != null) {
			builder.setDatabaseVendor(vendor);
			logicalDatabase = dbName;
		} else {
			builder.setDatabaseVendor();
			logicalDatabase = DODS.getDatabaseManager().getDefaultDB();
		}
    
        // reset() rebuilds the cache snapshot, flags, builder and query cache item for the new
        // database, so conditions are added after this call.
        reset();
    }

    /**
     * Turns on handle-based de-duplication of results for the next run.
     */
    public void setUnique(boolean newUnique) {
        unique = newUnique;
    }

    public boolean getUnique() {
        return unique;
    }

    /**
     * Takes effect at the next run; the database path, the query cache path and limit bookkeeping
     * all read it.
     */
    public void setReadSkip(int newReadSkip) {
        readSkip = newReadSkip;
    }

    public int getReadSkip() {
        return readSkip;
    }

    /**
     * With a non-zero limit, getCount runs the full query instead of a count statement, and the
     * pure OId and full cache routes are avoided.
     */
    public void setDatabaseLimit(int newLimit) {
        databaseLimit = newLimit;
    }

    public int getDatabaseLimit() {
        return databaseLimit;
    }


    /**
     * True if a database operation with limit was requested and if more
     *      records were available. A flase value also indicates that no
     *      database limit occured.
     * @return boolean
     */
    public boolean getDatabaseLimitExceeded() {
        // Only meaningful after a run; reset() does not clear it.
        return databaseLimitExceeded;
    }

    public  void hitDatabase(){
        // Unlike hitDb, this does not change which cache is consulted. It only makes _runQuery
        // discard cached results and read the database.
        userHitDb = true;
    }
    /**
     * Sets the wildcard character that this database uses. For more detailed information
     *  see QueryBuilder.setUserStringWildcard
     * @param newUserStringWildcard String
     */
    public void setUserStringWildcard(String newUserStringWildcard) {
        // Delegates to the builder, where the wildcard affects convertUserSearchValue and
        // containsWildcards.
        builder.setUserStringWildcard(newUserStringWildcard);
    }

    /**
     * Sets a single character wildcard if the database supports one. Only useful for a
     *  DBMS such as Oracle. For more detailed information
     *  see QueryBuilder.setUserStringSingleWildcard
     * @param newUserStringSingleWildcard String
     */
    public void setUserStringSingleWildcard(String newUserStringSingleWildcard) {
        builder.setUserStringSingleWildcard(newUserStringSingleWildcard);
    }

    /**
     * Sets a single character wildcard escape if the database supports one. Only useful for a
     *  DBMS such as Oracle. For more detailed information
     *  see QueryBuilder.setUserStringSingleWildcardEscape
     * @param newUserStringSingleWildcardEscape String
     */
    public void setUserStringSingleWildcardEscape(String newUserStringSingleWildcardEscape) {
        builder.setUserStringSingleWildcardEscape(newUserStringSingleWildcardEscape);
    }

    /**
     * Used to set a wildcard escape character for user input. This character allows a user to escape
     *  a matching character and use the actual wildcard character in a query. For more detail see
     *  QueryBuilder.setUserStringWildcardEscape.
     * @param newUserStringWildcardEscape String
     */
    public void setUserStringWildcardEscape(String newUserStringWildcardEscape) {
        builder.setUserStringWildcardEscape(newUserStringWildcardEscape);
    }

    /**
     * The constructor turns this off. Turning it on makes setDBMatchGroupid always use a LIKE
     * match.
     */
    public void setUserStringAppendWildcard(boolean userStringAppendWildcard) {
        builder.setUserStringAppendWildcard(userStringAppendWildcard);
    }

    /**
     * The constructor turns this off; the builder applies it when converting user search values.
     */
    public void setUserStringTrim(boolean userStringTrim) {
        builder.setUserStringTrim(userStringTrim);
    }

    public String getUserStringWildcard() {
        return builder.getUserStringWildcard();
    }

    public String getUserStringSingleWildcard() {
        return builder.getUserStringSingleWildcard();
    }

    public String getUserStringSingleWildcardEscape() {
        return builder.getUserStringSingleWildcardEscape();
    }

    public String getUserStringWildcardEscape() {
        return builder.getUserStringWildcardEscape();
    }

    public boolean getUserStringAppendWildcard() {
        return builder.getUserStringAppendWildcard();
    }

    public boolean getUserStringTrim() {
        return builder.getUserStringTrim();
    }

    /**
     * Resolves lazy shells, which carry a handle but no object, by running a separate unique OId
     * query for each one and storing the DO in the shell. It is called only from the query cache
     * path of _runQuery.
     */
    private void getQueryByOIds(Vector dataObjects, Date mainQueryStartTime)
            throws DataObjectException {
        // An empty list returns before any statistics are recorded.
        if (dataObjects.size() == 0) {
            return;
        }
        GroupDO DO = null;
        DOShell shell = null;
        GroupQuery tmpQuery = null;

        Date startQueryTime = new Date();
        long queryTime = 0;
        boolean queryTimeLimitError = false;

        for (int i = 0; i < dataObjects.size(); i++) {
            shell = (DOShell) dataObjects.elementAt(i);
            // Each sub-query shares this query's transaction, so its own lookup can still be
            // answered from the transaction cache or the data-struct cache.
            tmpQuery = new GroupQuery(this.transaction);
            try {
                tmpQuery.setQueryHandle(shell.handle);
                tmpQuery.requireUniqueInstance();
                DO = tmpQuery.getNextDO();

                Date currentQueryTime = new Date();
                long passedQueryTime = currentQueryTime.getTime() -
                                       mainQueryStartTime.getTime();
                // Elapsed time is measured from the start of the main query, so time already spent
                // on the cache lookup counts against the limit.
                if (queryTimeLimit > 0 && passedQueryTime > queryTimeLimit) {
                    GroupDO.printMsg(4,
                                     "Forced QueryByOIds Query interrupt, " +
                                     "query time limit exceeded (errID=30).");
                    GroupDO.printMsg(7,
                                     "Forced QueryByOIds Query interrupt, " +
                                     "query time limit exceeded (errID=30)" +
                                     "( QueryTimeLimit = " + queryTimeLimit +
                                     " : PassedQueryTime = " + passedQueryTime +
                                     " ) SQL = " + tmpQuery.builder.getSQLwithParms());
                    queryTimeLimitError = true;
                    throw new SQLException(
                            "Froced query interrupt in QueryByOIds (errID=30).");
                }

                if (null == DO) {
                    throw new DataObjectException(
                            "GroupDO DO not found for id=" + shell.handle);
                }
            } catch (Exception e) {
                // The time limit error keeps its message. Every other failure, including the
                // not-found exception above, is reported with the fixed "Duplicate ObjectId"
                // message.
                if (queryTimeLimitError) {
                    throw new DataObjectException(e.getMessage());
                }
                throw new DataObjectException("Duplicate ObjectId");
            }
            shell.dataObject = DO;
        }
        Date stopQueryTime = new Date();
        queryTime = stopQueryTime.getTime() - startQueryTime.getTime();
        // The total time is averaged over the number of shells; runQuery later compares that
        // average with a cached query's recorded time.
        GroupDO.statistics.updateQueryByOIdAverageTime((int) queryTime,
                                                          dataObjects.
                                                          size());
    }

    /**
     * Transaction-local changes are merged only for queries the query cache can describe: no hitDb
     * and no multi-table join. Any Throwable, such as a null transaction or one that is not a
     * CachedDBTransaction, yields false.
     */
    private boolean executeQueryInsideTxCache() {
        boolean insideTxCache = false;
        try {
           insideTxCache = (!hitDb  &&
                        _tr_(transaction).isHolding() && !builder.isMultiTableJoin());
        } catch (Throwable e) {}
        return insideTxCache;
    }


    /**
     * Wraps _runQuery and merges DOs that were changed but not yet stored in the current
     * transaction into the results.
     */
    private void runQuery() throws DataObjectException, NonUniqueQueryException {
        boolean insideTxCache = executeQueryInsideTxCache();

        // For a unique-instance query with non-OId conditions, a changed object in the transaction
        // that matches queryItem's conditions is returned directly, and the database is not
        // queried.
        if (insideTxCache && uniqueInstance && hasNonOidCond) {
            List changedDOs = _tr_(transaction).checkChanged("SHKGroupTable",
                                                      queryItem, null);
            if (!changedDOs.isEmpty()) {
                DOs = new GroupDO[] {(GroupDO) changedDOs.get(0)};
                arrayIndex = 0;
                needToRun = false;
                return;
            }
        }

        _runQuery();

        // Merging is skipped when a limit or skip is set, or when the cached query id contains "
        // OR ". In the other cases DOs is replaced by the list checkChanged builds from the
        // database results.
        if (insideTxCache && databaseLimit == 0 && readSkip == 0 &&
            (queryItem.getQueryId() == null || 0 > queryItem.getQueryId().indexOf(" OR "))) {
            List localDOs = _tr_(transaction).checkChanged("SHKGroupTable",
                                                      queryItem, DOs);
            DOs = new GroupDO[localDOs.size()];
            localDOs.toArray(DOs);
        }
    }

    /**
     * Performs one run of the query: it picks a source (transaction cache, data-struct cache, full
     * cache snapshot, query cache or database), fills DOs and records statistics. SQL, OId and
     * database manager exceptions are translated into DataObjectException.
     */
    private void _runQuery() throws DataObjectException, NonUniqueQueryException {
        GroupDO.printMsg(7, "_runQuery() 4 " +
                                      "SHKGroupTable" + " " +
                                      builder.getSQLwithParms());

        // needToRun is cleared before any work, so a run that throws is not retried by later
        // getNextDO or getDOArray calls.
        needToRun = false;
        arrayIndex = -1;
        DBQuery dbQuery = null;

        Date startQueryTime = new Date();
        long queryTime = 0;

        boolean readDOs = false;

        boolean canUseQueryCache = true;
        CacheStatistics stat = null;
        boolean resultsFromQCache = false;
        QueryCacheItem queryCachedItem = null;

        // UNION queries are rejected because the rows have to map to GroupDO objects.
        if (builder.isUnionTableJoin()) {
            throw new DataObjectException(
                    "Could not use 'UNION [ALL]' statement in query witch retrieve data object.");
        }
        // Pending writes of an auto-write transaction are flushed first, so the SELECT sees them;
        // modification aggregation is then turned off for the transaction.
        if (transaction != null && transaction instanceof CachedDBTransaction) {
            if (((CachedDBTransaction) transaction).getAutoWrite()) {
                try {
                    transaction.write();
                } catch (SQLException sqle) {
                    sqle.printStackTrace();
                    throw new DataObjectException("Couldn't write transaction: " + sqle);
                }
            }
            ((CachedDBTransaction) transaction).dontAggregateDOModifications();
        }
        // If the transaction modified the table after reset() took the snapshot, the snapshot is
        // emptied, and tableModified keeps the full cache route closed for this run.
        if (GroupDO.cache.isFull() && GroupDO.isFullCacheNeeded && !tableModified &&
            transaction != null &&
            _tr_(transaction).isTableModified("SHKGroupTable")) {
            tableModified = true;
            cacheHits.clear();
        }
        try {

            QueryResult results = null;

            DOShell shell;

            // Single-object lookup: the transaction cache is tried first (unless loadData), then
            // the shared data-struct cache. If neither finds the handle, resultsFromQCache stays
            // false and the database is queried.
            if (isQueryByOId && !hasNonOidCond) {

                //Set max rows to return to 1 because the user must specify only
                //one instance
                builder.setCurrentFetchSize(1);

                results = new QueryResult();

                if (currentHandle != null) { //Object requested once now in case of what is in cache
                    GroupDataStruct DS;
                    GroupDO DO;
                    if (transaction != null &&
                        _tr_(transaction).getTransactionCache() != null &&
                        !this.loadData) {
                        DO = (GroupDO) _tr_(transaction).
                             getTransactionCache().getDOByHandle(currentHandle);
                        if (DO != null) {
                            //It has been found in transaction cache
                            shell = new DOShell(DO);
                            results.DOs.add(shell);
                            resultsFromQCache = true;
                        }
                    }
                    if (!resultsFromQCache) {
                        DS = (GroupDataStruct) GroupDO.cache.getDataStructByHandle(currentHandle);
                        // A data struct that reports itself empty is accepted only when loadData
                        // is false.
                        if (DS != null && (!DS.isEmpty()||!loadData)) {
                            //It has been found in general cache
                            DO = GroupDO.ceInternal(DS.get_OId(), transaction);
                            shell = new DOShell(DO);
                            results.DOs.add(shell);
                            resultsFromQCache = true;
                        }
                    }
                }
            } else {
                if (GroupDO.cache.isFull() && GroupDO.isFullCacheNeeded && !hitDb &&
                    maxDBrows == 0 && databaseLimit == 0 && readSkip == 0 &&
                    !builder.isMultiTableJoin() && !tableModified) {
                    // Only marks the full-cache route; the rows are read from cacheHits in the
                    // full-cache branch below.
                    resultsFromQCache = true;
                } else {
                    //find if this query was cached before
                    if (GroupDO.cache.getLevelOfCaching() == 2) {
                        if (builder.isMultiTableJoin()) {
                            stat = GroupDO.statistics.getCacheStatistics(3);
                            if (stat != null) {
                                stat.incrementCacheAccessNum(1);
                            }
                        } else {
                            if (hitDb) {
                                stat = GroupDO.statistics.getCacheStatistics(2);
                                if (stat != null) {
                                    stat.incrementCacheAccessNum(1);
                                }
                            } else {
                                stat = GroupDO.statistics.getCacheStatistics(1);
                                if (stat != null) {
                                    stat.incrementCacheAccessNum(1);
                                }
                            }
                        }
                    }
                    if (transaction != null) {
                        // The transaction can forbid query cache use; the statistics above are
                        // still counted.
                        canUseQueryCache = !transaction.preventCacheQueries();
                    }
                    // The query cache is organised in three areas, multi-join, complex (hitDb) and
                    // simple, and each branch below uses the area that matches the query.
                    if (GroupDO.cache.getLevelOfCaching() == 2 &&
                        canUseQueryCache) {
                        String queryID = builder.getSQLwithParms();
                        int resNum = 0;
                        int limitOfRes = 0;
                        if (builder.isMultiTableJoin()) {
                            queryCachedItem = ( (QueryCache) GroupDO.cache).
                                              getMultiJoinQueryCacheItem(
                                                      logicalDatabase, queryID);
                        } else {
                            if (hitDb) {
                                queryCachedItem = ( (QueryCache) GroupDO.cache).
                                                  getComplexQueryCacheItem(
                                                          logicalDatabase,
                                                          queryID);
                            } else {
                                queryCachedItem = ( (QueryCache) GroupDO.cache).
                                                  getSimpleQueryCacheItem(
                                                          logicalDatabase,
                                                          queryID);
                            }
                        }
                        // The SQL with parameters is the cache key. A new queryItem is registered
                        // under it here and filled row by row as results are read below.
                        queryItem.setQueryId(queryID);
                        // On a miss, this query's own item is registered so that later identical
                        // queries can use it; this run still reads the database.
                        if (queryCachedItem == null) {
                            //put element in query cache
                            if (builder.isMultiTableJoin()) {
                                ( (QueryCache) GroupDO.cache).
                                        addMultiJoinQuery(queryItem);
                            } else {
                                if (hitDb) {
                                    ( (QueryCache) GroupDO.cache).
                                            addComplexQuery(queryItem);
                                } else {
                                    ( (QueryCache) GroupDO.cache).addSimpleQuery(queryItem);
                                }
                            }
                        } else if (!isOrderRelevant() ||
                                   !queryCachedItem.isModifiedQuery()) {
                            //item is in cache
                            if (builder.isMultiTableJoin()) {
                                stat = GroupDO.statistics.
                                       getCacheStatistics(3);
                                if (stat != null) {
                                    stat.incrementCacheHitsNum(1);
                                }
                            } else {
                                if (hitDb) {
                                    stat = GroupDO.statistics.getCacheStatistics(2);
                                    if (stat != null) {
                                        stat.incrementCacheHitsNum(1);
                                    }
                                } else {
                                    stat = GroupDO.statistics.getCacheStatistics(1);
                                    if (stat != null) {
                                        stat.incrementCacheHitsNum(1);
                                    }
                                }
                            }
                            // The cache is asked for enough entries to cover the skip. Example:
                            // readSkip 20 and databaseLimit 10 request 30 entries; 0 requests all
                            // of them.
                            if (databaseLimit == 0) {
                                limitOfRes = 0;
                            } else {
                                limitOfRes = readSkip + databaseLimit;
                            }
                            // For unique queries the extra true argument is passed to the cache's
                            // result methods; results.skippedUnique is used below in the maxDBrows
                            // test.
                            if (!unique) {
                                if (builder.isMultiTableJoin()) {
                                    results = ( (QueryCache) GroupDO.cache).
                                            getMultiJoinQueryResults(logicalDatabase, queryID, limitOfRes, maxDBrows);
                                } else {
                                     if (hitDb) {
                                        results = ( (QueryCache) GroupDO.cache).
                                                getComplexQueryResults(
                                                        logicalDatabase,
                                                        queryID, limitOfRes, maxDBrows);
                                    } else {
                                        results = ( (QueryCache) GroupDO.cache).
                                                getSimpleQueryResults(logicalDatabase,
                                                queryID, limitOfRes, maxDBrows);
                                    }
                                }
                            } else {
                                if (builder.isMultiTableJoin()) {
                                    results = ( (QueryCache) GroupDO.cache).
                                            getMultiJoinQueryResults(logicalDatabase, queryID, limitOfRes, maxDBrows, true);
                                } else {
                                    if (hitDb) {
                                        results = ( (QueryCache) GroupDO.cache).
                                                getComplexQueryResults(
                                                        logicalDatabase,
                                                        queryID, limitOfRes, maxDBrows, true);
                                    } else {
                                        results = ( (QueryCache) GroupDO.cache).
                                                getSimpleQueryResults(logicalDatabase, queryID, limitOfRes, maxDBrows, true);
                                    }
                                }
                            }
                            // resNum is taken before skipping. Example: 30 cached handles with
                            // readSkip 20 leave the last 10; with readSkip 30 or more the list is
                            // emptied.
                            if (results != null) {
                                resNum = results.DOs.size();
                                if (readSkip > 0) {
                                    if (results.DOs.size() > readSkip) {
                                        for (int i = 0; i < readSkip; i++) {
                                            results.DOs.remove(0);
                                        }
                                    } else {
                                        results.DOs.clear();
                                    }
                                }
                                // Turns the cached handles into shells, with a DO where one is
                                // available in a cache and as lazy entries otherwise.
                                results = getCachedResults(results);

                                // Example: readSkip 0, limit 10 and 10 results returned. If the
                                // cached item holds 12 results, or exactly 10 but is incomplete,
                                // more rows may exist, so the limit is reported as exceeded.
                                if (databaseLimit != 0 &&
                                    resNum == readSkip + databaseLimit) {
                                    int cachedResultsNum = queryCachedItem.getResultNum();
                                    if (resNum < cachedResultsNum) {
                                        databaseLimitExceeded = true;
                                    } else if ( //TODO more accurate:
                                        resNum == cachedResultsNum &&
                                        !queryCachedItem.isCompleteResult()) {
                                        databaseLimitExceeded = true;
                                    }
                                }

                                // The cached answer is trusted only if it reached the requested
                                // limit, reached maxDBrows (counting skipped duplicates), or is
                                // marked complete. Lazy shells are then loaded only if the
                                // estimated time does not exceed the time the cached query once
                                // took. Example: an average of 5 ms per OId with 4 lazy shells
                                // gives 20 ms, against a recorded 30 ms, so the cache is used.
                                if ( (databaseLimit != 0 &&
                                      resNum == readSkip + databaseLimit) ||
                                    (maxDBrows != 0 && resNum + results.skippedUnique == maxDBrows) ||
                                    queryCachedItem.isCompleteResult()) {
                                    //go to DB and check how much time execute operations
                                    //			(if less than query time is result from db if not from cache
                                    int lazyTime = GroupDO.statistics.getQueryByOIdAverageTime() * results.lazy.size();
                                    if (lazyTime <=
                                        queryCachedItem.getTime()) {
                                        //result is found
                                        resultsFromQCache = true;
                                        getQueryByOIds(results.lazy,
                                                       startQueryTime);
                                    } else { //go to db
                                        // The database will be read, so any exceeded flag set from
                                        // the cached counts is cleared.
                                        databaseLimitExceeded = false;
                                    }
                                } else {
                                    databaseLimitExceeded = false;
                                }
                            }
                        }
                    }
                }
            }
            // Reached when the user forced a database read or no cache produced results; any
            // cached results are replaced.
            if (userHitDb||!resultsFromQCache){

                GroupDO.printMsg(7,
                                 "...going to db... resultsFromQCache:" +
                                 resultsFromQCache);

                dbQuery = GroupDO.createQuery(transaction);

                //Set max rows to return to 1. This will cut down on unneccessary selects
                if (uniqueInstance) {
                    builder.setCurrentFetchSize(1);
                }

                results = new QueryResult();
                int resultCount = 0;
                boolean bHasMoreResults = false;

                // With lazy loading or caching in effect, only the OId and version columns are
                // selected and DOs are built from the OId. The same condition is repeated in both
                // read loops below and must stay identical, because rows are read by column name.
                if ((!GroupDO.getConfigurationAdministration().getTableConfiguration().
                      isLazyLoading() && !isCaching()) ||
                     builder.getPreventPrimaryKeySelect() ||
                    this.loadData) {
                    builder.setSelectClause(GroupDO.columnsNameString);
                } else {
                builder.resetSelectedFields();
                builder.setSelectClause("SHKGroupTable."+GroupDO.get_OIdColumnName()+", "
                +"SHKGroupTable."+GroupDO.get_versionColumnName());
                }
                // DBQuery calls executeQuery(conn) on this object, which stores the result set
                // that the loops below read.
                dbQuery.query(this);

                if (!unique) {
                    int iteration = 0;
                    try {
                        // next() is evaluated before the limit test, so once databaseLimit rows
                        // are collected one more row is fetched. bHasMoreResults then tells
                        // whether a row beyond the limit exists. Example: limit 10 and 11 matching
                        // rows; after the 10th DO the next call returns true, the loop exits, and
                        // the check after the loop reports the limit as exceeded. Skipped rows are
                        // not added, so the limit counts only rows after readSkip.
                        while ( ( bHasMoreResults = resultSet.next()) &&
                               (databaseLimit == 0 ||
                                results.DOs.size() < databaseLimit)) {
                            // The time limit is checked once per row, measured from the start of
                            // _runQuery, so the time spent on cache lookups is included.
                            Date currentQueryTime = new Date();
                            long passedQueryTime = currentQueryTime.getTime() -
                                                   startQueryTime.getTime();
                            if (queryTimeLimit > 0 &&
                                passedQueryTime > queryTimeLimit) {
                                GroupDO.printMsg(4,
                                                 "Forced query interrupt, query time limit exceeded (errID=10).");
                                GroupDO.printMsg(7,
                                                 "Forced query interrupt, query time limit exceeded (errID=10)" +
                                                 "( QueryTimeLimit = " +
                                                 queryTimeLimit +
                                                 " : PassedQueryTime = " +
                                                 passedQueryTime +
                                                 " ) SQL = " +
                                                 builder.getSQLwithParms());
                                throw new SQLException(
                                        "Forced query interrupt (errID=10).");
                            }
                            // Either a full DO is built from the row, or a DO is built from the
                            // OId alone and its version set from the row.
                            GroupDO newDO = null;
                            if ((!GroupDO.getConfigurationAdministration().getTableConfiguration().
                                  isLazyLoading() && !isCaching()) ||
                                 builder.getPreventPrimaryKeySelect() ||
                                this.loadData) {
                                newDO = GroupDO.ceInternal(resultSet, transaction);
                            } else {
                                newDO = GroupDO.ceInternal(new ObjectId(resultSet.getBigDecimal(CoreDO.get_OIdColumnName())), transaction);
                                newDO.set_Version(resultSet.getInt(GroupDO.get_versionColumnName()));
                            }
                            // A DO created without a transaction context, whose
                            // isTransactionCheck() returns true, is logged with a stack trace; the
                            // run continues.
                            if (transaction == null && newDO != null &&
                                newDO.isTransactionCheck()) {
                                GroupDO.printMsg(4,
                                                 "DO without transaction context is created : Database: " +
                                                 newDO.get_OriginDatabase() +
                                                 " GroupDO class, oid: " +
                                                 newDO.get_Handle() +
                                                 ", version: " +
                                                 newDO.get_Version() +
                                                 " \n");
                                (new Throwable()).printStackTrace(DODS.
                                        getLogChannel().getLogWriter(4));
                            }
                            // Every row read is recorded in the query cache item, including rows
                            // that readSkip drops, so the item can later answer other skip values.
                            if (queryItem != null) {
                                queryItem.add((GroupDataStruct)newDO.originalData_get());
                            }
                            // Example: readSkip 2 drops rows 0 and 1, and row 2 becomes the first
                            // returned DO.
                            if (resultCount >= readSkip) {
                                shell = new DOShell(newDO);
                                results.DOs.add(shell);
                            }
                            resultCount++;
                            iteration++;
                        }
                    } catch (SQLException e) {
                        DODS.getLogChannel().write(3,
                                   "(SQLError):(ReadingResultSet):(errID=50):(" +
                                                   e.getMessage() + ")");
                        DODS.getLogChannel().write(7,
                                                   "(SQLError):(ReadingResultSet):(errID=50):(element-at:" +
                                                   iteration + ") sql = " +
                                                   builder.getSQLwithParms());

                        throw e;
                    }
                } else { //unique
                    // Same loop as above, but rows are de-duplicated by handle.
                    int iteration = 0;

                    //todo: need to check what will be happend 
                    //if mor than readSkip+databaseLimit unique elements exist
                    HashSet hsResult = new HashSet(readSkip+databaseLimit);
                    try {
                        while ( (bHasMoreResults = resultSet.next()) &&
                               (databaseLimit == 0 ||
                                results.DOs.size() < databaseLimit)) {
                            Date currentQueryTime = new Date();
                            long passedQueryTime = currentQueryTime.getTime() -
                                                   startQueryTime.getTime();
                            if (queryTimeLimit > 0 &&
                                passedQueryTime > queryTimeLimit) {
                                GroupDO.printMsg(4,
                                                 "Forced query interrupt, query time limit exceeded (errID=20).");
                                GroupDO.printMsg(7,
                                                 "Forced query interrupt, query time limit exceeded (errID=20)" +
                                                 "( QueryTimeLimit = " +
                                                 queryTimeLimit +
                                                 " : PassedQueryTime = " +
                                                 passedQueryTime +
                                                 " ) SQL = " +
                                                 builder.getSQLwithParms());
                                throw new SQLException(
                                        "Forced query interrupt (errID=20).");
                            }

                            GroupDO newDO = null;
                            if ((!GroupDO.getConfigurationAdministration().getTableConfiguration().
                                  isLazyLoading() && !isCaching()) ||
                                 builder.getPreventPrimaryKeySelect() ||
                                this.loadData) {

                                newDO = GroupDO.ceInternal(resultSet, transaction);
                            } else {
                                newDO = GroupDO.ceInternal(new ObjectId(resultSet.getBigDecimal(CoreDO.get_OIdColumnName())), transaction);
                                 newDO.set_Version(resultSet.getInt(GroupDO.get_versionColumnName()));
                            }
                            if (transaction == null && newDO != null &&
                                newDO.isTransactionCheck()) {
                                GroupDO.printMsg(4,
                                                 "DO without transaction context is created : Database: " +
                                                 newDO.get_OriginDatabase() +
                                                 " GroupDO class, oid: " +
                                                 newDO.get_Handle() +
                                                 ", version: " +
                                                 newDO.get_Version() +
                                                 " \n");
                                (new Throwable()).printStackTrace(DODS.
                                        getLogChannel().getLogWriter(4));
                            }
                            if (queryItem != null) {
                                queryItem.add((GroupDataStruct)newDO.originalData_get());
                            }
                            // A repeated handle is still recorded in queryItem but is neither
                            // returned nor counted toward readSkip.
                            if (!hsResult.contains(newDO.get_Handle())) {
                                hsResult.add(newDO.get_Handle());
                                if (resultCount >= readSkip) {
                                    shell = new DOShell(newDO);
                                    results.DOs.add(shell);
                                }
                                resultCount++;
                            }
                            iteration++;
                        }
                    } catch (SQLException e) {
                        DODS.getLogChannel().write(3,
                                               "(SQLError):(ReadingResultSet):(errID=40)("+
                                               e.getMessage() + ")");
                        DODS.getLogChannel().write(7,
                                 "(SQLError):(ReadingResultSet):(errID=40):(element-at:" +
                                 iteration + ") sql = " + builder.getSQLwithParms());
                        throw e;
                    }
                }

                // Only a run that stopped at exactly databaseLimit results with another row
                // waiting closes the result set and flags the limit as exceeded.
                if (results.DOs.size() == databaseLimit && bHasMoreResults) {
                    resultSet.close();
                    databaseLimitExceeded = true;
                }

                // With a row cap, the item is marked complete only when the rows ran out under a
                // limit smaller than the cap. Without a cap, running out of rows is enough.
                if (maxDBrows > 0) {
                    if (!bHasMoreResults && databaseLimit > 0 &&
                        databaseLimit < maxDBrows) {
                        //if databaseLimit is set resultNum is always bigger or egual than real size
                        queryItem.setCompleteResult(true);
                    }
                } else {
                    if (!bHasMoreResults) {
                        queryItem.setCompleteResult(true);
                    }
                }

                Date stopQueryTime = new Date();
                // queryTime is assigned only here, so statistics for results served from a cache
                // record 0 ms.
                queryTime = stopQueryTime.getTime() - startQueryTime.getTime();
                if (queryItem != null) {
                    queryItem.setTime((int) queryTime);
                    // The new item replaces the cached one when it is complete, when the cached
                    // one is modified and order matters, or when it holds more results.
                    if (queryCachedItem != null) {
                        //working in the case when queryCachedItem != null
                        if (queryItem.isCompleteResult() ||
                            (queryCachedItem.isModifiedQuery() &&
                             isOrderRelevant()) ||
                            queryCachedItem.getResultNum() <
                            queryItem.getResultNum()) {
                            //replace element in query cache
                            if (builder.isMultiTableJoin()) {
                                ( (QueryCache) GroupDO.cache).addMultiJoinQuery(queryItem);
                            } else {
                                if (hitDb) {
                                    ( (QueryCache) GroupDO.cache).addComplexQuery(queryItem);
                                } else {
                                    ( (QueryCache) GroupDO.cache).addSimpleQuery(queryItem);
                                }
                            }
                        } else {
                            // Example: readSkip 0, limit 10, maxDBrows 100, and a cached item with
                            // 7 results. 7 is below both 10 and 100, so that item holds everything
                            // and is marked complete.
                            if (queryCachedItem.getResultNum() <
                                readSkip + databaseLimit
                                && queryCachedItem.getResultNum() < maxDBrows) {
                                queryCachedItem.setCompleteResult(true);
                            }
                        }
                        // The same completeness rule applies to the item built in this run.
                        if (queryItem.getResultNum() < readSkip + databaseLimit
                            && queryItem.getResultNum() < maxDBrows) {
                            queryItem.setCompleteResult(true);
                        }
                    }
                }
                // An over-long run is only logged; the results are kept.
                if (maxExecuteTime > 0 && queryTime > maxExecuteTime) {
                    GroupDO.printMsg(4,
                                     "sql = " + builder.getSQLwithParms() +
                                     " execute time = " + queryTime +
                                     "max table execute time = " +
                                     maxExecuteTime);

                }
            } else {
                // Full cache route: the same preconditions as the marker above, plus the query
                // must not be a pure single-OId lookup. Rows come from the cacheHits snapshot that
                // the condition setters have already narrowed.
                if (GroupDO.cache.isFull() && GroupDO.isFullCacheNeeded && !hitDb &&
                    maxDBrows == 0 && databaseLimit == 0 && readSkip == 0 &&
                    !builder.isMultiTableJoin() &&
                    (currentHandle == null || !isQueryByOId || hasNonOidCond)) {
                    // read the results from the full cache
                    results = new QueryResult();
                    // results.DOs is filled with GroupDO objects here, not DOShell wrappers, and
                    // readDOs records that so the copy into DOs does not unwrap them. readSkip
                    // is always 0 on this path, so the test only requires a non-empty snapshot.
                    if (readSkip < cacheHits.size()) {
                        results.DOs = new Vector();
                        GroupDO DO = null;
                        GroupDataStruct DS = null;
                        // cacheHits entries carry handles without the database and table prefix,
                        // so the prefix is added before looking them up in the transaction cache.
                        String cachePrefix = getLogicalDatabase() + "." +
                                             "SHKGroupTable" + ".";
                        Vector uniqueResults = new Vector();
                        for (int i = 0; i < cacheHits.size(); i++) {
                            boolean findInTransactionCache = false;
                            DS = (GroupDataStruct) cacheHits.get(i);
                            // A copy held in the transaction cache is preferred, unless loadData
                            // is set, so uncommitted changes are visible.
                            if (transaction != null &&
                                _tr_(transaction).getTransactionCache() != null &&
                                !loadData) {
                                DO = (GroupDO) _tr_(transaction).
                                     getTransactionCache().
                                     getDOByHandle(cachePrefix + DS.get_Handle());
                                if (DO != null) {
                                    findInTransactionCache = true;
                                }
                            }
                            if (!findInTransactionCache) {
                                DO = GroupDO.ceInternal(DS.get_OId(), transaction);
                            }
                            // Duplicates are found by prefixed handle in a plain Vector.
                            if (unique) {
                                if (!uniqueResults.contains(cachePrefix + DS.get_Handle())) {
                                    uniqueResults.add(cachePrefix + DS.get_Handle());
                                    results.DOs.add(DO);
                                }
                            } else {
                                results.DOs.add(DO);
                            }
                        }
                        readDOs = true;
                    }
                }
            }

            // A null results object, which getCachedResults can return, leaves an empty array.
            if (results != null) {

                // Throw an exception if the query was unique and more than
                //  one row was returned
                if (results.DOs.size() > 1 && uniqueInstance) {
                    // Logs the result and the sizes of the four cache administrations before
                    // throwing, as diagnostics for the duplicate rows.
                    GroupDO.printMsg(4, "==================");
                    GroupDO.printMsg(4,
                                     "will throw non-unique exception");

                    GroupDO.printMsg(4, "results.DO.size()=" + results.DOs.size());
                    GroupDO.printMsg(4, "results.DO=" + results.DOs);

                    GroupDO.printMsg(4,
                                     "datastruct cache size " +
                                     GroupDO.cache.getCacheAdministration(0).getCacheSize());
                    GroupDO.printMsg(4,
                                     "simple qry cache size " +
                                     GroupDO.cache.getCacheAdministration(1).getCacheSize());
                    GroupDO.printMsg(4,
                                     "complex qy cache size " +
                                     GroupDO.cache.getCacheAdministration(2).getCacheSize());
                    GroupDO.printMsg(4,
                                     "multij qry cache size " +
                                     GroupDO.cache.getCacheAdministration(3).getCacheSize());
                    GroupDO.printMsg(4,
                                     "cache content " + GroupDO.cache.getCacheContent());
                    GroupDO.printMsg(4, "==================");
                    throw new NonUniqueQueryException(
                            "Too many\trows returned from database");
                }

                // Need to put query results into an array
                DOs = new GroupDO[results.DOs.size()];
                // readDOs marks entries that are already GroupDO objects; all other paths hold
                // DOShell wrappers that have to be unwrapped.
                if (readDOs) {
                    for (int i = 0; i < results.DOs.size(); i++) {
                        DOs[i] = (GroupDO) results.DOs.elementAt(i);
                    }
                } else {
                    for (int i = 0; i < results.DOs.size(); i++) {
                        DOs[i] = (GroupDO) ( (DOShell) (results.DOs.
                                elementAt(i))).dataObject;
                    }
                }
                arrayIndex = 0;
            } else DOs = new GroupDO[0];

            // Pure OId lookups and general queries feed separate counters and average times.
            if (isQueryByOId && !hasNonOidCond) {
                GroupDO.statistics.incrementQueryByOIdNum();
                GroupDO.statistics.updateQueryByOIdAverageTime((int) queryTime,1);
            } else {
                GroupDO.statistics.incrementQueryNum();
                GroupDO.statistics.updateQueryAverageTime((int) queryTime);
            }

        } catch (SQLException se) {
            // An SQLException without an SQLState becomes "Unknown SQLException". Particular state
            // and vendor-code pairs map to the out-of-synch and integrity messages, and everything
            // else becomes a generic data object error.
            if (null == se.getSQLState())
                throw new DataObjectException("Unknown SQLException", se);

            if (se.getSQLState().startsWith("02") &&
                se.getErrorCode() == 100)
                throw new DataObjectException("Update or delete\tDO is out of synch",
                                              se);

            // Attempt to catch integrity constraint very broadly
            if (se.getSQLState().equals("S1000") &&
                se.getErrorCode() == -268) {
                throw new DataObjectException("Integrity constraint\tviolation",
                                              se);
            }
            throw new DataObjectException("Data Object\tError", se);
        } catch (ObjectIdException oe) {
            throw new DataObjectException("Object ID Error", oe);
        } catch (DatabaseManagerException de) {
            throw new DataObjectException("Database connection\tError", de);
        } finally {
            // The DBQuery is released on every exit, including exceptions thrown while reading
            // rows.
            if (null != dbQuery) {
                dbQuery.release();
            }
        } // end of finally
    }

    /**
     * Use maxRows to limit the size of a query result. Important for situations
     * where result set is too large to manipulate.
     */
    public void setMaxRows(int maxRows) throws DataObjectException,
            NonUniqueQueryException {
        // Both the local cap and the builder are updated. Any non-zero value keeps the query off
        // the full cache route.
        maxDBrows = maxRows;
        builder.setMaxRows(maxRows);
    }

    /**
     * Use maxRows to limit the size of a query result. Important for situations
     * where result set is too large to manipulate.
     */
    public int getMaxRows() {
        return maxDBrows;
    }

    /**
     * Return order relevance is OK for query cache
     *
     * @return boolean
     */
    public boolean isOrderRelevant() {
        // Read when deciding whether a modified cached query item can be reused or has to be
        // replaced.
        return orderRelevant;
    }

    /**
     * Set order relevance for query
     *
     * @param newOrderRelevant
     */
    public void setOrderRelevant(boolean newOrderRelevant) {
        this.orderRelevant = newOrderRelevant;
    }

    /**
     * Overrides the configured per-query read time limit in milliseconds; 0 disables it.
     */
    protected void setQueryTimeLimit(int qTimeLimit) {
        queryTimeLimit = qTimeLimit;
    }

    protected void setMaxExecuteTime(int maxExeTime) {
        maxExecuteTime = maxExeTime;
    }

    // Get Cached Results

    public QueryResult getCachedResults(QueryResult result) throws
            DataObjectException {

        // On entry, result.DOs holds unprefixed handle strings from the query cache. It is
        // replaced by DOShell objects, and shells without a resolvable DO are also listed in
        // result.lazy.
        Vector cachedHandles = result.DOs;

        if (cachedHandles == null) {
            return null;
        }

        result.DOs = new Vector();
        result.lazy = new Vector();
        DOShell shell = null;
        GroupDO cacheDO = null;
        GroupDataStruct cacheDS = null;
        String handle = "";

        // take the handles of the cached results
        String cachePrefix = getLogicalDatabase() + "." +
                             "SHKGroupTable" + ".";
        // Null entries are dropped, so the output can be shorter than the input.
        for (int i = 0; i < cachedHandles.size(); i++) {

            if (cachedHandles.get(i) != null) {
                cacheDO = null;
                cacheDS = null;
                handle = (String) cachedHandles.get(i);
                shell = new DOShell(handle);

                // Lookup order: transaction cache (unless loadData), then the data-struct cache.
                // Exceptions from either lookup are swallowed and leave the shell lazy.
                if (transaction != null && (_tr_(transaction).getTransactionCache() != null) && !loadData) {
                    try {
                        cacheDO = (GroupDO) _tr_(transaction).getTransactionCache().
                                getDOByHandle(cachePrefix + handle);
                    } catch (Exception e) {}
                }
                if (cacheDO == null) {
                    cacheDS = (GroupDataStruct) GroupDO.cache.getDataStructByHandle(cachePrefix + handle);
                    if (cacheDS != null) {
                        try {
                            cacheDO = GroupDO.ceInternal(cacheDS.get_OId(), transaction);
                        } catch (Exception e) {}
                    }
                }
                // Example: handles A and B where only A is in the data-struct cache give two
                // shells in DOs, and only B's shell in lazy.
                if (cacheDO == null) {
                    result.lazy.add(shell);
                } else {
                    shell.dataObject = cacheDO;
                }
                result.DOs.add(shell);
            }

        }

        return result; //now result represent valid values
    }

    /**
     * Writes the query data to a Writer as a WebRowSet.
     * Is generated by calling getDOArray() on this query and serializing each
     * DO separately.
     *
     * @param ow A Writer to write the RowSet to.
     */
    public void writeXML(Writer ow) throws DataObjectException,
            NonUniqueQueryException {
        // The query runs first. The whole document is built in a StringWriter and written to ow in
        // one call, so ow receives nothing if building fails.
        GroupDO[] arr = getDOArray();
        try {
            Writer w = new StringWriter();
            GroupDataStruct.writeXMLhead(w);
            writeXMLProperties(w);
            GroupDataStruct.writeXMLMetadata(w);
            w.write("  <wrs:data>\n");
            for (int i = 0; i < arr.length; i++) {
                arr[i].get_DataStruct().writeXMLData(w);
            }
            w.write("  </wrs:data>\n</wrs:webRowSet>\n");
            ow.write(w.toString());
        } catch (DataObjectException e) {
            throw e;
        } catch (Exception e) {
            throw new DataObjectException("Writing of WebRowSet", e);
        }
    }

    /**
     * Writes the <xxx:properties> and </xxx:properties> sections of a WebRowSet.
     * @param w A Writer to write the data to.
     */
    private void writeXMLProperties(Writer w) throws DataObjectException {
        // Apart from the SQL command, the table name and the sync provider details, every property
        // element is written empty.
        try {
            w.write("  <wrs:properties>\n");
            w.write("    <wrs:command>" + builder.getSQLwithParms() +
                    "</wrs:command>\n");
            w.write("    <wrs:concurrency></wrs:concurrency>\n");
            w.write("    <wrs:datasource></wrs:datasource>\n");
            w.write("    <wrs:escape-processing></wrs:escape-processing>\n");
            w.write("    <wrs:fetch-direction></wrs:fetch-direction>\n");
            w.write("    <wrs:fetch-size></wrs:fetch-size>\n");
            w.write("    <wrs:isolation-level></wrs:isolation-level>\n");
            w.write("    <wrs:key-columns></wrs:key-columns>\n");
            w.write("    <wrs:map></wrs:map>\n");
            w.write("    <wrs:max-field-size></wrs:max-field-size>\n");
            w.write("    <wrs:max-rows></wrs:max-rows>\n");
            w.write("    <wrs:query-timeout></wrs:query-timeout>\n");
            w.write("    <wrs:read-only></wrs:read-only>\n");
            w.write("    <wrs:rowset-type></wrs:rowset-type>\n");
            w.write("    <wrs:show-deleted></wrs:show-deleted>\n");
            w.write("    <wrs:table-name>SHKGroupTable</wrs:table-name>\n");
            w.write("    <wrs:url></wrs:url>\n");
            w.write("    <wrs:sync-provider>\n");
            w.write("      <wrs:sync-provider-name>" +
                    this.getClass().getName() +
                    "</wrs:sync-provider-name>\n");
            w.write(
                    "      <wrs:sync-provider-vendor>Together Relational Objects</wrs:sync-provider-vendor>\n");
            w.write(
                    "      <wrs:sync-provider-version>7.0-5</wrs:sync-provider-version>\n");
            //todo: return warning that some of the optional elements are missing in wrs:properties
            w.write(
                    "      <wrs:sync-provider-grade>LOW</wrs:sync-provider-grade>\n");
            w.write("      <wrs:data-source-lock></wrs:data-source-lock>\n");
            w.write("    </wrs:sync-provider>\n");
            w.write("  </wrs:properties>\n");
        } catch (Exception e) {
            throw new DataObjectException("Writing of WebRowSet", e);
        }
    }

    /**
     * Return instance of GroupDO class not DOShell classes.
     *
     * @return DO[]
     */
    public GroupDO[] getDOArray() throws DataObjectException,
            NonUniqueQueryException {
        // Runs the query at most once per reset. Repeated calls return the same array.
        if (needToRun) {
            runQuery();
        }
        return DOs;
    }

    /**
     * Return the next DO in the list. This should be used as follows:
     * <pre>
     * Query q = ...
     * ...
     * DataObject DO = null;
     * while((DO = q.getNextDO()) != null)
     * {
     *  // Do some processing on DO.
     * }
     * </pre>
     *
     * @return DataObjectInterface
     */
    public GroupDO getNextDO() throws DataObjectException,
            NonUniqueQueryException {
        // After the last element it keeps returning null; getDOArray shares the same array and
        // does not move arrayIndex.
        if (needToRun) {
            runQuery();
        }
        if (null == DOs) {
            return null;
        }
        if (arrayIndex < DOs.length) {
            return DOs[arrayIndex++];
        }
        return null;
    }

    /**
     * Add a where clause for the OId column to the query. This is a special
     * method because it uses the internal OId of the database
     * to query against.
     */
    public void setQueryOId(ObjectId oid) {
        // Handles have the form "<database>.SHKGroupTable.<oid>", matching the data-struct cache
        // keys.
        String handle = getLogicalDatabase() + "." +
                        "SHKGroupTable" + "." +
                        oid.toString();

        // The snapshot is narrowed to the entry with this handle. Entries whose cache handle is
        // null or cannot be read stay in.
        if (GroupDO.cache.isFull() && GroupDO.isFullCacheNeeded) {
            GroupDataStruct DS = null;
            for (int i = 0; i < cacheHits.size(); i++) {
                DS = (GroupDataStruct) cacheHits.elementAt(i);
                String cacheHandle = null;

                try {
                    cacheHandle = DS.get_CacheHandle();
                } catch (Exception e) {
                    ;
                }

                if (cacheHandle != null && !cacheHandle.equals(handle)) {
                    // i is decremented after removal so the element shifted into position i is
                    // still checked.
                    cacheHits.removeElementAt(i--);
                }
            }
        }
        // A second OId condition marks the query as general, and currentHandle keeps the first
        // handle.
        if (isQueryByOId) {
            hasNonOidCond = true;
        } else {
            currentHandle = handle;
        }
        isQueryByOId = true;
        try {
            // A failure to add the cache condition is only logged; the SQL condition below is
            // still added.
            Condition cond = new Condition(2, handle, "=");
            queryItem.addCond(cond);
        } catch (Exception e) {
            GroupDO.printMsg(7,
                             " GroupQuery class\n : condition are not added");
        }

        builder.addWhere(GroupDO.PrimaryKey,
                         oid.toBigDecimal(),
                         "=");
    }

    /**
     * Sets the query by handle; same as setQueryOId(ObjectId oid).
     */
    public void setQueryHandle(String handle) throws ObjectIdException {
        // The handle is parsed into an ObjectId, which may throw ObjectIdException, and then
        // handled like setQueryOId.
        ObjectId oid = new ObjectId(handle);
        this.setQueryOId(oid);
    }

    /**
     * Call requireUniqueInstance if you want the query to return a single instance. The query throws a
     * NonUniqueQueryException if there is more than one matching record found.
     */
    public void requireUniqueInstance() {
        // Cleared by reset(). Also used by getQueryByOIds for its single-object sub-queries.
        uniqueInstance = true;
    }

    /**
     * Cleared by reset(), so it has to be set again after each reset.
     */
    public void setLoadData(boolean newValue) {
        loadData = newValue;
    }

    public boolean getLoadData() {
        // Also true when lazy loading is configured or isCaching() holds, even if loadData itself
        // is false.
        if (loadData) {
            return true;
        }
        return GroupDO.getConfigurationAdministration()
                .getTableConfiguration().isLazyLoading() || isCaching();
    }

    /**
     * Reset instance variables to their starting points in the event the
     * query is about to be executed more than once due to the class being
     * used by another class.
     */
    public void reset() {
        // When the data-struct cache grows past a positive count limit, the class-wide
        // GroupDO.isFullCacheNeeded is switched off. Example: limit 1000 and 1200 cached structs
        // disable the full cache route for every later query.
        if (GroupDO.cache.isFull() && GroupDO.isFullCacheNeeded && GroupDO.cache.getTableConfiguration().getFullCacheCountLimit()>0 && GroupDO.cache.getCacheAdministration(0).getCacheSize() > GroupDO.cache.getTableConfiguration().getFullCacheCountLimit()){
                GroupDO.isFullCacheNeeded = false;
        }
        tableModified = false;
        if (GroupDO.cache.isFull() && GroupDO.isFullCacheNeeded) {
            cacheHits = new Vector();
            // While the cache is still loading asynchronously, hitDatabase() forces this query to
            // read the database, and the snapshot stays empty.
            if (GroupDO.isAsynchCacheLoadNeeded()) {
                hitDatabase();
            } else {
                if (transaction != null && _tr_(transaction).
                    isTableModified("SHKGroupTable")) {
                    tableModified = true;
                } else {
                    // copy cache content to Vector
                    Map cacheContent = GroupDO.cache.getCacheContent();
                    if (null != cacheContent) {
                        // The values are copied while holding the map's lock so the snapshot is
                        // consistent with one state of the cache.
                        synchronized (cacheContent) {
                            cacheHits.addAll(cacheContent.values());
                        }
                    }
                }
            }
        }

        // readSkip, databaseLimit, unique, maxDBrows, orderRelevant, currentHandle, userHitDb,
        // databaseLimitExceeded and hitDb are left as they were.
        DOs = null;
        uniqueInstance = false;
        needToRun = true;
        isQueryByOId = false;
        hasNonOidCond = false;
        loadData = false;
        builder.reset();

        // A fresh query cache item is created for the current logical database, which is why
        // logicalDatabase is set before reset runs.
        if (GroupDO.cache.getLevelOfCaching() == 2) {
            queryItem = ((QueryCache) GroupDO.cache).newQueryCacheItemInstance(logicalDatabase);
        }

        // Without the simple query cache, every query is treated as a complex one.
        if (!GroupDO.isSimpleCacheUsed()) {
            hitDb = true;
        }

    }

    /**
     * Returns its argument unchanged.
     */
    private boolean exactFlag(boolean exact) {
        return exact;
    }

    /**
     * Execute the query. This method is used by the DBQuery class.
     * Other classes should not need this method.
     */
    public ResultSet executeQuery(DBConnection conn) throws SQLException {

        // set query specific parameters
        builder.setCurrentFetchSize(iCurrentFetchSize);
        builder.setCurrentQueryTimeout(iCurrentQueryTimeout);
        builder.setMaxExecuteTime(maxExecuteTime);

        resultSet = builder.executeQuery(conn);

        return resultSet;
    }

    /**
     * Get the next row in the result set. Not supported; use getNextDO()
     * instead.
     */
    public Object next(ResultSet rs) throws SQLException, ObjectIdException {
        // Always throws; rows are read in _runQuery.
        throw new ObjectIdException(
                "next()\tshould not be used.\t Use getNextDO() instead.");
    }

    /**
     * Converts user-style wildcards into database syntax according to the builder's wildcard
     * settings.
     */
    public String convertUserSearchValue(String userSearchValue) {
        return builder.convertUserSearchValue(userSearchValue);
    }

    /**
     * Used by setDBMatchGroupid to choose between a LIKE match and equality.
     */
    public boolean containsWildcards(String dbSearchValue) {
        return builder.containsWildcards(dbSearchValue);
    }

    /**
     * Return the number of instances that match the query.
     *
     * @return int
     * @throws NonUniqueQueryException
     * @throws DataObjectException
     * @throws SQLException
     * @throws DatabaseManagerException
     */
    public int getCount() throws NonUniqueQueryException, DataObjectException,
            SQLException, DatabaseManagerException {

        int rowCount = 0;
        // Before a run and without a limit, a count(*) statement is used, and needToRun stays
        // true. readSkip is applied only while reading rows, so that count includes rows readSkip
        // would drop.
        if (needToRun && databaseLimit == 0) {
            rowCount = selectCount();

        } else {
            // Otherwise the query runs (if needed) and the array length is returned. With a limit,
            // the count is therefore at most databaseLimit.
            if (needToRun) {
                runQuery();
            }
            rowCount = DOs.length;
        }
        return rowCount;
    }


    /**
     * Set the cursor type and concurrency for the next query.
     *
     * @param resultSetType int
     * @param resultSetConcurrency int
     *
     * @see java.sql.ResultSet#TYPE_FORWARD_ONLY
     * @see java.sql.ResultSet#CONCUR_READ_ONLY
     */
    public void set_CursorType(int resultSetType, int resultSetConcurrency) {
        // Delegates to the builder, which uses the type and concurrency when it creates the
        // statement.
        builder.setCursorType(resultSetType, resultSetConcurrency);
    }

    /**
     * Set the fetch size for the JDBC driver.
     *
     * @param iCurrentFetchSizeIn int
     */
    public void set_FetchSize(int iCurrentFetchSizeIn) {
        // Stored only; applied at the next executeQuery. A negative value means the default.
        this.iCurrentFetchSize = iCurrentFetchSizeIn;
    }

    /**
     * Get The current fetch size for the JDBC driver.
     *
     * @return int
     */
    public int get_FetchSize() {
        // Example: -1 reports the builder's default fetch size instead of -1.
        return (iCurrentFetchSize < 0) ? QueryBuilder.getDefaultFetchSize() : iCurrentFetchSize;
    }

    /**
     * Get The current query timeout for the JDBC driver. In seconds.
     *
     * @return int
     */
    public int get_QueryTimeout() {
        return iCurrentQueryTimeout;
    }

    /**
     * Set the query timeout for the JDBC driver. In seconds.
     *
     * @param iQueryTimeoutIn int
     */
    public void set_QueryTimeout(int iQueryTimeoutIn) {
        // A negative timeout is replaced by the builder's default query timeout.
        this.iCurrentQueryTimeout = (iQueryTimeoutIn < 0) ? QueryBuilder.getDefaultQueryTimeout() :
                             iQueryTimeoutIn;
    }

    /**
     * Counts the rows matching the query with a select count(*) statement.
     *
     * @return int
     */
    public int selectCount()
            throws SQLException, DatabaseManagerException {

        int rowCount = 0;
        // The current select clause is saved and replaced by a count expression aliased "counter",
        // which the single-row read below uses.
        String tempClause = builder.getSelectClause();
        builder.setSelectClause(" count(*) as \"counter\" ");
        DBQuery dbQuery = null;
        try {
            dbQuery = GroupDO.createQuery(transaction);
            dbQuery.query(this);
            resultSet.next();
            rowCount = resultSet.getInt("counter");
        } finally {
            // Also after a failed count, the query is released and the select clause restored.
            if (null != dbQuery) {
                dbQuery.release();
            }
            // The builder is closed and the saved select clause restored even when the count
            // fails, so a later normal run selects its columns again.
            builder.close();
            resultSet = null;
            builder.setSelectClause(tempClause);
        }
        return rowCount;

    }

    /**
     * Decides from the cache percentage whether data is cached.
     *
     * @return boolean
     */
    private boolean isCaching() {
        // A cache percentage of -1 means no caching and 0 means caching. Otherwise caching is
        // reported once the data-struct cache's used percentage exceeds the setting times 100.
        // Example: a setting of 0.5 with 60 percent used returns true.
        double cachePercentage = GroupDO.cache.getCachePercentage();
        double usedPercentage = 0.0;
        if (cachePercentage == -1.0) {
            return false;
        }
        if (cachePercentage == 0.0) {
            return true;
        }
        try {
            usedPercentage = GroupDO.getConfigurationAdministration().
                             getStatistics().getCacheStatistics(0).
                             getUsedPercents();
        } catch (Exception ex) {
            // If the statistics cannot be read, the result is false.
            return false;
        }
        if (usedPercentage > GroupDO.cache.getCachePercentage() * 100) {
            return true;
        }
        return false;
    }

    /**
     * Casts without a check; a transaction that is not a CachedDBTransaction raises
     * ClassCastException, and null passes through.
     */
    private static CachedDBTransaction _tr_(DBTransaction dbt) {
        return (CachedDBTransaction) dbt;
    }

    private String fixCaseSensitiveCondition(String cmp_op) {
        // Only with case sensitivity configured are the listed lowercase operators mapped to their
        // uppercase forms and "%xxxx" mapped to "="; otherwise the operator is returned unchanged.
        if (GroupDO.getConfigurationAdministration().getTableConfiguration().
                isCaseSensitive()) {
            if (cmp_op.equals("%x%")) {
                cmp_op = "%X%";
            } else if (cmp_op.equals("x%")) {
                cmp_op = "X%";
            } else if (cmp_op.equals("%x")) {
                cmp_op = "%X";
            } else if (cmp_op.equals("%xxxx")) {
                cmp_op = "=";
            } else if (cmp_op.equals("x")) {
                cmp_op = "X";
            } else if (cmp_op.equals("u")) {
                cmp_op = "U";
            }
        }
        return cmp_op;
    }


    /**
     * Adds a groupid condition in three places: the query cache item, the in-memory snapshot
     * filter and the SQL WHERE clause.
     */
    public void setQueryGroupid(String x, String cmp_op) throws DataObjectException, QueryException {
        String cachePrefix = getLogicalDatabase() + "." +
                             "SHKGroupTable" + ".";
        hasNonOidCond = true;

        cmp_op = fixCaseSensitiveCondition(cmp_op);
        Condition cond = new Condition(GroupDO.COLUMN_GROUPID, x, cmp_op);
        queryItem.addCond(cond);
        // For the operators x, X, U and u the snapshot is not filtered, and hitDb is set instead.
        if (!cmp_op.equals("x") &&
            !cmp_op.equals("X") &&
            !cmp_op.equals("U") &&
            !cmp_op.equals("u")) {
            if (GroupDO.cache.isFull() && GroupDO.isFullCacheNeeded) {
                GroupDO DO = null;
                GroupDataStruct DS = null;
                if (!tableModified && transaction != null &&
                    _tr_(transaction).isTableModified("")) {
                    tableModified = true;
                    cacheHits.clear();
                }
                // Each snapshot entry is resolved to a DO (transaction copy first) and removed
                // when QueryBuilder.compare rejects its groupid. The snapshot then matches every
                // condition added so far.
                if (!tableModified) {
                    for (int i = 0; i < cacheHits.size(); i++) {
                        try {
                            boolean findInTransactionCache = false;
                            DS = (GroupDataStruct) cacheHits.elementAt(i);

                            if (transaction != null &&
                                (_tr_(transaction).getTransactionCache() != null)) {
                                DO = (GroupDO) _tr_(transaction).
                                     getTransactionCache().
                                     getDOByHandle(cachePrefix + DS.get_Handle());
                                if (DO != null) {
                                    findInTransactionCache = true;
                                }
                            }
                            if (!findInTransactionCache) {
                                DO = GroupDO.ceInternal(DS.get_OId(), transaction);
                            }
                        } catch (Exception ex) {
                            // Any failure while resolving a cached row aborts the condition with a
                            // DataObjectException.
                            throw new DataObjectException("Error in query member stuff", ex);
                        }
                        String columnValue = DO.getGroupid();
                        if (!QueryBuilder.compare(columnValue, x, cmp_op)) {
                            cacheHits.removeElementAt(i--);
                        }
                    }
                }
            }
        } else {
            hitDb = true;
        }
        // The SQL condition is always added, so a run that reads the database applies the same
        // filter.
        builder.addWhere(GroupDO.Groupid, x, cmp_op);
    }

    /**
     * Shortcut for an equality condition.
     */
    public void setQueryGroupid(String x) throws DataObjectException, QueryException {
        setQueryGroupid(x, "=");
    }

    public void addOrderByGroupid(boolean p_direction_flag) {
        // Ordering sets hitDb, so the full cache route and the simple query cache are not used for
        // this query.
        hitDb = true;
        builder.addOrderByColumn("groupid", (p_direction_flag) ? "ASC" : "DESC");
    }

    public void addOrderByGroupid() {
        hitDb = true;
        builder.addOrderByColumn("groupid", "ASC");
    }



    public void setUserMatchGroupid(String x) throws DataObjectException,
                                             QueryException {
        // The user's search value is first converted to database wildcard syntax.
        setDBMatchGroupid(convertUserSearchValue(x));
    }

    public void setDBMatchGroupid(String x) throws DataObjectException,
                                           QueryException {

        // A LIKE match is added only to the SQL, not to the query cache item, and it sets hitDb.
        if (containsWildcards(x) || builder.getUserStringAppendWildcard()) {
            // Wildcards are contained in the search value.
            // Need to use LIKE operator.
            builder.addMatchClause(GroupDO.Groupid, x);
            hitDb = true;
        } else {
            // No wildcards are contained. Setting = operator is sufficient.
            setQueryGroupid(x, "=");
        }

    }

        /**
         * Re-applies a condition given as a column code, value and operator. Only the groupid
         * column is handled, and other codes are ignored. Errors are only printed to standard
         * output.
         */
        public static void _helperReconstrQuery(GroupQuery q,
                                            int col,
                                            String value,
                                            String op) {
        try {
            switch (col) {
            case GroupDO.COLUMN_GROUPID:
                q.setQueryGroupid(value, op);
                break;
            }
        } catch (Exception e) {
            System.out.println(
                            "**************************  _helperReconstrQuery catch blok");
        }
    }

  public QueryBuilder getQueryBuilder() {
    // Handing out the builder sets hitDb, so clauses added directly through it cannot bypass the
    // database through the full cache or simple query cache.
    hitDb = true;
    return builder;
  }

  public void or() {
    // OR conditions set hitDb, because the snapshot filter keeps only rows matching every
    // condition.
    hitDb = true;
    builder.addWhereOr();
  }

  public void openParen() {
    // Grouping also sets hitDb, keeping the in-memory routes out.
    hitDb = true;
    builder.addWhereOpenParen();
  }

  public void closeParen() {
    hitDb = true;
    builder.addWhereCloseParen();
  }

    public static void saveCache(String root) {
        // Example: root "/data" with '/' as separator gives
        // "/data/org/enhydra/shark/usergroup/data/Group/Group". Nothing is saved unless the cache
        // is a QueryCacheImpl.
        String path = "org.enhydra.shark.usergroup.data.Group";
        String fullPath = root + File.separatorChar +
                          path.replace('.', File.separatorChar) +
                          File.separatorChar + "Group";
        if (GroupDO.cache instanceof QueryCacheImpl) {
            ( (QueryCacheImpl) GroupDO.cache).saveCache(
                    GroupDO.class, fullPath);
        }
    }

    public static void loadCache(String root) {
        // Uses the same path layout as saveCache. GroupQuery.class is passed to the cache along
        // with GroupDO.class, and nothing happens unless the cache is a QueryCacheImpl.
        String path = "org.enhydra.shark.usergroup.data.Group";
        String fullPath = root + File.separatorChar +
                          path.replace('.', File.separatorChar) +
                          File.separatorChar + "Group";
        if (GroupDO.cache instanceof QueryCacheImpl) {
            ( (QueryCacheImpl) GroupDO.cache).loadCache(
                    GroupDO.class, GroupQuery.class, fullPath
                   );
        }
    }


}
