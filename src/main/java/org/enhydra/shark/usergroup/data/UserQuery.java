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
 * Query over SHKUserTable that answers from the transaction cache, the data cache, the full cache
 * or the query cache when possible, and otherwise from the database. The setters both build SQL
 * and narrow cache candidates, so every setter must keep both in step.
 */
public class UserQuery implements ExtendedQuery {

    private QueryBuilder builder;
    private String logicalDatabase;

    // The result set in this query
    private ResultSet resultSet = null;

    // Do we only want a unique instance?
    private boolean uniqueInstance = false;

    /**
     * When set, DOs are built from full rows and the transaction cache is skipped.
     */
    private boolean loadData = false;

    /**
     * Results of the last run. getNextDO walks this array through arrayIndex.
     */
    private UserDO[] DOs = null;

    private int arrayIndex = -1;

    /**
     * True until the query runs. reset() sets it again, and getters run the query only while it is
     * set.
     */
    private boolean needToRun = true;

    /**
     * Full-cache candidates for this query. They are narrowed by each condition setter and cleared
     * when the table was modified in the transaction.
     */
    private Vector cacheHits = null;

    private boolean isQueryByOId = false;

    /**
     * Set by any condition other than a single OId, which disables the by-handle cache path.
     */
    private boolean hasNonOidCond = false;

    /**
     * Forces the database or complex-query-cache path. It is set by ordering, OR, parentheses,
     * wildcard matches and direct builder access.
     */
    private boolean hitDb = false;

    /**
     * Set only by hitDatabase(). It makes the query skip every cache result, and reset() does not
     * clear it.
     */
    private boolean userHitDb = false;

    /**
     * 0 means no cap on returned rows.
     */
    private int maxDBrows = 0;

    private boolean orderRelevant = true;

    //used by query cache
    private QueryCacheItem queryItem = null;

    /**
     * Handle of the first OId condition, used for direct cache lookup.
     */
    private String currentHandle = null;

    /**
     * -1 means the QueryBuilder default fetch size (see get_FetchSize).
     */
    private int iCurrentFetchSize = -1;

    private int iCurrentQueryTimeout = 0;

    // A query must be executed within a DBTransaction characterised by the
    // transaction's read cache, table modifications cache, etc.
    DBTransaction transaction = null;

    // Query time limit
    private int queryTimeLimit = 0;

      /**
       * Milliseconds. Queries slower than this are logged, and 0 disables the check.
       */
      private int maxExecuteTime = 0;    

    // whether the table SHKUserTable was modified in the transaction
    private boolean tableModified = false;

    // Do we only want a unique instance ?
    // This is needed to return the correct number of value objects for
    // model collections
    private boolean unique = false;

    // how many results should be skipped
    private int readSkip = 0;

    // Limit on the number of rows in the result
    private int databaseLimit = 0;

    /**
     * Set when more rows matched than databaseLimit returned.
     */
    private boolean databaseLimitExceeded = false;


    /**
     * Create a new <code>UserQuery</code> instance.
     */
    public UserQuery(DBTransaction dbTrans) {
	builder = new QueryBuilder("SHKUserTable", UserDO.columnsNameString);
        Integer tmpInt=UserDO.getConfigurationAdministration().getTableConfiguration().getQueryTimeLimit();
        if(tmpInt!=null) queryTimeLimit=tmpInt.intValue();
        else queryTimeLimit=0;

        maxExecuteTime = UserDO.getConfigurationAdministration().getTableConfiguration().getMaxExecuteTime();

        iCurrentQueryTimeout  = UserDO.getConfigurationAdministration().getTableConfiguration().getQueryTimeout();
        iCurrentFetchSize = UserDO.getConfigurationAdministration().getTableConfiguration().getDefaultFetchSize();

	// For the database vendor specific SQL builder.
	String dbName=null;
	if (dbTrans != null)
	    dbName = dbTrans.getDatabaseName();
	else
	    dbName = UserDO.get_logicalDBName();

        // If the vendor lookup fails or returns null, the default database and the builder's
        // default vendor are used.
        try {
            transaction = dbTrans;
            String vendor = DODS.getDatabaseManager().logicalDatabaseType(dbName);
            if (vendor != null) {
                builder.setDatabaseVendor(vendor);
                logicalDatabase = dbName;
            } else {
                builder.setDatabaseVendor();
                logicalDatabase = DODS.getDatabaseManager().getDefaultDB();
            }
        }
        catch (Exception e) {
            builder.setDatabaseVendor();
            logicalDatabase = DODS.getDatabaseManager().getDefaultDB();
        }

	// When a new query is created, we can expect the user
	// only wants exactly what they put in, without
	// special prefix and postfix wildcards.
	builder.setUserStringAppendWildcard(false);
        builder.setUserStringTrim(false);
        
	// reset() creates the query cache item for logicalDatabase, so it must run after the vendor
	// and database are chosen above.
	reset();
    
        int tmpMaxRows=UserDO.getConfigurationAdministration().getTableConfiguration().getDefaultMaxRows();
        // A negative configured maximum is stored as 0 (no limit) here, while the builder receives
        // the raw value.
        maxDBrows=(tmpMaxRows>-1)? tmpMaxRows:0;
        builder.setMaxRows(tmpMaxRows);
    }

    public String getLogicalDatabase() {
        return logicalDatabase;
    }

    public PreparedStatement getStatement() {
      return builder.getStatement();
    }        


    /**
     * Change the database which is queried
     * to the specified database name. If the
     * name is unknown the default database is used.
     * Note: Calling this method resets the query!
     * 
     * @param dbName the name of the logical database
     * @exception SQLException if a JDBC error occurs
     * @exception DatabaseManagerException if an internal error occurs
     */
    public void setLogicalDatabase(String dbName)
	throws SQLException, DatabaseManagerException {
	String vendor =
	    DODS.getDatabaseManager().logicalDatabaseType(dbName);
	if (vendor != null) {
	    builder.setDatabaseVendor(vendor);
	    logicalDatabase = dbName;
	} else {
	    builder.setDatabaseVendor();
	    logicalDatabase = DODS.getDatabaseManager().getDefaultDB();
	}
	reset();
    }


    /**
     * Set the the unique flag.  This flag control whether duplicate rows are
     * counted by the getCount() methods.
     *
     * @param newUnique the unique flag.
     */
    public void setUnique(boolean newUnique) {
	unique = newUnique;
    }

    /**
     * Get the the unique flag.  This flag control whether duplicate rows are
     * counted by the getCount() methods.
     *
     * @returns true if duplicate rows are counted as one.
     */
    public boolean getUnique() {
	return unique;
    }

    /**
     * Set the number of rows to be skipped by the internal find methods
     * before adding DO's to the enumeration.  It should be set to 0 before
     * these methods are called.
     *
     * @param newReadSkip the starting point.
     */
    public void setReadSkip(int newReadSkip) {
	readSkip = newReadSkip;

    }
    /**
     * Get the number of rows to be skipped by the internal find methods
     * before adding DO's to the enumeration.  It should be set to 0 before
     * these methods are called.
     */
    public int getReadSkip() {
	return readSkip;
    }

    /**
     * Set an upper limit on the number of rows which are
     * returned by the internal find methods.  It should be set to 0 before
     * these methods are called.
     *
     * @param newLimit the number of requested rows.
     */
    public void setDatabaseLimit(int newLimit) {
	databaseLimit = newLimit;
    }

    public int getDatabaseLimit() {
	return databaseLimit;
    }

    public boolean getDatabaseLimitExceeded() {
	return databaseLimitExceeded;
    }

    public void hitDatabase() {
        userHitDb=true;
    }

    // Begin DO Match methods ===========================


    /**
     * Set the wildcard character in the DBMS. Wildcard
     * matching is used in most SQL statements that have
     * a "LIKE" clause.
     *
     * @param newUserStringWildcard pattern that represents the SQL
     * wildcard pattern matching in the target DBMS.
     */
    public void setUserStringWildcard(String newUserStringWildcard) {
        builder.setUserStringWildcard(newUserStringWildcard);

    }

    public void setUserStringSingleWildcard(String newUserStringSingleWildcard) {
	builder.setUserStringSingleWildcard(newUserStringSingleWildcard);
    }

    public void setUserStringSingleWildcardEscape(String newUserStringSingleWildcardEscape) {
	builder.setUserStringSingleWildcardEscape(newUserStringSingleWildcardEscape);
    }

    public void setUserStringWildcardEscape(String newUserStringWildcardEscape) {
	builder.setUserStringWildcardEscape(newUserStringWildcardEscape);
    }

    public void setUserStringAppendWildcard(boolean userStringAppendWildcard) {
	builder.setUserStringAppendWildcard(userStringAppendWildcard);
    }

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


    /* To evaluate dataObject for all DOshell in vector witch contains only string, implementation of Vector.eachElement...!
     * @param dataObjects - vector of DOShell witch handles will be read
     */
    private void getQueryByOIds(Vector dataObjects, Date mainQueryStartTime)
        throws DataObjectException {
        // Each shell is filled through its own unique by-handle query, so the cost grows with the
        // number of shells.
        if (dataObjects.size()==0) return;

        UserDO DO = null;
        DOShell shell = null;
        UserQuery tmpQuery = null;
        Date currentQueryTime = null;
        Date startQueryTime = new Date();
        Date stopQueryTime = null;
        long passedQueryTime = 0;
        long queryTime = 0;
        boolean queryTimeLimitError = false;

	// Go through all the shells and load the actual object for each handle.
	for (int i = 0; i < dataObjects.size(); i++) {
	    shell = (DOShell) dataObjects.elementAt(i);
	    tmpQuery = new UserQuery(transaction);

            try {
                tmpQuery.setQueryHandle(shell.handle);
                tmpQuery.requireUniqueInstance();

                // any failure here is reported as a DataObjectException
                DO = tmpQuery.getNextDO();
                currentQueryTime = new Date();
                passedQueryTime = currentQueryTime.getTime() - mainQueryStartTime.getTime();
                // The limit is measured from the start of the enclosing query, not from this loop.
                // queryTimeLimit 0 disables it, and values are milliseconds since they are
                // compared with Date differences.
                if (queryTimeLimit > 0 && (passedQueryTime > queryTimeLimit)) {
                    UserDO.printMsg(4, "Forced QueryByOIds Query interrupt, query time limit exceeded (errID=30).");
                    UserDO.printMsg(7, "Forced QueryByOIds Query interrupt, query time limit exceeded (errID=30)( QueryTimeLimit = "+ queryTimeLimit+" : PassedQueryTime = "+passedQueryTime+" ) SQL = "+tmpQuery.builder.getSQLwithParms());
                    queryTimeLimitError = true;
                    throw new SQLException("Froced query interrupt in QueryByOIds (errID=30).");

                }
                if (null == DO)
                    throw new DataObjectException("UserDO DO not found for id="+shell.handle);
            }
            catch(Exception e) {
                // A time-limit failure keeps its message. Every other failure, a missing DO
                // included, surfaces as "Duplicate ObjectId".
                if (queryTimeLimitError)
                    throw new DataObjectException(e.getMessage());
                else
                    throw new DataObjectException("Duplicate ObjectId");
            }

            shell.dataObject = DO;
	}
        stopQueryTime = new Date();
        queryTime = stopQueryTime.getTime() - startQueryTime.getTime();
        // The per-object average recorded here is what the lazyTime estimate of a cache hit
        // multiplies by the number of lazy shells.
        UserDO.statistics.updateQueryByOIdAverageTime((int) queryTime,dataObjects.size());
    }

    /**
     * Any failure, including a transaction that is null or not a CachedDBTransaction, means the
     * transaction cache is not consulted.
     */
    private boolean executeQueryInsideTxCache() {
        try {
            return !hitDb &&
                    _tr_(transaction).isHolding() &&
                    !builder.isMultiTableJoin();
        } catch (Throwable thr) {
            return false;
        }
    }

    /**
     * Execute the query. This is done by sending an queryItem to the
     * transaction cache. If the queryItem is informational (ie. does not
     * capture the essence of the query), a query is executed against the
     * database.
     */
    private void runQuery() 
        throws DataObjectException, NonUniqueQueryException {

        boolean insideTxCache = executeQueryInsideTxCache();

        // For a single-instance query with a non-OId condition, objects changed in the transaction
        // are consulted first. The first match is returned without touching the database.
        if (insideTxCache && uniqueInstance && hasNonOidCond) {
            List changedDOs = _tr_(transaction).checkChanged("SHKUserTable", queryItem, null);
            if (!changedDOs.isEmpty()) {
                DOs = new UserDO[] {(UserDO) changedDOs.get(0)};
                arrayIndex = 0;
                needToRun = false;
                return;
            }
        }

        _runQuery();

        // Changes made inside the transaction are merged into the database result only for a
        // whole, unpaged answer whose query id contains no " OR ". Otherwise DOs is left exactly
        // as read.
        if (insideTxCache &&
                databaseLimit == 0 &&
                readSkip == 0 &&
                (queryItem.getQueryId() == null ||
                0 > queryItem.getQueryId().indexOf(" OR "))) {
            List localDOs = _tr_(transaction).checkChanged("SHKUserTable", queryItem, DOs);
            DOs = new UserDO[localDOs.size()];
            localDOs.toArray(DOs);
        }
    }

    private void _runQuery() 
        throws DataObjectException, NonUniqueQueryException {

        UserDO.printMsg(7,"_runQuery() 4 SHKUserTable " +builder.getSQLwithParms());

	// needToRun is cleared before any work, so getNextDO and getDOArray do not start this method
	// again for the same query.
	needToRun = false;
	arrayIndex = -1;
	DBQuery dbQuery = null;
        Date startQueryTime = new Date();
        Date stopQueryTime = null;
        Date currentQueryTime = null;
        long queryTime = 0;
        long passedQueryTime = 0;
        boolean readDOs = false;
        boolean canUseQueryCache = true;
        CacheStatistics stat=null;
        boolean resultsFromQCache = false;
        QueryCacheItem queryCachedItem = null;
        // A UNION result cannot be mapped back to UserDO objects, so it is rejected before any
        // work.
        if (builder.isUnionTableJoin())
            throw new DataObjectException("Could not use 'UNION [ALL]' statement in query witch retrieve data object.");
        if (transaction != null && transaction instanceof CachedDBTransaction) {
            // Pending changes of an auto-write transaction are written first so that the database
            // query sees them.
            if (((CachedDBTransaction)transaction).getAutoWrite()) {
                try {
                    transaction.write();
                } catch(SQLException sqle) {
                    sqle.printStackTrace();
                    throw new DataObjectException("Couldn't write transaction: " + sqle);
                }
            }
            // DataObjectModifications aggregation is turned off for isolation
            // purposes when the transaction is declared, but if you're
            // executing a few queries in the transaction, even if each of
            // these queries is data isolated, they might not be isolated with
            // respect to each other. Hence the next call. This is relevant only
            // in conjunction with isolation levels above READ_COMMITED
            ((CachedDBTransaction)transaction).dontAggregateDOModifications();
        } 

        // After the transaction modifies the table, the shared full cache no longer reflects what
        // this transaction sees. Its candidates are dropped and tableModified keeps the full-cache
        // path off for this query.
        if (UserDO.cache.isFull() && UserDO.isFullCacheNeeded && !tableModified && transaction != null && _tr_(transaction).isTableModified("SHKUserTable")) {
            tableModified = true;
            cacheHits.clear();
        }

        try {
            QueryResult results = null;
            DOShell shell = null;

            // First try to get the objects from the caches (transaction
            // cache, data cache, full cache or query cache). If that is
            // not possible the query is run against the database.
            if ( isQueryByOId && !hasNonOidCond ) {
                builder.setCurrentFetchSize(1);
                results = new QueryResult();
                if ( currentHandle != null ) {
                    // we can use query cache
                    UserDataStruct DS = null;
                    if ( transaction != null && _tr_(transaction).getTransactionCache() != null && !loadData) {
                        UserDO DO = (UserDO)_tr_(transaction).getTransactionCache().getDOByHandle(currentHandle);
                        if ( DO != null ) {
                            shell = new DOShell(DO);
                            results.DOs.add(shell);
                            resultsFromQCache = true;
                        }
                    }
                    if (!resultsFromQCache) {
                        DS = (UserDataStruct)UserDO.cache.getDataStructByHandle(currentHandle);
                        if ( DS != null && ( !DS.isEmpty() || !loadData )) {
                            UserDO DO = UserDO.ceInternal(DS.get_OId(), transaction);
                            shell = new DOShell(DO);
                            results.DOs.add(shell);
                            resultsFromQCache = true;
                        } 
                    }

                }
            } else if ( UserDO.cache.isFull() && UserDO.isFullCacheNeeded && !hitDb && maxDBrows == 0 && databaseLimit == 0 && readSkip == 0 && !builder.isMultiTableJoin() && !tableModified ) {
                resultsFromQCache = true;
            } else {
                // cache type is 2
                if ( UserDO.cache.getLevelOfCaching() == 2 ) {
                    if ( builder.isMultiTableJoin() ) {
                        stat=UserDO.statistics.getCacheStatistics(3);
                        if (stat!=null) stat.incrementCacheAccessNum(1);
                    } else if ( hitDb ) {
                        stat=UserDO.statistics.getCacheStatistics(2);
                        if (stat!=null) stat.incrementCacheAccessNum(1);
                    } else {
                        stat=UserDO.statistics.getCacheStatistics(1);
                        if (stat!=null) stat.incrementCacheAccessNum(1);
                    }
                } 
                if (transaction != null) canUseQueryCache = !transaction.preventCacheQueries();
                if (UserDO.cache.getLevelOfCaching() == 2 && canUseQueryCache ) {
                    String queryID = builder.getSQLwithParms();
                    int resNum = 0;
                    if (builder.isMultiTableJoin()) {
                        queryCachedItem = ((QueryCache)UserDO.cache).getMultiJoinQueryCacheItem(logicalDatabase,queryID);
                    } else if (hitDb) {
                         queryCachedItem = ((QueryCache)UserDO.cache).getComplexQueryCacheItem(logicalDatabase,queryID);
                    } else {
                        queryCachedItem = ((QueryCache)UserDO.cache).getSimpleQueryCacheItem(logicalDatabase,queryID);
                    }
                    queryItem.setQueryId(queryID);
                    if (queryCachedItem==null) {
                        if (builder.isMultiTableJoin()) {
                            ((QueryCache)UserDO.cache).addMultiJoinQuery(queryItem);
                        } else if (hitDb) {
                            ((QueryCache)UserDO.cache).addComplexQuery(queryItem);
                        } else  {
                            ((QueryCache)UserDO.cache).addSimpleQuery(queryItem);
                        }
                    } else if (!isOrderRelevant() || (!queryCachedItem.isModifiedQuery())) {
                        // query is cached get cache statistic heat for query cache
                        if (builder.isMultiTableJoin()) {
                            stat=UserDO.statistics.getCacheStatistics(3);
                            if (stat!=null) stat.incrementCacheHitsNum(1);
                        } else if ( hitDb) {
                            stat=UserDO.statistics.getCacheStatistics(2);
                            if (stat!=null) stat.incrementCacheHitsNum(1);
                        } else{
                            stat=UserDO.statistics.getCacheStatistics(1);
                            if (stat!=null) stat.incrementCacheHitsNum(1);
                        }

                        // 0 means no limit. Example: readSkip 10 and databaseLimit 5 ask the cache
                        // for 15 handles.
                        int limitOfRes = 0;
                        if (databaseLimit == 0) {
                            limitOfRes = 0;
                        } else {
                            limitOfRes = readSkip + databaseLimit;
                        }

                        if (!unique) {
                            if (builder.isMultiTableJoin()) {
                                results = ((QueryCache)UserDO.cache).getMultiJoinQueryResults(logicalDatabase,queryID,limitOfRes,maxDBrows);
                            } else if (hitDb) {
                                results = ((QueryCache)UserDO.cache).getComplexQueryResults(logicalDatabase,queryID,limitOfRes,maxDBrows);
                            } else {
                                results = ((QueryCache)UserDO.cache).getSimpleQueryResults(logicalDatabase,queryID,limitOfRes,maxDBrows);
                            }
                        } else {
                            // unique - calculate readSkip at the cache
                            if (builder.isMultiTableJoin()) {
                                results = ((QueryCache)UserDO.cache).getMultiJoinQueryResults(logicalDatabase,queryID,limitOfRes,maxDBrows,true);
                            } else if (hitDb) {
                                results = ((QueryCache)UserDO.cache).getComplexQueryResults(logicalDatabase,queryID,limitOfRes,maxDBrows,true);
                            } else {
                                results = ((QueryCache)UserDO.cache).getSimpleQueryResults(logicalDatabase,queryID,limitOfRes,maxDBrows,true);
                            }
                        }
                        if (results != null) {
                            resNum = results.DOs.size();
                            // Example: 15 cached handles with readSkip 10 leave 5. If the list is
                            // no longer than readSkip, nothing is left.
                            if (readSkip > 0) {
                                if (results.DOs.size() > readSkip) {
                                    for (int i = 0;i < readSkip;i++)
                                        results.DOs.remove(0);
                                } else {
                                    // the list is shorter than the start position
                                    results.DOs.clear();
                                }
                            }

                            // This converts the handle strings into DOShells. Handles found in no
                            // cache end up in results.lazy and are loaded by getQueryByOIds below.
                            results = getCachedResults(results);

                            // A full window from the cache means more rows may exist. If the
                            // cached item holds more rows than the window, the limit was exceeded.
                            // If it holds exactly as many and is not marked complete, the answer
                            // is unknown and is treated as exceeded.
                            if (databaseLimit != 0 && resNum == readSkip + databaseLimit) {
                                // simple query cache is used 
                                int cachedResultsNum = queryCachedItem.getResultNum();
                                if (resNum < cachedResultsNum) {
                                    // DB returns too manny rows
                                    databaseLimitExceeded = true;
                                } else if (resNum == cachedResultsNum) {
                                    // we don't know if a cache has a complete result set
                                    if (!queryCachedItem.isCompleteResult()) {
                                        databaseLimitExceeded = true;
                                    }
                                }
                            }

                            // The cache is used only when its handles are known to cover the
                            // request: the window is full, the maxRows cap was reached, or the
                            // cached item is complete. Even then, loading the lazy shells one by
                            // one must be estimated no slower than the original query. Example: a
                            // 3 ms average by-OId time and 20 lazy shells give 60 ms, so the cache
                            // is used if the recorded query time is 80 ms and the database if it
                            // is 50 ms.
                            if ((databaseLimit != 0 && resNum == readSkip + databaseLimit)||
                            (maxDBrows != 0 && (resNum+results.skippedUnique) == maxDBrows)||
                            (queryCachedItem.isCompleteResult())
                            ) {
                                int lazyTime=UserDO.statistics.getQueryByOIdAverageTime() * results.lazy.size();

                                if (lazyTime <= queryCachedItem.getTime()) {
                                    resultsFromQCache = true;
                                    getQueryByOIds(results.lazy, startQueryTime);
                                } else  {
                                    // The cached answer is dropped for a database read, so any
                                    // limit flag set from it must not survive.
                                    databaseLimitExceeded = false;
                                }
                            } else  {
                                databaseLimitExceeded = false;
                            }
                        }
                    }
                }
            }

            // get the same transiated to data object
            if ((!userHitDb && resultsFromQCache)) {
                if (UserDO.cache.isFull() && UserDO.isFullCacheNeeded && !hitDb &&
                maxDBrows == 0 && databaseLimit == 0 && readSkip == 0 && !builder.isMultiTableJoin() &&
                !(currentHandle != null && isQueryByOId && ! hasNonOidCond)) {
                    results = new QueryResult();
                    // readSkip is always 0 here because of the test above, so this only requires
                    // at least one candidate in cacheHits.
                    if (readSkip < cacheHits.size()) {
                        results.DOs = new Vector();
                        UserDO DO = null;
                        UserDataStruct DS = null;
                        String cachePrefix =
                    getLogicalDatabase() + "." +
                    "SHKUserTable" + "." ;

                        Vector uniqueResults = new Vector();
                        for (int i = 0;i < cacheHits.size(); i++) {
                            boolean findInTransactionCache = false;
                            DS = (UserDataStruct)cacheHits.get(i);
                            if (transaction != null && _tr_(transaction).getTransactionCache() != null && !loadData) {
                                DO = (UserDO)_tr_(transaction).getTransactionCache().
                                getDOByHandle(cachePrefix + DS.get_Handle());
                                if (DO != null)
                                    findInTransactionCache = true;
                            }
                            if (!findInTransactionCache) {
                                DO = UserDO.ceInternal(DS.get_OId(), transaction);
                            }
                            // In unique mode, duplicate handles are dropped. uniqueResults is a
                            // Vector, so each lookup is linear in the number kept.
                            if (unique) {
                                // apply unique
                                if (!uniqueResults.contains(cachePrefix + DS.get_Handle())) {
                                    uniqueResults.add((cachePrefix + DS.get_Handle()));
                                    results.DOs.add(DO);
                                }
                            }
                            else {
                                results.DOs.add(DO);
                            }
                        }
                        readDOs = true;
                    }
                }
            } else {
                UserDO.printMsg(7,"...going to db... resultsFromQCache:" + resultsFromQCache);

                dbQuery = UserDO.createQuery(transaction);

                // if we want only the first match in the db,
                // then (and only then) safely set the whole query's fetch size to 1
                if (uniqueInstance) {
                    builder.setCurrentFetchSize(1);
                }

                results = new QueryResult();
                int resultCount = 0;
                boolean bHasMoreResults = false;
                // This test must stay identical to the ones in both read loops below. The lazy
                // select returns only the oid and version columns, and building a
                // full DO from that result set would fail.
                if (!(UserDO.getConfigurationAdministration().getTableConfiguration().isLazyLoading() || isCaching()) || builder.getPreventPrimaryKeySelect() || loadData) {
                    builder.setSelectClause(UserDO.columnsNameString);
                } else {
                    // lazy loading: select only oid and version
                    builder.resetSelectedFields();
                    builder.setSelectClause("SHKUserTable" + "." + UserDO.get_OIdColumnName() + ", " + "SHKUserTable" + "." + UserDO.get_versionColumnName());
                }
                dbQuery.query(this);

                if (!unique) {
                    // Loop through reading all records and creating the array.
                    // Get all results up to databaseLimit and apply readSkip.
                    // unique is not set
                    int iteration = 0;
                    try {
                        // next() is evaluated before the limit test, so after databaseLimit rows
                        // are kept one extra row is consumed. bHasMoreResults then stays true,
                        // which the databaseLimit check after the loops reads as "rows were left
                        // over". Example: limit 5 with 7 matching rows gives five kept, the sixth
                        // read, and bHasMoreResults true.
                        while ( ( bHasMoreResults = resultSet.next() ) &&
                        (databaseLimit == 0 || results.DOs.size() < databaseLimit)) {
                            currentQueryTime = new Date();
                            passedQueryTime = currentQueryTime.getTime() - startQueryTime.getTime();
                            if (queryTimeLimit > 0 && (passedQueryTime > queryTimeLimit)) {
                                UserDO.printMsg(4, "Forced query interrupt, query time limit exceeded (errID=10).");
                                UserDO.printMsg(7, "Forced query interrupt, query time limit exceeded (errID=10)( QueryTimeLimit = "+ queryTimeLimit+" : PassedQueryTime = "+passedQueryTime+" ) SQL = "+builder.getSQLwithParms());
                                throw new SQLException("Forced query interrupt (errID=10).");
                            }
                            UserDO DO = null;
                            if (!(UserDO.getConfigurationAdministration().getTableConfiguration().isLazyLoading() || isCaching()) || builder.getPreventPrimaryKeySelect() || loadData) {
                                    DO = UserDO.ceInternal(resultSet, transaction);    
                            } else {
                                DO = UserDO.ceInternal(new ObjectId(resultSet.getBigDecimal(CoreDO.get_OIdColumnName())), transaction);
                                DO.set_Version(resultSet.getInt(UserDO.get_versionColumnName()));
                            }
                            if (transaction == null) {
                                if (DO != null) {
                                    if (DO.isTransactionCheck()) {
                                        UserDO.printMsg(4, "DO without transaction context is created : Database: " + DO.get_OriginDatabase() +" UserDO class, oid: " + DO.get_Handle() + ", version: " + DO.get_Version() + " \n");
                                        (new Throwable()).printStackTrace(DODS.getLogChannel().getLogWriter(4));
                                    }
                                }
                            }
                            // Every row read is added to the query cache item, including rows
                            // skipped below. The cached result therefore starts at the first row,
                            // and a later cache hit applies readSkip itself.
                            if (queryItem != null)
                                queryItem.add((UserDataStruct)DO.originalData_get());

                            // apply readSkip
                            if (resultCount >= readSkip) {
                                shell = new DOShell(DO);
                                results.DOs.add(shell);
                            }
                            resultCount++;
                            iteration++;
                        }
                    }
                    catch (SQLException e) {
                        DODS.getLogChannel().write(3, "(SQLError):(ReadingResultSet):"+ "(errID=50):("+e.getMessage()+")");
                        DODS.getLogChannel().write(7,"(SQLError):(ReadingResultSet):"+ "(errID=50):"+"(element-at:"+ iteration+")"+" sql = "+builder.getSQLwithParms());
                        throw e;
                    }
                } else {
                    // Loop through reading all records and creating the array.
                    // Get all results up to databaseLimit and apply readSkip.
                    // unique is set
                    int iteration = 0;
                    // In unique mode, a handle already seen neither counts toward readSkip nor is
                    // returned, but it is still added to the query cache item.
                    HashSet hsResult = new HashSet(readSkip + databaseLimit);
                    try {
                        while ( ( bHasMoreResults = resultSet.next() ) &&
                        (databaseLimit == 0 || results.DOs.size() < databaseLimit)) {
                            currentQueryTime = new Date();
                            passedQueryTime = currentQueryTime.getTime() - startQueryTime.getTime();
                            if (queryTimeLimit > 0 && (passedQueryTime > queryTimeLimit)) {
                                UserDO.printMsg(4, "Forced query interrupt, query time limit exceeded (errID=20).");
                                UserDO.printMsg(7, "Forced query interrupt, query time limit exceeded (errID=20)( QueryTimeLimit = "+ queryTimeLimit+" : PassedQueryTime = "+passedQueryTime+" ) SQL = "+builder.getSQLwithParms());
                                throw new SQLException("Forced query interrupt (errID=20).");
                            }
                            UserDO DO = null;
                            if (!(UserDO.getConfigurationAdministration().getTableConfiguration().isLazyLoading() || isCaching()) || builder.getPreventPrimaryKeySelect() || loadData) {
                                    DO = UserDO.ceInternal(resultSet, transaction);
                            } else {
                                DO = UserDO.ceInternal(new ObjectId(resultSet.getBigDecimal(CoreDO.get_OIdColumnName())), transaction);
                                DO.set_Version(resultSet.getInt(UserDO.get_versionColumnName()));
                            }

                            if (transaction == null) {
                                if (DO != null) {
                                    if (DO.isTransactionCheck()) {
                                        UserDO.printMsg(4, "DO without transaction context is created : Database: " + DO.get_OriginDatabase()+ " UserDO class, oid: " + DO.get_Handle() + ", version: " + DO.get_Version() + " \n");
                                        (new Throwable()).printStackTrace(DODS.getLogChannel().getLogWriter(4));
                                    }
                                }
                            }

                            if (queryItem != null)
                                queryItem.add((UserDataStruct)DO.originalData_get());

                            // skip duplicate handles
                            if (!hsResult.contains(DO.get_Handle())) {
                                hsResult.add(DO.get_Handle());
                                // apply readSkip
                                if (resultCount >= readSkip) {
                                    shell = new DOShell(DO);
                                    results.DOs.add(shell);
                                }
                                resultCount++;
                            }
                            iteration++;
                        }
                    }
                    catch (SQLException e) {
                        DODS.getLogChannel().write(3, "(SQLError):(ReadingResultSet):"+ "(errID=40)(" + e.getMessage() + ")");
                        DODS.getLogChannel().write(7,"(SQLError):(ReadingResultSet):"+ "(errID=40):(element-at:" + iteration + ") sql = "+builder.getSQLwithParms());
                        throw e;
                    }
                }

                // we reach databaseLimit
                if ((results.DOs.size() == databaseLimit) && bHasMoreResults) {
                    resultSet.close();
                    databaseLimitExceeded = true;
                }

              // we don't reach databaseLimit
              if (maxDBrows > 0) {
                if (!bHasMoreResults && ((databaseLimit > 0) && (databaseLimit < maxDBrows))) {
                  queryItem.setCompleteResult(true);
                }
              } else {
                if (!bHasMoreResults) {
                  queryItem.setCompleteResult(true);
                }
              }

                // Creates final stopping time after the query
                stopQueryTime = new Date();
                queryTime = stopQueryTime.getTime() - startQueryTime.getTime();
                if (queryItem != null)  {
                    queryItem.setTime((int) queryTime);
                    if (queryCachedItem != null) {
                        // The database result replaces the cached item when it is complete, when
                        // the cached item was modified and order matters, or when the database
                        // returned more rows. Otherwise the cached item is marked complete if it
                        // holds fewer rows than both the window and the cap.
                        if ( queryItem.isCompleteResult() || ( queryCachedItem.isModifiedQuery() && isOrderRelevant())||
                            (queryCachedItem.getResultNum() < queryItem.getResultNum()) ) {
                            if (builder.isMultiTableJoin()) {
                                ((QueryCache)UserDO.cache).addMultiJoinQuery(queryItem); // replace with value from DB
                            } else if (hitDb) {
                                ((QueryCache)UserDO.cache).addComplexQuery(queryItem);
                            } else {
                                ((QueryCache)UserDO.cache).addSimpleQuery(queryItem);
                            }
                        } else if ((queryCachedItem.getResultNum() < (readSkip + databaseLimit)) &&
                                (queryCachedItem.getResultNum() < maxDBrows)) {
                            queryCachedItem.setCompleteResult(true);
                        }

                        if ((queryItem.getResultNum() < (readSkip + databaseLimit)) &&
                            (queryItem.getResultNum() < maxDBrows)) {
                            queryItem.setCompleteResult(true);
                        }
                    }
                }

                // This only logs queries slower than the configured table maximum. Nothing is
                // aborted here.
                if (maxExecuteTime > 0 && queryTime > maxExecuteTime) {
                    UserDO.printMsg(4, "sql = "+builder.getSQLwithParms()+ " execute time = "+queryTime+"max table execute time = "+maxExecuteTime);
                }
            }

            // Finally, build the array and set up for returning
            // objects to the client
            if (results != null) {
                // see if more results than expected.
                if((results.DOs.size() > 1) && uniqueInstance) {
                    UserDO.printMsg(4, "==================");
                    UserDO.printMsg(4, "will throw non-unique exception");
                    UserDO.printMsg(4, "results.DO.size()=" + results.DOs.size());
                    UserDO.printMsg(4, "results.DO=" + results.DOs);
                    UserDO.printMsg(4, "datastruct cache size "+UserDO.cache.getCacheAdministration(0).getCacheSize());
                    UserDO.printMsg(4, "simple qry cache size "+UserDO.cache.getCacheAdministration(1).getCacheSize());
                    UserDO.printMsg(4, "complex qy cache size "+UserDO.cache.getCacheAdministration(2).getCacheSize());
                    UserDO.printMsg(4, "multij qry cache size "+UserDO.cache.getCacheAdministration(3).getCacheSize());
                    UserDO.printMsg(4, "cache content " + UserDO.cache.getCacheContent());
                    UserDO.printMsg(4, "==================");
                    throw new NonUniqueQueryException("Too many\trows returned from database");
                }

                DOs = new UserDO[results.DOs.size()];
                // readDOs is set only by the full-cache branch, whose vector holds UserDO objects
                // directly. Every other branch fills results.DOs with DOShell wrappers, so this
                // flag must match how the vector was filled.
                if (readDOs) {
                    for (int i = 0; i < results.DOs.size(); i++) {
                        DOs[i] = (UserDO) results.DOs.elementAt(i);
                    }
                } else {
                    for (int i = 0; i < results.DOs.size(); i++) {
                        DOs[i] = (UserDO) ((DOShell) results.DOs.elementAt(i)).dataObject;
                    }
                }
                arrayIndex = 0;
            } else {
                DOs = new UserDO[0];
            }
            if ( isQueryByOId && ! hasNonOidCond ) {
                UserDO.statistics.incrementQueryByOIdNum();
                UserDO.statistics.updateQueryByOIdAverageTime((int) queryTime, 1);
            } else {
                UserDO.statistics.incrementQueryNum();
                UserDO.statistics.updateQueryAverageTime((int) queryTime);
            }
        }
        catch (SQLException se) {
            // Without an SQL state the exception is not classified. Otherwise the state and vendor
            // error code choose the message of the wrapping DataObjectException.
            if (null == se.getSQLState()) {
                // no SQL state.  This isn't a persistence error
                throw new DataObjectException("Unknown SQLException", se);
            }

            // This was a read operation, since any update is
            // resposible for checking versions.
            // These errors are for reads
            if (se.getSQLState().startsWith("02") && se.getErrorCode() == 100) {
                throw new DataObjectException("Update or delete\tDO is out of synch", se);
            } else if (se.getSQLState().equals("S1000") && se.getErrorCode() == -268) {
                throw new DataObjectException("Integrity constraint\tviolation", se);
            } else {
                throw new DataObjectException("Data Object\tError", se);
            }
        } catch (ObjectIdException oe) {
            throw  new DataObjectException("Object ID Error",oe);
        } catch (DatabaseManagerException de) {
            throw  new DataObjectException("Database connection\tError",de);
        } finally {
            // The query is released on every path, including exceptions, once it has been created.
            if (null != dbQuery)
                dbQuery.release();
        }
    }

/**
 * Add upper limit to number of rows as returned by the database.
 *
 * @param maxRows 0 is default and all rows are returned
 */
    public void setMaxRows(int maxRows) throws DataObjectException, NonUniqueQueryException {
        maxDBrows = maxRows;
        builder.setMaxRows(maxRows);
    }

    public int getMaxRows() {
        return maxDBrows;
    }

    /**
     * with this flag could be defined if order of resulset is relevant
     */
    public boolean isOrderRelevant() {
        return orderRelevant;
    }


    /**
     * set a order relevant flag
     */
    public void setOrderRelevant(boolean newOrderRelevant) {
        orderRelevant = newOrderRelevant;
    }

    /**
     * set a query time limit for executing query
     */
    protected void setQueryTimeLimit(int qTimeLimit) {
        queryTimeLimit=qTimeLimit;
    }
    /**
     * set a table max execute time for executing query
     */
    protected void setMaxExecuteTime(int maxExeTime) {
        maxExecuteTime=maxExeTime;
    }

    /**
     * The input DOs vector holds handle strings, and the output DOs vector holds DOShells with
     * null entries dropped. A shell found in no cache is also placed in lazy with a null
     * dataObject. A null input vector returns null.
     */
    public QueryResult getCachedResults(QueryResult result) throws DataObjectException {
        Vector cachedHandles = result.DOs;

        if (cachedHandles == null) return null;

        result.DOs = new Vector();
        result.lazy = new Vector();
        DOShell shell = null;
        UserDO cacheDO = null;
        UserDataStruct cacheDS = null;
        String handle = "";
        // cache handles are prefixed with the database name
        String cachePrefix =
    getLogicalDatabase() + "." +
    "SHKUserTable" + "." ;

        for(int i=0; i < cachedHandles.size(); i++) {
            if(cachedHandles.get(i) != null) {
                cacheDO = null;
                cacheDS = null;
                handle = (String)cachedHandles.get(i);
                shell = new DOShell(handle);
                // Cache lookup failures are swallowed, so the shell simply becomes lazy.
                if ( transaction != null && _tr_(transaction).getTransactionCache() != null && !loadData) {
                    try {
                        cacheDO = (UserDO)_tr_(transaction).getTransactionCache().
                        getDOByHandle(cachePrefix + handle);
                    } catch (Exception ex) {}
                }
                if (cacheDO == null) {
                    cacheDS = (UserDataStruct) UserDO.cache.getDataStructByHandle(cachePrefix + handle);
                    if (cacheDS != null) {
                        try {
                            cacheDO = UserDO.ceInternal(cacheDS.get_OId(), transaction);
                        } catch (Exception ex) {}
                    }
                }

                if (cacheDO == null){
                    result.lazy.add(shell);
                } else
                    shell.dataObject = cacheDO;

                result.DOs.add(shell);
            }
        }
        return result;
    }


// **********  WebRowSet *************
    public void writeXML(Writer ow) throws DataObjectException,NonUniqueQueryException  {
    	// The query runs before any output. The document is built in a StringWriter, so the target
    	// writer receives it only once it is complete.
    	UserDO[] arr = getDOArray();
        try {
            Writer w = new StringWriter();

    	    // Write the XML header
    	    UserDataStruct.writeXMLhead(w);
            writeXMLProperties(w);
            // Write the meta data
            UserDataStruct.writeXMLMetadata(w);

            // Write the data
            w.write("  <wrs:data>\n");
    	    for (int i = 0; i < arr.length; i++) {
    		arr[i].get_DataStruct().writeXMLData(w);
    	    }
            w.write("  </wrs:data>\n</wrs:webRowSet>\n");
            ow.write(w.toString());
        }
        catch (DataObjectException e) {
            // A DataObjectException is rethrown as is rather than wrapped again.
            throw  e;
        }
        catch (Exception e) {
            throw  new DataObjectException("Writing of WebRowSet", e);
        }
    }

    private void writeXMLProperties(Writer w)  throws DataObjectException {
    	try {
    	    w.write("  <wrs:properties>\n");

    	    w.write("    <wrs:command>" + builder.getSQLwithParms() + "</wrs:command>\n");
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
    	    w.write("    <wrs:table-name>" + "SHKUserTable" + "</wrs:table-name>\n");
    	    w.write("    <wrs:url></wrs:url>\n");

    	    // Write the sync provider section
    	    w.write("    <wrs:sync-provider>\n");
    	    w.write("      <wrs:sync-provider-name>" +
              getClass().getName() +
    		      "</wrs:sync-provider-name>\n");
    	    w.write("      <wrs:sync-provider-vendor>Together Relational Objects</wrs:sync-provider-vendor>\n");
            w.write("      <wrs:sync-provider-version>" +
    		"7.0-5" +
    		    "</wrs:sync-provider-version>\n");
    	    w.write("      <wrs:sync-provider-grade>LOW</wrs:sync-provider-grade>\n");
            w.write("      <wrs:data-source-lock></wrs:data-source-lock>\n");
    	    w.write("    </wrs:sync-provider>\n");
    	    w.write("  </wrs:properties>\n");
    	}
        catch (Exception e) {
    	    throw  new DataObjectException("Writing of WebRowSet", e);
    	}
    }
// *****************************************************

    public UserDO[] getDOArray() throws DataObjectException,NonUniqueQueryException  {
        if (needToRun)
            runQuery();
	return DOs;
    }

    /**
     * Gets next <code>UserTable</code> DO from returned collection of DOs.
     * When user uses this method to get returned DO, he should pay attention
     * to the fact that each method that is called before this one, reinitializes
     * collection of returned DO's, so the user should use this method as the last
     * method that he calls on Query, and he should immediately use returned object.
     *
     * @returns the UserTable data object
     */
    public UserDO getNextDO()  throws DataObjectException,NonUniqueQueryException  {
        if (needToRun)
            runQuery();

        // DOs is null only before the first run or after reset().
        if (null == DOs) {
            return null;
        }

        if (arrayIndex < DOs.length) {
            return DOs[arrayIndex++];
        } else {
            return null;
        }
    }

    /**
     * Specify that we want a particular ID
     */
    public void setQueryOId(ObjectId oid) {
        // Handles have the form "<logical database>.SHKUserTable.<oid>", and the full-cache filter
        // and query-cache condition both compare against this form.
        String handle =  getLogicalDatabase() + "." + "SHKUserTable" + "." + oid.toString();
        if (UserDO.cache.isFull() && UserDO.isFullCacheNeeded) {
            // filter not matching DS
            UserDataStruct DS = null;
            // removeElementAt(i--) keeps the index on the element that slid into the removed slot.
            for (int i = 0; i < cacheHits.size(); i++) {
                DS = (UserDataStruct)cacheHits.elementAt(i);
                String cacheHandle = null;
                try { cacheHandle = DS.get_CacheHandle(); } catch (Exception ex) {}
                if (cacheHandle != null && !cacheHandle.equals(handle)) {
                    // DS CacheHandle doesen't match OID
                    cacheHits.removeElementAt(i--);
                }
            }
        }

        // if we already did a setQueryOId - assume we may have multiple results
        if (isQueryByOId) {
            hasNonOidCond = true;
        } else {
            currentHandle = handle;
        }
        isQueryByOId = true;

        try {
            // The column index given to Condition must match the case numbers in
            // _helperReconstrQuery: 0 userid, 4 email, 5 handle here.
            Condition cond = new Condition(5, handle, "=");
            queryItem.addCond(cond);
        } catch (Exception ex) {
            UserDO.printMsg(7, " UserQuery class\n : condition are not added");
        }
        builder.addWhere(UserDO.PrimaryKey, oid.toBigDecimal(), "=");
    }

    /**
     * Specify that we want a particular ID
     */
    public void setQueryHandle(String handle) throws ObjectIdException {
        ObjectId oid = new ObjectId(handle);
        setQueryOId(oid);
    }

    /**
     * Stop getting a Iterator of DO's that match the query
     * and instead get just one DO.
     */
    public void requireUniqueInstance() {
	uniqueInstance = true;
    }

    public void setLoadData(boolean newValue) {
        loadData = newValue;
    }

    public boolean getLoadData() {
        if (loadData)
            return true;
        else
            return (UserDO.getConfigurationAdministration().getTableConfiguration().isLazyLoading() || isCaching());
    }

    /**
     * Release this query instance so it can be put back into a pool.
     */
    public void reset() {
        // dont use full cache if not all results are loaded into the cache
        if (UserDO.cache.isFull() &&
            UserDO.isFullCacheNeeded &&
            UserDO.cache.getTableConfiguration().getFullCacheCountLimit() > 0 &&
            UserDO.cache.getCacheAdministration(0).getCacheSize() >
            UserDO.cache.getTableConfiguration().getFullCacheCountLimit()) {
                UserDO.isFullCacheNeeded = false;
        }
        tableModified = false;

        // full cache in use - start with all cached rows as candidates
        if (UserDO.cache.isFull() && UserDO.isFullCacheNeeded) {
            cacheHits = new Vector();
            if (UserDO.isAsynchCacheLoadNeeded()) {
                hitDatabase();
            } else {
                if (transaction != null && _tr_(transaction).isTableModified("SHKUserTable")) {
                    tableModified = true;
                } else {
                    Map cacheContent = UserDO.cache.getCacheContent();
                    if (null != cacheContent) {
                        // The copy is taken while holding the map's lock so that other threads
                        // cannot change the map while it is copied.
                        synchronized (cacheContent) {
                            cacheHits.addAll(cacheContent.values());
                        }
                    }
                }
            }
        }

        DOs = null;
        uniqueInstance = false;
        needToRun = true;
        isQueryByOId = false;
        hasNonOidCond = false;

        loadData = false;

        // The builder is reset but keeps the vendor set by the constructor or setLogicalDatabase.
        builder.reset();

        // A query cache item exists only at caching level 2, so queryItem is null at other levels.
        if (UserDO.cache.getLevelOfCaching() == 2)
            queryItem = ((QueryCache)UserDO.cache).newQueryCacheItemInstance(logicalDatabase);

        if (!UserDO.isSimpleCacheUsed()) hitDb=true;
    }

    private boolean exactFlag(boolean exact) {
        if (exact) {
            return true;
        }
        return false;
    }



//===============


    /**
     * Run the query and return the result.
     *
     * <p>This version must be used when the clauses in the query can accept
     * a <strong>null</strong> field in the database.
     */
    public ResultSet executeQuery(DBConnection conn) throws SQLException {
        // Fetch size, timeout and execute-time limit are pushed into the builder right before each
        // execution. resultSet is read by _runQuery and selectCount just after
        // dbQuery.query(this).
        builder.setCurrentFetchSize(iCurrentFetchSize);
        builder.setCurrentQueryTimeout(iCurrentQueryTimeout);
        builder.setMaxExecuteTime(maxExecuteTime);
	resultSet = builder.executeQuery(conn);
	return resultSet;
    }

    /**
     * Get the next <code>Object</code> which refers to a database record.
     * The actual object may be <code>null</code>.
     *
     * @param rs the <code>ResultSet</code> to use.
     * @returns the next object in the data store.
     * @exception SQLException if an error occurs interacting with the data store.
     * @exception ObjectIdException if an error occurs obtaining the unique ID
     *   of the next object.
     */
    public Object next(ResultSet rs) throws SQLException, ObjectIdException {
        // This method should not be used.  Use getNextDO instead.
        throw new ObjectIdException("next()\tshould not be used.\t Use getNextDO() instead.");
   }

	public String convertUserSearchValue(String userSearchValue) {
	    return builder.convertUserSearchValue(userSearchValue);
	}

    /**
     * Return true if the String contains at least one SQL
     * matching character.  Used by DO developers to validate input.
     *
     * @param dbSearchValue a database database matching pattern with <b>%</b>
     * matching zero or more characters and <b>_</b> matching any single character.
     * @returns true if the parameter contains any wildcard characters.
     */
    public boolean containsWildcards(String dbSearchValue) {
        return builder.containsWildcards(dbSearchValue);
    }

    public int getCount()
     throws NonUniqueQueryException, DataObjectException, SQLException, DatabaseManagerException {
            int rowCount = 0;
            // COUNT(*) is used only before the query has run and when no databaseLimit applies.
            // Otherwise the query runs and the loaded DOs are counted, so the count reflects
            // readSkip and the limit.
            if(needToRun && databaseLimit==0) {
                rowCount = selectCount();
            } else {
                if(needToRun) runQuery();
                rowCount = DOs.length;
            }
            return rowCount;
    }


    public void set_CursorType(int resultSetType, int resultSetConcurrency) {
	builder.setCursorType(resultSetType, resultSetConcurrency);
    }

    public void set_FetchSize(int iCurrentFetchSizeIn) {
        iCurrentFetchSize = iCurrentFetchSizeIn;
    }
    
    public int get_FetchSize() {
      // A negative fetch size means the QueryBuilder default is used.
      return iCurrentFetchSize<0? QueryBuilder.getDefaultFetchSize() : iCurrentFetchSize;
    }        
            
    public int get_QueryTimeout() {
        return iCurrentQueryTimeout;
    }

    public void set_QueryTimeout(int iQueryTimeoutIn) {
        // A negative timeout is replaced by the QueryBuilder default when stored.
        iCurrentQueryTimeout = iQueryTimeoutIn < 0
                ? QueryBuilder.getDefaultQueryTimeout()
                : iQueryTimeoutIn;
    }

    /**
     * Do the setCount action retrieving the COUNT(*) for the current query
     */
    public int selectCount()
      throws SQLException, DatabaseManagerException {
        int rowCount = 0;
        // remember the current select clause
        String tempClause = builder.getSelectClause();
        builder.setSelectClause(" count(*) as \"counter\" ");
        DBQuery dbQuery = null;
        try {
            dbQuery = UserDO.createQuery(transaction);
            dbQuery.query(this);
            // COUNT(*) always yields exactly one row, so next() is not checked.
            resultSet.next();
            rowCount = resultSet.getInt("counter");
        } finally {
            // Also after a failed count, the query is released and the select clause restored.
            if (null != dbQuery) dbQuery.release();

            builder.close();
            resultSet = null;
            builder.setSelectClause(tempClause);
        }
        return rowCount;
    }



    private boolean isCaching(){
        double cachePercentage = UserDO.cache.getCachePercentage();
        double usedPercentage = 0;
        // -1 always disables caching and 0 always enables it. Otherwise the used share is compared
        // in percent. Example: 0.5 sets a threshold of 50, so 60 percent used returns true.
        if (cachePercentage == -1) return false;


        if (cachePercentage == 0) {
        return true;
        }
        try {
        usedPercentage =
            UserDO.getConfigurationAdministration().getStatistics().
            getCacheStatistics(0).
            getUsedPercents();
        } catch (Exception ex) {
        return false;
        }

        if (usedPercentage > (UserDO.cache.getCachePercentage() * 100)) {

        return true;
        } else {

        return false;
        }
    }

    private static CachedDBTransaction _tr_(DBTransaction dbt) {
        return (CachedDBTransaction)dbt;
    }

    private String fixCaseSensitiveCondition(String cmp_op) {
	// Only for a case-sensitive table, lowercase operator codes become uppercase and "%xxxx"
	// becomes "=". Other codes pass through unchanged.
	if (UserDO.getConfigurationAdministration().getTableConfiguration().isCaseSensitive()) {
	    if (cmp_op.equals("%x%")) return "%X%";
	    if (cmp_op.equals("x%")) return "X%";
	    if (cmp_op.equals("%x")) return "%X";
	    if (cmp_op.equals("%xxxx")) return "=";
	    if (cmp_op.equals("x")) return "X";
	    if (cmp_op.equals("u")) return "U";
	}
	return cmp_op;
    }

      //=== Query my member functions   ==========


    public void setQueryUserid(String x, String cmp_op) 
		throws DataObjectException,  QueryException {
        String cachePrefix =
        getLogicalDatabase() + "." +
        "SHKUserTable" + "." ;
        
        hasNonOidCond = true;
	cmp_op = fixCaseSensitiveCondition(cmp_op);
        Condition cond = new Condition(UserDO.COLUMN_USERID, x, cmp_op);
        queryItem.addCond(cond);

        // These operator codes force a database query. Any other operator is also checked against
        // every full-cache candidate, which are narrowed in place.
        if ( cmp_op.equals("x") || cmp_op.equals("X") || cmp_op.equals("U") || cmp_op.equals("u") )   {
            hitDb = true;
        } else if (UserDO.cache.isFull() && UserDO.isFullCacheNeeded) {
            UserDO DO = null;
            UserDataStruct DS = null;
            // filter not matching DS
            if (!tableModified && transaction != null && _tr_(transaction).isTableModified("")) {
                tableModified = true;
                cacheHits.clear();
            }
            if (!tableModified) {
                for (int i = 0; i < cacheHits.size(); i++) {
                    try {
                        boolean findInTransactionCache = false;
                        DS = (UserDataStruct)cacheHits.elementAt(i);
                        if (transaction != null && _tr_(transaction).getTransactionCache() != null) {
                            DO = (UserDO)_tr_(transaction).getTransactionCache().
                            getDOByHandle(cachePrefix + DS.get_Handle());
                            if (DO != null)
                                findInTransactionCache = true;
                        }
                        if (!findInTransactionCache) {
                            // If loading fails, the setter fails with a DataObjectException.
                            DO = UserDO.ceInternal(DS.get_OId(), transaction);
                        }
                    } catch (Exception ex) { throw new DataObjectException("Error in query member stuff", ex); }
                    String columnValue = DO.getUserid();
                    if (!QueryBuilder.compare(columnValue, x, cmp_op)) {
                        // DS member doesen't match exaple value
                        cacheHits.removeElementAt(i--);
                    }
                }
            }
        }

        // The SQL condition is always added, even when the full cache has already filtered the
        // candidates.
        builder.addWhere(UserDO.Userid, x, cmp_op);
    }

    
    
    public void setQueryUserid(String x)
		throws DataObjectException,  QueryException {
        setQueryUserid(x, "=");
    }

    
    public void addOrderByUserid(boolean direction_flag) {
	// Ordering forces the database path, since none of the setters' cache filters preserve an
	// order.
	hitDb = true;
        // Build Statement with query builder
        builder.addOrderByColumn("userid", direction_flag ? "ASC" : "DESC");
    } 


    public void addOrderByUserid() {
        hitDb = true;
	builder.addOrderByColumn("userid", "ASC");
    } 


    public void setUserMatchUserid(String x)
    throws DataObjectException,  QueryException {
	setDBMatchUserid(convertUserSearchValue(x));
    }

    public void setDBMatchUserid(String x)
     throws DataObjectException,  QueryException {
        // Without wildcards, and with no wildcard appended, the match becomes an equality. The
        // cache paths then stay usable, while a LIKE-style match clause forces the database.
        if(!containsWildcards(x) && !builder.getUserStringAppendWildcard())
            setQueryUserid(x , "=");
        else {
            builder.addMatchClause(UserDO.Userid, x);
            hitDb = true;
        }
    }


    public void setQueryEmail(String x, String cmp_op) 
		throws DataObjectException,  QueryException {
        String cachePrefix =
        getLogicalDatabase() + "." +
        "SHKUserTable" + "." ;
        
        hasNonOidCond = true;
	cmp_op = fixCaseSensitiveCondition(cmp_op);
        Condition cond = new Condition(UserDO.COLUMN_EMAIL, x, cmp_op);
        queryItem.addCond(cond);

        // These operator codes force a database query. Any other operator is also checked against
        // every full-cache candidate, which are narrowed in place.
        if ( cmp_op.equals("x") || cmp_op.equals("X") || cmp_op.equals("U") || cmp_op.equals("u") )   {
            hitDb = true;
        } else if (UserDO.cache.isFull() && UserDO.isFullCacheNeeded) {
            UserDO DO = null;
            UserDataStruct DS = null;
            // filter not matching DS
            if (!tableModified && transaction != null && _tr_(transaction).isTableModified("")) {
                tableModified = true;
                cacheHits.clear();
            }
            if (!tableModified) {
                for (int i = 0; i < cacheHits.size(); i++) {
                    try {
                        boolean findInTransactionCache = false;
                        DS = (UserDataStruct)cacheHits.elementAt(i);
                        if (transaction != null && _tr_(transaction).getTransactionCache() != null) {
                            DO = (UserDO)_tr_(transaction).getTransactionCache().
                            getDOByHandle(cachePrefix + DS.get_Handle());
                            if (DO != null)
                                findInTransactionCache = true;
                        }
                        if (!findInTransactionCache) {
                            DO = UserDO.ceInternal(DS.get_OId(), transaction);
                        }
                    } catch (Exception ex) { throw new DataObjectException("Error in query member stuff", ex); }
                    String columnValue = DO.getEmail();
                    if (!QueryBuilder.compare(columnValue, x, cmp_op)) {
                        // DS member doesen't match exaple value
                        cacheHits.removeElementAt(i--);
                    }
                }
            }
        }

        builder.addWhere(UserDO.Email, x, cmp_op);
    }

    
    
    public void setQueryEmail(String x)
		throws DataObjectException,  QueryException {
        setQueryEmail(x, "=");
    }

    
    /**
     * Ordering forces the database path, since none of the setters' cache filters preserve an
     * order.
     */
    public void addOrderByEmail(boolean direction_flag) {
	hitDb = true;
        // Build Statement with query builder
        builder.addOrderByColumn("email", direction_flag ? "ASC" : "DESC");
    } 


    public void addOrderByEmail() {
        hitDb = true;
	builder.addOrderByColumn("email", "ASC");
    } 


    public void setUserMatchEmail(String x)
    throws DataObjectException,  QueryException {
	setDBMatchEmail(convertUserSearchValue(x));
    }

    public void setDBMatchEmail(String x)
     throws DataObjectException,  QueryException {
        // Without wildcards, and with no wildcard appended, the match becomes an equality. The
        // cache paths then stay usable, while a LIKE-style match clause forces the database.
        if(!containsWildcards(x) && !builder.getUserStringAppendWildcard())
            setQueryEmail(x , "=");
        else {
            builder.addMatchClause(UserDO.Email, x);
            hitDb = true;
        }
    }


    
    //method for searching variable by name and value
    public static void _helperReconstrQuery(UserQuery q, int col, String value, String op) {
        try {
            switch(col) {
                case UserDO.COLUMN_USERID: q.setQueryUserid(value,op );
                    // Only columns 0 and 4 are handled. Any other index leaves the query
                    // unchanged, and setter failures are only printed.
                    break;
                case UserDO.COLUMN_EMAIL: q.setQueryEmail(value,op );
                    break;
            }
        }catch (Exception ex) {
            System.out.println("**************************  _helperReconstrQuery catch blok");
        }
    }

    /**
     * This returns a QueryBuilder which used within UserQuery.
     * It is mostly used internally. If you use it you must work
     * out for yourself how it can help you!
     */
    public QueryBuilder getQueryBuilder() {
	// Clauses added through the builder directly are not mirrored as cache conditions, so the
	// query is marked to hit the database.
	hitDb = true;
	return builder;
    }

    public void or() {
	// OR and parentheses are not represented in the cache conditions, so the query must hit the
	// database.
	hitDb = true;
	builder.addWhereOr();
    }

    public void openParen() {
	hitDb = true;
	builder.addWhereOpenParen();  
    }

    public void closeParen() {
	hitDb = true;
	builder.addWhereCloseParen();  
    }

    // Save and load the query cache to and from files below root.
    public static void saveCache(String root) {
	String path = "org.enhydra.shark.usergroup.data.User";
	String fullPath = root + File.separatorChar + path.replace('.', File.separatorChar) +
	    File.separatorChar + "User";
	// Example: root "r" with '/' as separator gives
	// "r/org/enhydra/shark/usergroup/data/User/User".
	if (UserDO.cache instanceof QueryCacheImpl)
	    ((QueryCacheImpl)UserDO.cache).saveCache(UserDO.class, fullPath);
    }

    public static void loadCache(String root) {
	String path = "org.enhydra.shark.usergroup.data.User";
	String fullPath = root + File.separatorChar + path.replace('.', File.separatorChar) +
	    File.separatorChar + "User";
	if (UserDO.cache instanceof QueryCacheImpl) {
	    ((QueryCacheImpl)UserDO.cache).loadCache(UserDO.class, UserQuery.class, fullPath);
	}
    }

}
