/*
 * Builds and runs a filtered read of user-group link rows and hands the objects out one at a time
 * through getNextDO. Each condition setter feeds three places at once: the SQL builder, the
 * query-cache item that records the conditions and the rows read, and, while the whole table is
 * cached, an in-memory hit list narrowed on the spot. The first getNextDO or getCount runs the
 * query. It picks among this transaction's changed objects, the OID fast path, the full cache, the
 * query cache and the database, and stores what it read back into the query cache. reset() drops
 * the conditions and most state so the object can be reused, but a few flags outlive it.
 */
package org.enhydra.shark.usergroup.data;

import com.lutris.appserver.server.sql.CachedDBTransaction;
import com.lutris.appserver.server.sql.CoreDO;
import com.lutris.appserver.server.sql.CoreDataStruct;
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
import java.math.BigDecimal;
import java.sql.ResultSet;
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
 * Query over SHKUserGroupTable. It tries the transaction cache, the full datastruct cache and the
 * query cache before the database. It runs once, on first read after construction or reset().
 */
public class UserLinkQuery implements ExtendedQuery {

  /**
   * Holds the SQL conditions and the select clause. _runQuery rewrites the select clause on each
   * database run, and selectCount swaps it out and back.
   */
  private QueryBuilder builder;
  private String logicalDatabase;
  /**
   * Set by executeQuery, which dbQuery.query(this) calls back. The read loops and selectCount read
   * it after that call returns.
   */
  private ResultSet resultSet = null;
  /**
   * At most one row is expected. More than one makes _runQuery throw NonUniqueQueryException, and
   * the database path asks for one row per fetch.
   */
  private boolean uniqueInstance = false;
  /**
   * When true, all columns are selected from the database, and lookups in the transaction cache
   * are skipped so objects come from stored data.
   */
  private boolean loadData = false;
  private UserLinkDO[] DOs = null;
  /**
   * -1 until a run fills DOs. getNextDO then walks it from 0.
   */
  private int arrayIndex = -1;
  /**
   * getNextDO and getCount check this and run the query lazily. _runQuery clears it at its start,
   * and reset() sets it again.
   */
  private boolean needToRun = true;
  /**
   * Candidate hits from the full datastruct cache, narrowed in place by each condition added.
   */
  private Vector cacheHits = null;
  /**
   * The OID fast path applies only while this is true and hasNonOidCond is false. A foreign-key
   * condition or a second OID sets hasNonOidCond.
   */
  private boolean isQueryByOId = false;
  private boolean hasNonOidCond = false;
  /**
   * Set whenever the query cannot be evaluated against the in-memory hits. reset() never clears it
   * once simple caching is off.
   */
  private boolean hitDb = false;
  /**
   * Not cleared by reset(), so a database hit requested once applies to every later run of this
   * object.
   */
  private boolean userHitDb = false;
  /**
   * 0 means no row cap. The full-cache path and the cache checks depend on this.
   */
  private int maxDBrows = 0;
  private boolean orderRelevant = true;
  /**
   * reset() replaces it only at caching level 2. It gathers the conditions and every row read so
   * the query cache can store this result under the SQL text.
   */
  private QueryCacheItem queryItem = null;
  /**
   * Full cache handle of the first OID condition. The OID fast path looks this key up in the
   * transaction cache and the datastruct cache.
   */
  private String currentHandle = null;
  /**
   * Fetch size and timeout are kept here and handed to the builder by executeQuery just before
   * each execution.
   */
  private int iCurrentFetchSize = -1;
  private int iCurrentQueryTimeout = 0;
  /**
   * May be null. When it is not null, most paths cast it with _tr_, so it is expected to be a
   * CachedDBTransaction.
   */
  DBTransaction transaction = null;
  private int queryTimeLimit = 0; // miliseconds == 0 means query-time limit disabled
  private int maxExecuteTime = 0; // miliseconds == 0 means max execute-time disabled
  /**
   * Set once this transaction is seen to have changed the table. It closes the full-cache path and
   * stops hit filtering until reset() recomputes it.
   */
  private boolean tableModified = false;
  /**
   * When true, rows with a repeated handle are dropped, both in the database read and in the
   * full-cache read.
   */
  private boolean unique = false;
  /**
   * Number of leading rows left out of the result. With unique set, it counts distinct handles
   * only.
   */
  private int readSkip = 0;
  /**
   * Page size of the result. 0 reads every row, and only 0 allows the full-cache path.
   */
  private int databaseLimit = 0;
  /**
   * Set when more matching rows exist beyond the returned page, from either the query cache or the
   * database read.
   */
  private boolean databaseLimitExceeded = false;


  /**
   * A null transaction takes the logical database of the DO class. A database without a known
   * vendor falls back to the default database.
   */
  public UserLinkQuery (DBTransaction dbTrans) {

    // The builder starts with every column of the table. _runQuery may later narrow the select
    // clause to OID and version.
    builder = new QueryBuilder("SHKUserGroupTable",
                               UserLinkDO.columnsNameString);
    Integer tmpInt = UserLinkDO.getConfigurationAdministration().
      getTableConfiguration().getQueryTimeLimit();
    if (tmpInt!=null) {
        queryTimeLimit = tmpInt.intValue();
    } else {
        queryTimeLimit = 0;
    }
    maxExecuteTime = UserLinkDO.getConfigurationAdministration().
      getTableConfiguration().getMaxExecuteTime();
    iCurrentQueryTimeout = UserLinkDO.getConfigurationAdministration().
      getTableConfiguration().getQueryTimeout();
    iCurrentFetchSize = UserLinkDO.getConfigurationAdministration().
      getTableConfiguration().getDefaultFetchSize();

    // dbName is only used to look up the vendor. logicalDatabase ends up as dbName only when that
    // vendor is known.
    String dbName = null;
    if (dbTrans != null) {
      dbName = dbTrans.getDatabaseName();
    } else {
      dbName = UserLinkDO.get_logicalDBName();
    }

    try {
      // Assigned first inside the try, so the transaction is kept even when the vendor lookup
      // throws and the default database is chosen.
      transaction = dbTrans;
      String vendor = DODS.getDatabaseManager().logicalDatabaseType(dbName);
      if (vendor != null) {
        builder.setDatabaseVendor(vendor);
        logicalDatabase = dbName;
      } else {
        // set DB to default if there is no vendor in Database Manager
        builder.setDatabaseVendor();
        logicalDatabase = DODS.getDatabaseManager().getDefaultDB();
      }
    } catch (Exception e) {
      // set DB to default if there is no vendor in Database Manager
      builder.setDatabaseVendor();
      logicalDatabase = DODS.getDatabaseManager().getDefaultDB();
    }
    // User strings are passed to the SQL as given, with no wildcard appended and no trimming.
    builder.setUserStringAppendWildcard(false);
    builder.setUserStringTrim(false);
    // Must follow the database choice, since reset() builds the query-cache item for
    // logicalDatabase.
    reset();

    int tmpMaxRows = UserLinkDO.getConfigurationAdministration().
      getTableConfiguration().getDefaultMaxRows();
    // A negative configured value becomes 0 here, while the builder gets the raw value.
    maxDBrows = (tmpMaxRows > -1) ? tmpMaxRows : 0;
    builder.setMaxRows(tmpMaxRows);
  }

  public String getLogicalDatabase() {
    return logicalDatabase;
  }
  
  /**
   * Calls reset(), so every condition added before is dropped.
   */
  public void setLogicalDatabase (String dbName) throws java.sql.SQLException,
    DatabaseManagerException {
    // Uses the same vendor fallback as the constructor, but a lookup error here reaches the caller
    // instead of picking the default database.
    String vendor = DODS.getDatabaseManager().logicalDatabaseType(dbName);
    if (vendor != null) {
      builder.setDatabaseVendor(vendor);
      logicalDatabase = dbName;
    } else {
      // set DB to default if there is no vendor in Database Manager
      builder.setDatabaseVendor();
      logicalDatabase = DODS.getDatabaseManager().getDefaultDB();
    }
    reset();
  }

  public void hitDatabase() {
      // Cache lookups still run first, but their result is replaced by the database read on every
      // later run of this object.
      userHitDb = true;
  }


  /**
   * Loads each lazy shell with its own unique-instance query. The time limit is measured from the
   * start of the main query, not from this method.
   */
  private void getQueryByOIds (Vector dataObjects, java.util.Date mainQueryStartTime)
    throws DataObjectException {

    // An empty list returns at once, and no timing statistics are updated.
    if (dataObjects.size() == 0) {
      return;
    }

    UserLinkDO DO = null;
    DOShell shell = null;
    UserLinkQuery tmpQuery = null;
    java.util.Date startQueryTime = new java.util.Date ();
    long queryTime = 0;
    boolean queryTimeLimitError = false;
    for (int i = 0; i < dataObjects.size(); i++) {
      shell = (DOShell)dataObjects.elementAt(i);
      // A fresh query shares this transaction and carries one OID condition only. Each load
      // therefore takes the OID fast path and can be served from the transaction cache or
      // datastruct cache before the database.
      tmpQuery = new UserLinkQuery(transaction);

      try {
         // shell.handle is parsed as a bare OID, so the handles in the lazy list must not carry
         // the database and table prefix.
         tmpQuery.setQueryHandle(shell.handle);
         tmpQuery.requireUniqueInstance();

         DO = tmpQuery.getNextDO();
         java.util.Date currentQueryTime = new java.util.Date();
         long passedQueryTime = currentQueryTime.getTime() - mainQueryStartTime.getTime();
         // The elapsed time counts from the main query's start, so cache lookups and earlier loads
         // use up the same budget. Example: limit 100 ms, with 90 ms spent before this loop and a
         // 15 ms load, interrupts here.
         if ((queryTimeLimit > 0) && (passedQueryTime > queryTimeLimit)) {
             UserLinkDO.printMsg(4, "Forced QueryByOIds Query interrupt, query time limit exceeded (errID=30).");
             UserLinkDO.printMsg(7, "Forced QueryByOIds Query interrupt, query time limit exceeded (errID=30)( QueryTimeLimit = " +
                 queryTimeLimit + " : PassedQueryTime = " + passedQueryTime + " ) SQL = " + tmpQuery.builder.getSQLwithParms());
             queryTimeLimitError = true;
             throw new java.sql.SQLException ("Froced query interrupt in QueryByOIds (errID=30).");
         }
         if (null == DO) {
           throw new DataObjectException ("UserLinkDO DO not found for id=" + shell.handle);
         }

      } catch (Exception e) {
          // The flag lets the time-limit message through. Any other failure, including the
          // not-found case above, is rethrown with a fixed message.
          if( queryTimeLimitError ){
              throw new DataObjectException (e.getMessage());
          } else {
              throw new DataObjectException ("Duplicate ObjectId");
          }
      }
      // The same shell object is also held in the result's DOs list, so filling it here completes
      // that list in place.
      shell.dataObject = DO;
    }
    java.util.Date stopQueryTime = new java.util.Date ();
    queryTime = stopQueryTime.getTime() - startQueryTime.getTime();
    // The average is updated over all loaded objects. Example: 3 objects in 30 ms is passed as 30
    // over 3.
    UserLinkDO.statistics.updateQueryByOIdAverageTime((int) queryTime, dataObjects.size());
  }


  /**
   * Any failure, such as a null or non-cached transaction reaching _tr_, is treated as "cannot use
   * the transaction cache".
   */
  private boolean executeQueryInsideTxCache () {
    // if there are no modifications in TC, then this query can
    // try to return results based on what is in cache.
    // Non found, can be trusted, if found can be trusted too.
    try {
      // Example: with hitDb true or a multi-table join, this is false whatever state the
      // transaction is in.
      return (!hitDb) && (_tr_(transaction).isHolding()) && (!builder.isMultiTableJoin());
    } catch (Throwable t) {
      return false;
    }
  }


  private void runQuery () throws DataObjectException,
    NonUniqueQueryException {

    boolean insideTxCache = executeQueryInsideTxCache();
    // A unique-instance query with real conditions looks at this transaction's changed objects
    // first and returns the first match without touching cache or database.
    if (insideTxCache && uniqueInstance && hasNonOidCond) {
        // if qry returns unique instance, then we can search inside TC
        // first and if instance is found there, that's all, if not go to DB
        List changedDOs = _tr_(transaction).checkChanged("SHKUserGroupTable", queryItem, null);
        // Only the first changed match is kept, and the cache and the database are not consulted
        // at all.
        if (!changedDOs.isEmpty()) {
            DOs = new UserLinkDO[] {(UserLinkDO) changedDOs.get(0)};
            arrayIndex = 0;
            // Marking the query as run makes getNextDO return this single object on its first
            // call.
            needToRun = false;
            return;
        }
    }

    // now try with cache/database
    _runQuery();

    // Instances changed in the transaction are merged in only for unpaged queries without " OR "
    // in the SQL. Paged or OR queries return the cache or database rows unchanged.
    if (insideTxCache && this.databaseLimit == 0 && this.readSkip == 0 &&
        (queryItem.getQueryId() == null || 0 > queryItem.getQueryId().indexOf(" OR "))) {
        // now add those from txcache (ignore instances from DB that
        // are modified in txcache)
        List localDOs = _tr_(transaction).checkChanged("SHKUserGroupTable", queryItem, DOs);
        // The merged list replaces the array from _runQuery, with its size taken from the merge.
        DOs = new UserLinkDO[localDOs.size()];
        localDOs.toArray(DOs);
    }
  }


  private void _runQuery () throws DataObjectException,
    NonUniqueQueryException {
    // Logged at level 7 before any branch is chosen, so runs answered from a cache are logged as
    // well.
    UserLinkDO.printMsg(7, "_runQuery() 4 SHKUserGroupTable " + builder.getSQLwithParms());

    // Cleared before any work, so a run that throws is not repeated by getNextDO
    // until reset() sets it again.
    needToRun = false;
    arrayIndex = -1;
    DBQuery dbQuery = null;
    // Start of the whole run. Both the per-row time limit and the recorded query time count the
    // transaction write and the cache lookups too.
    java.util.Date startQueryTime = new java.util.Date ();
    long queryTime = 0; 
    boolean readDOs = false;
    // Stays true when there is no transaction. A transaction can forbid query-cache use through
    // preventCacheQueries.
    boolean canUseQueryCache = true;
    CacheStatistics stat = null;
    boolean resultsFromQCache = false;
    QueryCacheItem queryCachedItem = null;


    // Checked first, so a UNION query fails before any transaction write or cache access.
    if (builder.isUnionTableJoin()) {
       throw new DataObjectException (
         "Could not use 'UNION [ALL]' statement in query witch retrieve data object.");
    }

    // With auto-write on, pending changes of this transaction are flushed first so the database
    // query sees them.
    if (transaction!=null && transaction instanceof CachedDBTransaction) {
      if (((CachedDBTransaction)transaction).getAutoWrite()) {
        try {
          // A write failure is printed and rethrown as a DataObjectException before any query
          // runs.
          transaction.write();
        } catch (java.sql.SQLException sqle) {
          sqle.printStackTrace();
          throw new DataObjectException ("Couldn't write transaction: " + sqle);
        }
      }
      ((CachedDBTransaction)transaction).dontAggregateDOModifications();
    }

    // Once this transaction has modified the table, the in-memory hits no longer reflect it. They
    // are cleared and the full-cache path below is closed through tableModified.
    if (UserLinkDO.cache.isFull() && UserLinkDO.isFullCacheNeeded &&
        !tableModified) {
        // This check uses the table name, unlike the condition setters, which pass an empty name.
        if (transaction != null && _tr_(transaction).isTableModified("SHKUserGroupTable")) {
            tableModified = true;
            this.cacheHits.clear();
        }
    }

    try {

      QueryResult results = null;
      DOShell shell = null;

      // A query with only one OID condition is answered from the transaction cache, then the
      // datastruct cache, and goes to the database only if both miss.
      if (isQueryByOId && !hasNonOidCond) {

        // query by OId --> no limit
        builder.setCurrentFetchSize(1);
        // Created even when both caches miss. resultsFromQCache then stays false, and the database
        // read replaces these results.
        results = new QueryResult();
        if (currentHandle != null) {
          // Skipped when loadData is set, so a forced load never returns this transaction's cached
          // copy.
          if (transaction != null && _tr_(transaction).getTransactionCache() != null && !loadData) {
            UserLinkDO DO = (UserLinkDO)_tr_(transaction).getTransactionCache().getDOByHandle(currentHandle);
            if (DO != null) {
              shell = new DOShell(DO);
              results.DOs.add(shell);
              resultsFromQCache = true;
            }
          }
          if (!resultsFromQCache) {
            UserLinkDataStruct DS = (UserLinkDataStruct)UserLinkDO.cache.getDataStructByHandle(currentHandle);
            // An empty datastruct is accepted only when loading of data is not required.
            if (DS != null && (! DS.isEmpty() || ! loadData) ) {
              // The cached struct only supplies the OID. The object is built for this transaction
              // from it.
              UserLinkDO DO = UserLinkDO.ceInternal(DS.get_OId(), transaction);
              shell = new DOShell(DO);
              results.DOs.add(shell);
              resultsFromQCache = true;
            }
          }
        }
      } else if ((UserLinkDO.cache.isFull()) && (UserLinkDO.isFullCacheNeeded) &&
        (!hitDb) && (maxDBrows == 0) && (this.databaseLimit == 0) && (this.readSkip == 0) &&
          !builder.isMultiTableJoin() && !tableModified) {
            // if there are no local changes
            // in transaction for this table we can return results based
            // on local datastruct cache
            resultsFromQCache = true;
      } else {
                // Statistics slot 3 counts multi-table joins, slot 2 complex queries (hitDb) and
                // slot 1 simple queries. The same split selects the query cache below.
                if( UserLinkDO.cache.getLevelOfCaching() == 2) {
                    // The level-2 check keeps the statistics and query-cache work below from
                    // running at lower caching levels.
                    if (builder.isMultiTableJoin()) {
                        stat = UserLinkDO.statistics.getCacheStatistics(3);
                        if( stat != null ) {
                            stat.incrementCacheAccessNum(1);
                        }
                    } else if (hitDb) {
                        stat = UserLinkDO.statistics.getCacheStatistics(2);
                        if( stat != null ) {
                            stat.incrementCacheAccessNum(1);
                        }
                    } else {
                        stat = UserLinkDO.statistics.getCacheStatistics(1);
                        if( stat != null ) {
                            stat.incrementCacheAccessNum(1);
                        }
                    }
                }
                if (transaction != null) {
                  // A transaction may forbid query-cache use. The query then goes straight to the
                  // database, and nothing is stored in the query cache.
                  canUseQueryCache = (! transaction.preventCacheQueries());
                } 
                if(( UserLinkDO.cache.getLevelOfCaching() == 2 ) && canUseQueryCache ) {
                    // The SQL text with parameters is the cache key. It is also stored in
                    // queryItem so runQuery can look for " OR " in it.
                    String queryID = builder.getSQLwithParms();
                    int resNum = 0;

                    // Lookup uses the same three-way split as the statistics and the later store,
                    // so a query is always found in the level it was stored in.
                    if( builder.isMultiTableJoin() ){
                        queryCachedItem = ((QueryCache)UserLinkDO.cache).getMultiJoinQueryCacheItem(logicalDatabase, queryID);
                    } else if( hitDb ) {
                        queryCachedItem = ((QueryCache)UserLinkDO.cache).getComplexQueryCacheItem(logicalDatabase, queryID);
                    } else {
                        queryCachedItem = ((QueryCache)UserLinkDO.cache).getSimpleQueryCacheItem(logicalDatabase, queryID);
                    }
                    queryItem.setQueryId(queryID);

                    // A new query is registered before it runs. Its rows are added to queryItem
                    // while the result set is read.
                    if( queryCachedItem == null ){
                        // This is a new query. It is not found in cache.
                        if( builder.isMultiTableJoin() ) {
                            ((QueryCache)UserLinkDO.cache).addMultiJoinQuery(queryItem);
                        } else if( hitDb ) {
                            ((QueryCache)UserLinkDO.cache).addComplexQuery(queryItem);
                        } else {
                            ((QueryCache)UserLinkDO.cache).addSimpleQuery(queryItem);
                        }
                    } else {
                        // A cached result is reused only if order does not matter or the cached
                        // query has not been marked modified.
                        if(!isOrderRelevant() || !queryCachedItem.isModifiedQuery()) {
                            if( builder.isMultiTableJoin() ) {
                                stat = UserLinkDO.statistics.getCacheStatistics(3);
                                if( stat != null ) {
                                    stat.incrementCacheHitsNum(1);
                                }
                            } else if ( hitDb ) {
                                stat = UserLinkDO.statistics.getCacheStatistics(2);
                                if( stat != null ) {
                                    stat.incrementCacheHitsNum(1);
                                }
                            } else {
                                stat = UserLinkDO.statistics.getCacheStatistics(1);
                                if( stat != null ) {
                                    stat.incrementCacheHitsNum(1);
                                }
                            }

                            // The cache is asked for the skipped rows plus the page. Example:
                            // readSkip 10 and limit 5 ask for 15 handles, and the first 10 are
                            // dropped below.
                            int limitOfRes;
                            if( this.databaseLimit == 0 ) {
                                limitOfRes = 0;
                            } else {
                                limitOfRes = this.readSkip + this.databaseLimit;
                            }
                            // With unique set, the extra true asks the cache for deduplicated
                            // handles. results.skippedUnique then counts the dropped duplicates
                            // for the maxDBrows test below.
                            if( !unique ) {
                                if( builder.isMultiTableJoin() ){
                                    results = ((QueryCache)UserLinkDO.cache).getMultiJoinQueryResults(logicalDatabase, queryID, limitOfRes, maxDBrows);
                                } else if( hitDb ) {
                                    results = ((QueryCache)UserLinkDO.cache).getComplexQueryResults(logicalDatabase, queryID, limitOfRes, maxDBrows);
                                } else {
                                    results = ((QueryCache)UserLinkDO.cache).getSimpleQueryResults(logicalDatabase, queryID, limitOfRes, maxDBrows);
                                }
                            } else {
                                if( builder.isMultiTableJoin() ){
                                    results = ((QueryCache)UserLinkDO.cache).getMultiJoinQueryResults(logicalDatabase, queryID, limitOfRes, maxDBrows, true);
                                } else if( hitDb ) {
                                    results = ((QueryCache)UserLinkDO.cache).getComplexQueryResults(logicalDatabase, queryID, limitOfRes, maxDBrows, true);
                                } else {
                                    results = ((QueryCache)UserLinkDO.cache).getSimpleQueryResults(logicalDatabase, queryID, limitOfRes, maxDBrows, true);
                                }
                            }
                            // A null result leaves resultsFromQCache false, so the database
                            // answers.
                            if( results != null){
                                resNum = results.DOs.size();
                                // resNum is taken before skipping. Example: 12 handles with
                                // readSkip 10 leave 2, while 10 or fewer leave none.
                                if (readSkip > 0) {
                                  // remove readSkip values
                                  if (results.DOs.size() > readSkip) {
                                    for (int i = 0; i < readSkip; i++) {
                                      results.DOs.remove(0);
                                    }
                                  } else {
                                    results.DOs.clear();
                                  }
                                }
                                // convert results to real objects
                                results = getCachedResults(results);

                                // A full page counts as exceeding the limit if the cached query
                                // holds more rows, or holds exactly as many and is not complete.
                                if (this.databaseLimit != 0 && resNum == this.readSkip + this.databaseLimit ) {
                                    int cachedResultsNum = queryCachedItem.getResultNum();
                                    // Example: readSkip 0, limit 20 and 20 handles returned, with
                                    // 30 rows in the cached query, marks the limit as exceeded.
                                    if (resNum < cachedResultsNum) {
                                        this.databaseLimitExceeded = true;
                                    } else if (resNum == cachedResultsNum && !queryCachedItem.isCompleteResult()) {
                                        this.databaseLimitExceeded = true;
                                    }
                                }

                                // The cache answers the query when the requested page is full,
                                // when maxDBrows is reached (skipped duplicates included), or when
                                // the cached result is complete. Missing objects are fetched one
                                // by one only if that is expected to be cheaper than rerunning the
                                // query. Example: 4 ms average OID time times 5 lazy entries is 20
                                // ms; if the cached query took 15 ms, the database is used
                                // instead.
                                if ( (this.databaseLimit != 0 && resNum == this.readSkip + this.databaseLimit) ||
                                     (maxDBrows != 0 && resNum + results.skippedUnique == maxDBrows) ||
                                     queryCachedItem.isCompleteResult()) {
                                    // query can be satisfied from cache
                                    // first check if it is economical to query db
                                    int lazyTime = UserLinkDO.statistics.getQueryByOIdAverageTime() * results.lazy.size();
                                    if (lazyTime <= queryCachedItem.getTime()) {
                                        // query can be satisfied from cache at all levels
                                        resultsFromQCache = true;
                                        // Only here are missing objects fetched one by one. When
                                        // the database is chosen instead, the lazy shells are
                                        // dropped with the rest of the cache result.
                                        getQueryByOIds(results.lazy, startQueryTime);
                                    } else {
                                        // Cleared because the database run below recomputes it.
                                        this.databaseLimitExceeded = false;
                                    }
                                } else {
                                    // The cache could not fully answer, so the database run below
                                    // sets the flag again.
                                    this.databaseLimitExceeded = false;
                                }
                            }
                        } 
                    }
                }
      }

      // now execute a complete data object query
      if (userHitDb || !resultsFromQCache) {
      UserLinkDO.printMsg(7, "...going to db... resultsFromQCache:" + resultsFromQCache);
        // Created before the read so the finally block can release it on every outcome.
        dbQuery = UserLinkDO.createQuery(transaction);

        // limit the query if the DO is unique
        if (uniqueInstance) {
          // Only one row is expected, so one row per fetch is requested.
          builder.setCurrentFetchSize(1);
        }
        // Any cache result, including one kept only because userHitDb is set, is thrown away here.
        results = new QueryResult();

        int resultCount = 0;
        boolean bHasMoreResults = false;

        // Under lazy loading or active caching only the OID and version columns are selected, and
        // the objects are filled in later. The same test, negated, in the read loops decides how
        // each row is turned into an object, so both must stay in step.
        if ((UserLinkDO.getConfigurationAdministration().getTableConfiguration().isLazyLoading()
            || isCaching())
            && !builder.getPreventPrimaryKeySelect()
            && !loadData) {
          // The field list is cleared before the narrow select clause, so only OID and version are
          // read.
          builder.resetSelectedFields();
             builder.setSelectClause(
                   "SHKUserGroupTable." + UserLinkDO.get_OIdColumnName() + ", "
                   + "SHKUserGroupTable." + UserLinkDO.get_versionColumnName());
        } else {
          // The full column list lets ceInternal(resultSet, ...) build each object directly from
          // the row.
          builder.setSelectClause( UserLinkDO.columnsNameString );
        }

        // do the query
        dbQuery.query(this);
        // unique decides between a plain read and a read that drops repeated handles. Both loops
        // share the same limit and time checks.
        if (!unique) {
            int iteration = 0;
            try {
              // next() is evaluated before the size test, so when the limit ends the loop one more
              // row has already been fetched, and bHasMoreResults tells whether rows remain. The
              // databaseLimit check after the loops relies on this. Example: limit 5 with 7
              // matching rows returns 5 results and leaves bHasMoreResults true.
              while ((bHasMoreResults=resultSet.next()) && 
                  (databaseLimit == 0 || results.DOs.size() < databaseLimit)) {
                  java.util.Date currentQueryTime = new java.util.Date();
                  long passedQueryTime = currentQueryTime.getTime() - startQueryTime.getTime();
                  if ((queryTimeLimit > 0) && (passedQueryTime > queryTimeLimit)) {
                      UserLinkDO.printMsg(4, "Forced query interrupt, query time limit exceeded (errID=10).");
                      UserLinkDO.printMsg(7, "Forced query interrupt, query time limit exceeded (errID=10)( QueryTimeLimit = " +
                          queryTimeLimit + " : PassedQueryTime = " + passedQueryTime + " ) SQL = " + builder.getSQLwithParms());
                      throw new java.sql.SQLException("Forced query interrupt (errID=10).");
                  }
                  UserLinkDO newDO;
                  // Reads as (!lazy && !caching) || preventPrimaryKeySelect || loadData, which is
                  // exactly the case where the full column list was selected above.
                  if (!UserLinkDO.getConfigurationAdministration().getTableConfiguration().isLazyLoading()
                      && !isCaching() || builder.getPreventPrimaryKeySelect() || loadData) {
                    // Builds the object from the full row, matching the full select clause chosen
                    // above.
                    newDO = UserLinkDO.ceInternal(resultSet, transaction);
                  } else {
                    // Only OID and version were selected, so the object is created from its OID
                    // and given the version read from the row.
                    ObjectId oid = new ObjectId(resultSet.getBigDecimal(CoreDO.get_OIdColumnName()));
                    newDO = UserLinkDO.ceInternal(oid, transaction);
                    newDO.set_Version(resultSet.getInt(UserLinkDO.get_versionColumnName()));
                  }
                        // Logs a stack trace at level 4 for an object made without a transaction,
                        // when that object asks for this check.
                        if (transaction==null && newDO!= null && newDO.isTransactionCheck() ){
                            UserLinkDO.printMsg(4, "DO without transaction context is created : Database: "+
                                newDO.get_OriginDatabase()+" UserLinkDO class, oid: "+newDO.get_Handle()+
                                ", version: "+newDO.get_Version()+" \n");
                            (new Throwable()).printStackTrace(DODS.getLogChannel().getLogWriter(4));
                        }
                    // add data to query item
                    if (queryItem != null) {
                        // Every row read goes into the query item, including rows skipped by
                        // readSkip, so the cached result always starts at offset 0.
                        queryItem.add((UserLinkDataStruct)newDO.originalData_get());
                    }
                  // Example: readSkip 3 reads rows 0 to 2 without returning them.
                  if (resultCount >= readSkip) {
                    shell = new DOShell(newDO);
                    results.DOs.add(shell);
                  }
                  // In this loop resultCount and iteration always match. iteration is kept only
                  // for the error log.
                  resultCount++;
                  iteration++;
              }
            } catch (java.sql.SQLException e) {
                DODS.getLogChannel().write (3, "(SQLError):(ReadingResultSet):(errID=50):(" + e.getMessage() + ")");
                DODS.getLogChannel().write (7, "(SQLError):(ReadingResultSet):(errID=50):(element-at:"+ iteration  +") sql = " + builder.getSQLwithParms());
                // Rethrown so the outer handler maps it by SQLState, and the finally block still
                // releases dbQuery.
                throw e; 
            }
        } else {
            int iteration = 0;
            // Rows are deduplicated by handle. Duplicates count neither toward readSkip nor toward
            // databaseLimit.
            HashSet hsResult = new HashSet(readSkip + databaseLimit);
            try {
              while ((bHasMoreResults=resultSet.next()) && 
                  (databaseLimit == 0 || results.DOs.size() < databaseLimit)) {
                  java.util.Date currentQueryTime = new java.util.Date();
                  long passedQueryTime = currentQueryTime.getTime() - startQueryTime.getTime();
                  if ((queryTimeLimit > 0) && (passedQueryTime > queryTimeLimit)) {
                      UserLinkDO.printMsg(4, "Forced query interrupt, query time limit exceeded (errID=20).");
                      UserLinkDO.printMsg(7, "Forced query interrupt, query time limit exceeded (errID=20)( QueryTimeLimit = " +
                          queryTimeLimit + " : PassedQueryTime = " + passedQueryTime + " ) SQL = " + builder.getSQLwithParms());
                      throw new java.sql.SQLException ("Forced query interrupt (errID=20).");
                  }
                  UserLinkDO newDO;
                  if (!UserLinkDO.getConfigurationAdministration().getTableConfiguration().isLazyLoading()
                      && !isCaching() || builder.getPreventPrimaryKeySelect() || loadData) {
                    newDO = UserLinkDO.ceInternal(resultSet, transaction);
                  } else {
                    ObjectId oid = new ObjectId(resultSet.getBigDecimal(CoreDO.get_OIdColumnName()));
                    newDO = UserLinkDO.ceInternal(oid, transaction);
                    newDO.set_Version(resultSet.getInt(UserLinkDO.get_versionColumnName()));
                  }
                  if (transaction==null && newDO!= null && newDO.isTransactionCheck() ){
                      UserLinkDO.printMsg(4, "DO without transaction context is created : Database: "+
                          newDO.get_OriginDatabase()+" UserLinkDO class, oid: "+newDO.get_Handle()+
                          ", version: "+newDO.get_Version()+" \n");
                      (new Throwable()).printStackTrace(DODS.getLogChannel().getLogWriter(4));
                  }
                  // add data to query item
                  if (queryItem != null) {
                      queryItem.add((UserLinkDataStruct)newDO.originalData_get());
                  }
                  // Example: handles 5, 5, 7 with readSkip 1 skip the first 5, drop the second 5
                  // as a duplicate and return 7.
                  if (! hsResult.contains(newDO.get_Handle())) {
                      hsResult.add(newDO.get_Handle());

                      if (resultCount >= readSkip) {
                        shell = new DOShell(newDO);
                        results.DOs.add(shell);
                      }
                      resultCount++;
                  }
                  iteration++;
              }
            } catch (java.sql.SQLException e) {
                DODS.getLogChannel().write (3, "(SQLError):(ReadingResultSet):(errID=40)(" + e.getMessage() + ")");
                DODS.getLogChannel().write (7, "(SQLError):(ReadingResultSet):(errID=40):(element-at:"+ iteration  +") sql = " + builder.getSQLwithParms());
                throw e; 
            }
        }
          // Only a filled page with a further row fetched counts as exceeding the limit. The
          // result set is closed there because it is not fully read.
          if (results.DOs.size() == this.databaseLimit && bHasMoreResults) {
              resultSet.close();
              this.databaseLimitExceeded = true;
            }

            // With a row cap, running out of rows proves completeness only if databaseLimit, not
            // maxDBrows, bounded the read. Example: maxDBrows 100, limit 20, rows exhausted gives
            // complete. With limit 0 and maxDBrows 100 the item is never marked complete here.
            if (maxDBrows > 0 ) {
               if((!bHasMoreResults) && (databaseLimit > 0 && databaseLimit < maxDBrows)) {
                  queryItem.setCompleteResult(true);
               }
            } else {
               if(!bHasMoreResults){
                  queryItem.setCompleteResult(true);
               }
            }

        java.util.Date stopQueryTime = new java.util.Date ();
        queryTime = stopQueryTime.getTime() - startQueryTime.getTime();

        // handling cache
        if (queryItem != null) {
            // This time is what the lazyTime test of a later cache hit compares against the cost of
            // fetching lazy objects.
            queryItem.setTime((int) queryTime);
            // When the lookup found nothing, queryItem was already registered before the run. Only
            // a found item needs the keep-or-replace choice below.
            if (queryCachedItem != null) {
                // The cached item is kept if it already holds at least as many rows and may be
                // reused for this ordering. Otherwise the new item replaces it.
                if (!queryItem.isCompleteResult() && (!queryCachedItem.isModifiedQuery() || !isOrderRelevant()) &&
                    (queryCachedItem.getResultNum() >= queryItem.getResultNum())) {
                    // There is no need to store QueryCacheItem, it is the same, but check iscompleteResult
                    if (queryCachedItem.getResultNum() < readSkip + databaseLimit &&
                        queryCachedItem.getResultNum() < maxDBrows) {
                        // Example: a kept item with 12 rows, readSkip 0, limit 20 and maxDBrows
                        // 100 is marked complete, since 12 is below both 20 and 100.
                        queryCachedItem.setCompleteResult(true);
                    }
                } else {
                    // store the new query item in place of the cached one
                    if( builder.isMultiTableJoin() ){
                      ((QueryCache)UserLinkDO.cache).addMultiJoinQuery(queryItem);
                    } else if( hitDb ) {
                      ((QueryCache)UserLinkDO.cache).addComplexQuery(queryItem);
                    } else {
                      ((QueryCache)UserLinkDO.cache).addSimpleQuery(queryItem);
                    }
                }
                // Fewer rows than both the requested window and maxDBrows means everything was
                // read. With maxDBrows 0 this never holds. Example: skip 0, limit 20, max 100 and
                // 12 rows read gives complete.
                if (queryItem.getResultNum() < readSkip + databaseLimit &&
                    queryItem.getResultNum() < maxDBrows) {
                  queryItem.setCompleteResult(true);
                }
            }
        }

        // Only logged at level 4, and the result is still returned.
        if ( (maxExecuteTime > 0) && (queryTime > maxExecuteTime) ) {
          UserLinkDO.printMsg(4, "sql = " + builder.getSQLwithParms() +
          " execute time = " + queryTime +
          "max table execute time = " + maxExecuteTime);
        }
      } else {
        // results are read from the local datastruct cache
        if ((UserLinkDO.cache.isFull()) && (UserLinkDO.isFullCacheNeeded) &&
            (!hitDb) && (maxDBrows == 0) && (this.databaseLimit == 0) && (this.readSkip == 0) &&
            !builder.isMultiTableJoin() &&
            (currentHandle == null || !isQueryByOId || hasNonOidCond)) {
          // readSkip is always 0 on this path, so this only tests for at least one hit. With none,
          // results stays empty and readDOs false.
          results = new QueryResult();
          if (readSkip < cacheHits.size()) {
            results.DOs = new Vector();
            UserLinkDO DO = null;
            UserLinkDataStruct DS = null;
            // Hits carry bare struct handles, so the prefix is added to form transaction-cache
            // keys.
            String cachePrefix = getLogicalDatabase() + "." + "SHKUserGroupTable" + ".";
            Vector uniqueResults = new Vector();
            for (int i = 0; i < cacheHits.size(); i++) {
              boolean findInTransactionCache = false;
              DS = (UserLinkDataStruct)cacheHits.get(i);
              // Skipped with loadData, as on the OID fast path.
              if (transaction != null && _tr_(transaction).getTransactionCache() != null && !loadData) {
                DO = (UserLinkDO)_tr_(transaction).getTransactionCache().
                    getDOByHandle(cachePrefix + DS.get_Handle());
                if (DO != null) {
                  findInTransactionCache = true;
                }
              }
              if (!findInTransactionCache) {
                DO = UserLinkDO.ceInternal(DS.get_OId(), transaction);
              }
              if (unique) {
                // uniqueResults is a Vector, so each contains is a linear scan over the handles
                // kept so far.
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
 
      if (results != null) {
          // A unique-instance query with several results fails after logging sizes and content of
          // all cache levels.
          if (results.DOs.size() > 1 && uniqueInstance) {
            UserLinkDO.printMsg(4, "==================");
            UserLinkDO.printMsg(4, "will throw non-unique exception");
            UserLinkDO.printMsg(4, "results.DO.size()=" + results.DOs.size());
            UserLinkDO.printMsg(4, "results.DO=" + results.DOs);
            UserLinkDO.printMsg(4, "datastruct cache size " + UserLinkDO.cache.getCacheAdministration(0).getCacheSize());
            UserLinkDO.printMsg(4, "simple qry cache size " + UserLinkDO.cache.getCacheAdministration(1).getCacheSize());
            UserLinkDO.printMsg(4, "complex qy cache size " + UserLinkDO.cache.getCacheAdministration(2).getCacheSize());
            UserLinkDO.printMsg(4, "multij qry cache size " + UserLinkDO.cache.getCacheAdministration(3).getCacheSize());
            UserLinkDO.printMsg(4, "cache content " + UserLinkDO.cache.getCacheContent());
            UserLinkDO.printMsg(4, "==================");
            throw new NonUniqueQueryException ("Too many\trows returned from database");
          }

          DOs = new UserLinkDO[results.DOs.size()];
          // The full-cache branch stores data objects directly in results.DOs, while every other
          // branch stores DOShell wrappers. readDOs selects the matching cast.
          if (readDOs) {
            for (int i = 0; i < results.DOs.size(); i++) {
              DOs[i] = (UserLinkDO)results.DOs.elementAt(i);
            }
          } else {
            for (int i = 0; i < results.DOs.size(); i++) {
              DOs[i] = (UserLinkDO)((DOShell)results.DOs.elementAt(i)).dataObject;
            }
          }
          // getNextDO hands out objects from the first element.
          arrayIndex = 0;
      } else {
        // No branch produced results, so callers get an empty array rather than null.
        DOs = new UserLinkDO[0];
      }
 
      if (isQueryByOId && !hasNonOidCond) {
          // OID-only runs feed the per-OID average that the lazyTime estimate multiplies. All
          // other runs feed the general query average.
          UserLinkDO.statistics.incrementQueryByOIdNum();
          UserLinkDO.statistics.updateQueryByOIdAverageTime((int) queryTime, 1);
      } else {
          UserLinkDO.statistics.incrementQueryNum();
          UserLinkDO.statistics.updateQueryAverageTime((int) queryTime);
      }


    } catch (java.sql.SQLException se) {
        // SQLState class "02" with code 100 is reported as an out-of-sync DO. S1000 with -268 is
        // reported as an integrity violation. All other codes are reported as a generic error.
        if (null == se.getSQLState()) {
            // A null SQLState cannot be matched below, so it gets its own message.
            throw new DataObjectException ("Unknown SQLException", se);
        }
        if ( (se.getSQLState().startsWith("02")) &&
            (se.getErrorCode() == 100)) {
            throw new DataObjectException ("Update or delete\tDO is out of synch", se);
        } else if ((se.getSQLState().equals("S1000")) &&
            (se.getErrorCode() == -268)) {
            throw new DataObjectException ("Integrity constraint\tviolation", se);
        } else {
            throw new DataObjectException ("Data Object\tError", se);
        }
    } catch (ObjectIdException oe) {
      // Raised when an OID read from a row cannot be formed.
      throw new DataObjectException ("Object ID Error", oe);
    } catch (DatabaseManagerException de) {
      throw new DataObjectException ("Database connection\tError", de);
    } finally {
      // The query is released on every path, including failures.
      if (null != dbQuery) {
          // Released in finally, also after a SQLException from the read loops.
          dbQuery.release();
      }
    }
  }

    public void setMaxRows (int maxRows) throws DataObjectException, NonUniqueQueryException {
        // Both maxDBrows and the builder take the value as given. 0 removes the row cap and allows
        // the full-cache path again.
        this.maxDBrows = maxRows;
        builder.setMaxRows(maxRows);
    }

    public boolean isOrderRelevant() {
        // Always true here, so a cached query marked modified is never reused and the database
        // answers instead.
        return orderRelevant;
    }

    protected void setQueryTimeLimit(int qTimeLimit) { // queryTimeLimit is in milisecunds
        // Each row of a later run compares against this field, so a change affects only the runs
        // that follow.
        queryTimeLimit = qTimeLimit;
    }

    protected void setMaxExecuteTime(int maxExeTime) {
        maxExecuteTime = maxExeTime;
    }

  /**
   * Turns cached handles into shells. Handles found in neither the transaction cache nor the
   * datastruct cache go to result.lazy for getQueryByOIds, and null entries are dropped.
   */
  public QueryResult getCachedResults(QueryResult result)
                  throws DataObjectException {
    Vector cachedHandles = result.DOs;
    // A result without a handle list is passed on as null.
    if (cachedHandles == null){
        return null;
    }
    result.DOs = new Vector();
    result.lazy = new Vector();
    DOShell shell = null;
    UserLinkDO cacheDO = null;
    UserLinkDataStruct cacheDS = null;
    String handle = "";
    String cachePrefix = getLogicalDatabase() + "." + "SHKUserGroupTable" + ".";

    for( int i=0; i< cachedHandles.size(); i++){
      // Null entries are skipped, so result.DOs can be shorter than the handle list.
      if (cachedHandles.get(i) != null) {
        cacheDO = null;
        cacheDS = null;
        handle = (String)cachedHandles.get(i);
        // Each shell starts with only its handle. The object is filled in below, or later by
        // getQueryByOIds.
        shell = new DOShell(handle);
        // Lookup errors are swallowed, so that handle simply becomes lazy.
        if( transaction != null && _tr_(transaction).getTransactionCache() != null && !loadData){
                    try{
                      cacheDO = (UserLinkDO)_tr_(transaction).getTransactionCache().getDOByHandle(cachePrefix + handle);
                    } catch (Exception e) {}
        }
        if ( cacheDO==null ) {
          cacheDS = (UserLinkDataStruct) 
                  UserLinkDO.cache.getDataStructByHandle(cachePrefix + handle);
          if (cacheDS != null) {
            try {
              // A cached struct only supplies the OID for building the object. A construction
              // error leaves the shell lazy.
              cacheDO = UserLinkDO.ceInternal(cacheDS.get_OId(), transaction);
            } catch (Exception e) {}
          }
        }
        if ( cacheDO == null ) {
            result.lazy.add(shell);
        } else {
            shell.dataObject = cacheDO;
        }
        // Every shell goes into result.DOs, loaded or not, so the cached order is kept.
        // result.lazy holds the same shell objects.
        result.DOs.add(shell);
      }
    }
    return result;
  }


  public UserLinkDO getNextDO ()
    throws DataObjectException, NonUniqueQueryException {

    if (needToRun) {
      // Only the first call runs the query. Later calls only advance arrayIndex.
      runQuery();
    }
    if (null == DOs) {
      // DOs can still be null when an earlier run threw before setting it. needToRun is then
      // false, so the call returns null instead of running again.
      return null;
    }
    if (arrayIndex < DOs.length) {
      return DOs[arrayIndex++];
    } else {
      // Past the end it keeps returning null. Only reset() and a new run start over.
      return null;
    }
  }


  /**
   * The handle has the form database.SHKUserGroupTable.oid. Cached hits with a different cache
   * handle are removed.
   */
  public void setQueryOId (ObjectId oid) {
    // Example: logical database db1 and oid 100 give db1.SHKUserGroupTable.100.
    String handle = getLogicalDatabase() + "." + "SHKUserGroupTable" + "." + oid.toString();

    if (UserLinkDO.cache.isFull() && UserLinkDO.isFullCacheNeeded) {
      UserLinkDataStruct DS = null;
      // drop the cached hits whose handle differs from the queried one
      for (int i = 0; i < cacheHits.size(); i++) {
        DS = (UserLinkDataStruct)cacheHits.elementAt(i);
        String cacheHandle = null;
        try {
            // A hit whose handle cannot be read is kept.
            cacheHandle = DS.get_CacheHandle();
        } catch (Exception e) {
        }
        if (cacheHandle != null && !cacheHandle.equals(handle)) {
          // i is stepped back so the element shifted into slot i is checked too.
          cacheHits.removeElementAt(i--);
        }
      }
    }

    // Only the first OID condition keeps the OID fast path. A second one counts as an ordinary
    // condition.
    if( isQueryByOId ) {
      hasNonOidCond = true;
    } else {
      // Only the first OID's handle is kept for the fast path. Later OIDs go only into the SQL and
      // the cache condition.
      currentHandle = handle;
    }
    isQueryByOId = true;

    // adding condition in query item
    try {
      // Index 2 matches UserLinkDataStruct.get_Value, which returns the cache handle for that
      // index.
      Condition cond = new Condition (2, handle, "=");
      queryItem.addCond(cond);
    } catch (Exception e) {
        // A failure is only logged. The SQL condition below is still added, so the database result
        // stays correct.
        UserLinkDO.printMsg(7, " UserLinkQuery class\n : condition are not added");
    }

    builder.addWhere (UserLinkDO.PrimaryKey, oid.toBigDecimal(), "=");
  }

  /**
   * The argument is parsed as an ObjectId, so it must be a bare OID, not a prefixed cache handle.
   */
  public void setQueryHandle (String handle) throws ObjectIdException {
      ObjectId oid = new ObjectId(handle);
      setQueryOId(oid);
  }


  public void requireUniqueInstance () {

    // Cleared by reset(), so call it after any reset and before the first getNextDO.
    uniqueInstance = true;
  }

  public void setLoadData (boolean newValue) {

    // Also cleared by reset(). Set it after reset() and before the query runs, or it has no
    // effect.
    loadData = newValue;
  }


  public void reset () {
    // Once the datastruct cache grows past a positive count limit, the static flag turns the
    // full-cache path off for every later query of this class. Example: limit 1000 and size 1001.
    if ((UserLinkDO.cache.isFull()) 
        && (UserLinkDO.isFullCacheNeeded) 
        && (UserLinkDO.cache.getTableConfiguration().getFullCacheCountLimit()>0)
        && (UserLinkDO.cache.getCacheAdministration(0).getCacheSize()
            > UserLinkDO.cache.getTableConfiguration().getFullCacheCountLimit())) {
        UserLinkDO.isFullCacheNeeded = false;
    }

    // Recomputed below from the transaction when the full cache is in use. Otherwise it stays
    // false.
    tableModified = false;

    if ((UserLinkDO.cache.isFull()) 
        && (UserLinkDO.isFullCacheNeeded)) {

      // Starts as every cached struct. Each condition setter then removes the hits that fail its
      // test.
      cacheHits = new Vector();
      if (UserLinkDO.isAsynchCacheLoadNeeded()) {
        // While the cache is still loading asynchronously, the query is sent to the database. This
        // sets userHitDb, which later reset() calls do not clear.
        hitDatabase();
      } else {
          if (transaction != null &&
              _tr_(transaction).isTableModified("SHKUserGroupTable")) {
            // The hit list stays empty, and the full-cache path stays closed for this run.
            tableModified = true;
          } else {
              Map cacheContent = UserLinkDO.cache.getCacheContent();
              if (null != cacheContent) {
                  // Copied under the map's lock because the cache content is shared between
                  // queries.
                  synchronized (cacheContent) {
                      cacheHits.addAll(cacheContent.values());
                  }
              }
          }
      }
    }
    DOs = null;
    uniqueInstance = false;
    // The next getNextDO or getCount runs the query again with the conditions added after this
    // call.
    needToRun = true;
    isQueryByOId = false;
    hasNonOidCond = false;
    loadData = false;
    // Drops the SQL conditions only. readSkip, databaseLimit, maxDBrows, unique and the timeouts
    // keep their values.
    builder.reset();

    // queryItem is only replaced at caching level 2.
    if(UserLinkDO.cache.getLevelOfCaching() == 2){
        // A new item for this database collects the conditions added from now on.
        queryItem = ((QueryCache)UserLinkDO.cache).newQueryCacheItemInstance(logicalDatabase);
    }
    // Without simple caching every query is classed as complex.
    if (! UserLinkDO.isSimpleCacheUsed()){
        hitDb = true;
    }
  }

  /**
   * Fetch size, timeout and max execute time are applied before each execution. The result set is
   * kept for _runQuery and selectCount.
   */
  public ResultSet executeQuery (DBConnection conn) throws java.sql.SQLException {
    builder.setCurrentFetchSize(this.iCurrentFetchSize);
    builder.setCurrentQueryTimeout(this.iCurrentQueryTimeout);
    builder.setMaxExecuteTime(this.maxExecuteTime);
    // Kept in the field, which the callers read after dbQuery.query(this) returns.
    resultSet = builder.executeQuery(conn);
    return resultSet;
  }


  /**
   * Without a limit and before a run, a count(*) is sent instead of loading objects. Otherwise the
   * loaded array is counted, so databaseLimit 10 gives at most 10.
   */
  public int getCount() throws NonUniqueQueryException,
      DataObjectException,
      java.sql.SQLException, DatabaseManagerException {
        int rowCount = 0;

        if (needToRun && (this.databaseLimit == 0)) {
            // selectCount leaves needToRun true, so a later getNextDO still runs the full query.
            rowCount = this.selectCount();
        } else {
            if (needToRun) {
                runQuery();
            }
            // After a run, the count reflects readSkip and includes the objects merged from this
            // transaction in runQuery.
            rowCount = DOs.length;
        }

        return rowCount;
  }


  public void set_CursorType(int resultSetType, int resultSetConcurrency) {
    builder.setCursorType(resultSetType, resultSetConcurrency);
  }
  
  public void set_FetchSize(int iCurrentFetchSizeIn) {
    // Applied at the next executeQuery, not at once.
    iCurrentFetchSize = iCurrentFetchSizeIn;
  }

  public void set_QueryTimeout(int iQueryTimeoutIn) {
      // A negative timeout is replaced by the builder's default.
      iCurrentQueryTimeout = (iQueryTimeoutIn < 0) ? (QueryBuilder.getDefaultQueryTimeout()) : iQueryTimeoutIn;
  }

  /**
   * Swaps in a count select clause and restores the old one afterwards. resultSet is cleared so a
   * later run does not read the count row.
   */
  public int selectCount() throws java.sql.SQLException,
      DatabaseManagerException {
      int rowCount = 0;
      String tempClause = builder.getSelectClause();
      // The alias is read by name below, so both must match.
      builder.setSelectClause(" count(*) as \"counter\" ");
      DBQuery dbQuery = null;
      try {
          dbQuery = UserLinkDO.createQuery(transaction);
          dbQuery.query(this);
          // count(*) without grouping returns one row, so a single next() reaches it.
          resultSet.next();
          rowCount = resultSet.getInt("counter");
      } finally {
          // Also after a failed count, the query is released and the select clause restored.
          if (null != dbQuery) dbQuery.release();
          builder.close();
          // Cleared so a later run cannot read the count row by mistake.
          resultSet = null;
          builder.setSelectClause(tempClause);
      }

      return rowCount;
  }

  /**
   * -1 means never caching and 0 means always. Otherwise the used percentage of cache 0 must
   * exceed the setting times 100, so a setting of 0.5 gives a threshold of 50. Any statistics
   * error counts as not caching.
   */
  private boolean isCaching () {
      
    double cachePercentage = UserLinkDO.cache.getCachePercentage();
    
    double usedPercentage = 0.0;

    if (cachePercentage == -1) {
      return false;
    } else if (cachePercentage == 0) {
      return true;
    } else {
        try {
            usedPercentage = UserLinkDO.getConfigurationAdministration().
                  getStatistics().getCacheStatistics(0).
                  getUsedPercents();
        } catch (Exception ex) {
            return false;
        }
        
      // Example: a setting of 0.5 with 60 percent used gives true, while exactly 50 percent gives
      // false, since the test is strict.
      if (usedPercentage > UserLinkDO.cache.getCachePercentage() * 100) {
        return true;
      } else {
        return false;
      }
    }
  }

  /**
   * A null transaction stays null. Any other non-cached transaction fails the cast, which callers
   * must guard against.
   */
  private static CachedDBTransaction _tr_ (DBTransaction dbt) {
      return (CachedDBTransaction)dbt;
  }


/**
 * For a case-sensitive table the lower-case operator codes are swapped for their upper-case
 * counterparts, and "%xxxx" becomes "=".
 */
private String fixCaseSensitiveCondition(String cmp_op) {
    // Without case sensitivity the operator is returned unchanged.
    if( UserLinkDO.getConfigurationAdministration().getTableConfiguration().isCaseSensitive() ) {
        if( cmp_op.equals("%x%") ) {
            cmp_op = "%X%";
        } else if( cmp_op.equals("x%") ) {
            cmp_op = "X%";
        } else if( cmp_op.equals("%x") ) {
            cmp_op = "%X";
        } else if( cmp_op.equals("%xxxx") ) {
            cmp_op = "=";
        } else if( cmp_op.equals("x") ) {
            cmp_op = "X";
        } else if( cmp_op.equals("u") ) {
            cmp_op = "U";
        }
    }
    return cmp_op;
}


   /******************  FOREIGN KEYS AND MEMBERS **********************/

   /******* Managed data access method for foreign key Userid *********/
     public void setQueryUserid (UserDO x, String cmp_op) throws DataObjectException,
    QueryException {
     // Prefix that turns a hit's bare handle into a transaction-cache key.
     String cachePrefix = getLogicalDatabase() + "." + "SHKUserGroupTable" + ".";
     
     // A referenced DO from another transaction is rejected.
     if (transaction != null && x != null && x.get_transaction() != null &&
         !transaction.equals(x.get_transaction())) {
       // Thrown before any state changes, so the query keeps its earlier conditions.
       throw new DataObjectException(
         "Referenced DO doesn't belong the same transaction.");
     }
     // Any foreign-key condition turns off the OID fast path, even one that only the database
     // evaluates.
     hasNonOidCond = true;
        cmp_op = fixCaseSensitiveCondition(cmp_op);
        // adding condition in query item
        Condition cond = null;
        if (x!=null) {
            CoreDataStruct xDataStruct = x.get_DataStruct();
            // With a referenced DO, the cache condition stores its datastruct. With null x, it
            // stores null.
            cond = new Condition (UserLinkDO.COLUMN_USERID, xDataStruct, cmp_op);
        } else {
            cond = new Condition (UserLinkDO.COLUMN_USERID, x, cmp_op);
        }
        queryItem.addCond(cond);

      // The x, X, U and u operators are not evaluated against the cache, so they send the query to
      // the database.
      if (! (cmp_op.equals ("x") || cmp_op.equals("X") ||
      cmp_op.equals ("U") || cmp_op.equals("u"))) {
          if (UserLinkDO.cache.isFull() && UserLinkDO.isFullCacheNeeded) {
            UserLinkDO DO = null;
            UserLinkDataStruct DS = null;
                       // A modified table makes the in-memory hits unusable, so they are cleared
                       // and filtering is skipped from then on.
                       if (! tableModified && transaction != null &&
                           _tr_(transaction).isTableModified("")) {
                         tableModified = true;
                         cacheHits.clear();
                       }
            if (! tableModified) {
            // Each hit is turned into a DO, using the copy in this transaction's cache when there
            // is one, so the comparison sees that copy's values.
            for (int i = 0; i < cacheHits.size(); i++) {
                try {
                    boolean findInTransactionCache = false;
                    DS = (UserLinkDataStruct)cacheHits.elementAt(i);
                    if (transaction != null && 
                        _tr_(transaction).getTransactionCache() != null) {
                            DO = (UserLinkDO)_tr_(transaction).getTransactionCache().
                                getDOByHandle(cachePrefix + DS.get_Handle());
                            if (DO != null) 
                                findInTransactionCache = true;
                    }
                    if (!findInTransactionCache) {
                        DO = UserLinkDO.ceInternal(DS.get_OId(), transaction);
                    }
                } catch (Exception ex) {
                    // Any lookup failure ends the setter before the SQL condition is added.
                    throw new DataObjectException("Error in query member stuff", ex);
                }
                // Compared with the same operator that goes into the SQL, after the
                // case-sensitivity rewrite.
                UserDO columnValue = DO.getUserid();
                // i is stepped back after removal so the element shifted into slot i is also
                // checked.
                if( !QueryBuilder.compare(columnValue, x, cmp_op)) {
            // hit does not fulfill the condition
                cacheHits.removeElementAt(i--);
                }
            }
            }
          }
      } else {
        // The hit list is left as it is. hitDb makes _runQuery skip the full-cache path.
        hitDb = true;
      }
      // Reached on every path that does not throw, so the database query always carries the
      // condition.
      builder.addWhere (UserLinkDO.Userid, x, cmp_op);
    }
    


    /**
     * If the referenced group is in the transaction cache, the DO variant is used so the
     * comparison sees that copy. Otherwise hits are compared by ObjectId. A null x adds a
     * condition on null.
     */
    public void oid_setQueryUserid (ObjectId x, String cmp_op) throws DataObjectException,
      QueryException {
        String cachePrefix = getLogicalDatabase() + "." + "SHKUserGroupTable" + ".";
        String xStr = null;
        UserDO fkDO = null;

        if( x != null ) {
            xStr = x.toString();
            // Handle of the referenced user in the same logical database, used to find that user
            // in this transaction's cache.
            String fkCachePrefix = getLogicalDatabase() + "." + "SHKUserTable" 
                + "." + xStr;
            if (transaction != null && _tr_(transaction).getTransactionCache() != null) {
                fkDO = (UserDO)_tr_(this.transaction).
                    getTransactionCache().getDOByHandle(fkCachePrefix);
            }
        }
      
        if (x!=null && fkDO!=null) {
            // Delegates so the comparison uses the referenced DO. That path sets hasNonOidCond and
            // adds the SQL condition itself.
            this.setQueryUserid(fkDO, cmp_op);
        } else {
            hasNonOidCond = true;
            cmp_op = fixCaseSensitiveCondition(cmp_op);
            // adding condition in query item
            Condition cond = new Condition (UserLinkDO.COLUMN_USERID, x, cmp_op);
            queryItem.addCond(cond);

            if (! (cmp_op.equals ("x") || cmp_op.equals("X") || 
                   cmp_op.equals ("U") || cmp_op.equals("u"))) {
                if (UserLinkDO.cache.isFull() && UserLinkDO.isFullCacheNeeded) {
                    UserLinkDO DO = null;
                    UserLinkDataStruct DS = null;
                    if (! tableModified && transaction != null &&
                        _tr_(transaction).isTableModified("")) {
                        tableModified = true;
                        cacheHits.clear();
                    }
                    if (! tableModified) {
                        for (int i = 0; i < cacheHits.size(); i++) {
                            try {
                                boolean findInTransactionCache = false;
                                DS = (UserLinkDataStruct)cacheHits.elementAt(i);
                                if (transaction != null &&
                                    _tr_(transaction).getTransactionCache() != null) {
                                    DO = (UserLinkDO)_tr_(transaction).
                                        getTransactionCache().
                                        getDOByHandle(cachePrefix + DS.get_Handle());
                                    if( DO != null ) {
                                        findInTransactionCache = true;
                                    }
                                }
                                if (!findInTransactionCache) {
                                    DO = UserLinkDO.ceInternal(DS.get_OId(), transaction);
                                }
                            } catch (Exception ex) {
                                throw new DataObjectException("Error in query member stuff", ex);
                            }
                            // Compared by the stored id, without loading the referenced user.
                            ObjectId columnValue = DO.objectId_getUserid();
                            if ( !QueryBuilder.compare(columnValue, x, cmp_op) ) {
                                // hit does not fulfill the condition
                                cacheHits.removeElementAt(i--);
                            }
                        }
                    }
                }
            } else {
                hitDb = true;
            }
            // Passed as its string form. With a null x, xStr is null.
            builder.addWhere (UserLinkDO.Userid, xStr, cmp_op);
        }
    }


    /**
     * A value that does not form an ObjectId is reported as a DataObjectException.
     */
    public void oid_setQueryUserid (BigDecimal x, String cmp_op) throws DataObjectException,
      QueryException {
      try {
        // this executes already written method
        this.oid_setQueryUserid (new ObjectId (x), cmp_op);
      } catch (ObjectIdException e) {
        // The ObjectIdException is kept as the cause.
        throw new DataObjectException ("Failed to set", e);
      }
    }


   /******* Managed data access method for foreign key Groupid *********/
     public void setQueryGroupid (GroupDO x, String cmp_op) throws DataObjectException,
    QueryException {
     String cachePrefix = getLogicalDatabase() + "." + "SHKUserGroupTable" + ".";
     
     // Same transaction rule as for users: a group DO from another transaction is rejected before
     // any state changes.
     if (transaction != null && x != null && x.get_transaction() != null &&
         !transaction.equals(x.get_transaction())) {
       throw new DataObjectException(
         "Referenced DO doesn't belong the same transaction.");
     }
     // As with users, any group condition turns off the OID fast path.
     hasNonOidCond = true;
        cmp_op = fixCaseSensitiveCondition(cmp_op);
        // adding condition in query item
        Condition cond = null;
        if (x!=null) {
            CoreDataStruct xDataStruct = x.get_DataStruct();
            cond = new Condition (UserLinkDO.COLUMN_GROUPID, xDataStruct, cmp_op);
        } else {
            cond = new Condition (UserLinkDO.COLUMN_GROUPID, x, cmp_op);
        }
        queryItem.addCond(cond);

      if (! (cmp_op.equals ("x") || cmp_op.equals("X") ||
      cmp_op.equals ("U") || cmp_op.equals("u"))) {
          if (UserLinkDO.cache.isFull() && UserLinkDO.isFullCacheNeeded) {
            UserLinkDO DO = null;
            UserLinkDataStruct DS = null;
                       // Once the transaction has changed tables, the hits are cleared and
                       // filtering stops, until reset() recomputes tableModified.
                       if (! tableModified && transaction != null &&
                           _tr_(transaction).isTableModified("")) {
                         tableModified = true;
                         cacheHits.clear();
                       }
            if (! tableModified) {
            for (int i = 0; i < cacheHits.size(); i++) {
                try {
                    boolean findInTransactionCache = false;
                    DS = (UserLinkDataStruct)cacheHits.elementAt(i);
                    if (transaction != null && 
                        _tr_(transaction).getTransactionCache() != null) {
                            DO = (UserLinkDO)_tr_(transaction).getTransactionCache().
                                getDOByHandle(cachePrefix + DS.get_Handle());
                            if (DO != null) 
                                findInTransactionCache = true;
                    }
                    if (!findInTransactionCache) {
                        DO = UserLinkDO.ceInternal(DS.get_OId(), transaction);
                    }
                } catch (Exception ex) {
                    throw new DataObjectException("Error in query member stuff", ex);
                }
                // The hit's group is compared with x using the same operator as the SQL.
                GroupDO columnValue = DO.getGroupid();
                if( !QueryBuilder.compare(columnValue, x, cmp_op)) {
            // hit does not fulfill the condition
                cacheHits.removeElementAt(i--);
                }
            }
            }
          }
      } else {
        // Operators not evaluated in memory send the query to the database.
        hitDb = true;
      }
      // Added whether or not the hits were filtered.
      builder.addWhere (UserLinkDO.Groupid, x, cmp_op);
    }
    


    /**
     * Same scheme as oid_setQueryUserid, on column index 1.
     */
    public void oid_setQueryGroupid (ObjectId x, String cmp_op) throws DataObjectException,
      QueryException {
        String cachePrefix = getLogicalDatabase() + "." + "SHKUserGroupTable" + ".";
        String xStr = null;
        GroupDO fkDO = null;

        if( x != null ) {
            xStr = x.toString();
            // Handle of the referenced group in the same logical database.
            String fkCachePrefix = getLogicalDatabase() + "." + "SHKGroupTable" 
                + "." + xStr;
            if (transaction != null && _tr_(transaction).getTransactionCache() != null) {
                fkDO = (GroupDO)_tr_(this.transaction).
                    getTransactionCache().getDOByHandle(fkCachePrefix);
            }
        }
      
        if (x!=null && fkDO!=null) {
            // Delegates when the group is in this transaction's cache, so the DO comparison
            // applies.
            this.setQueryGroupid(fkDO, cmp_op);
        } else {
            hasNonOidCond = true;
            cmp_op = fixCaseSensitiveCondition(cmp_op);
            // adding condition in query item
            Condition cond = new Condition (UserLinkDO.COLUMN_GROUPID, x, cmp_op);
            queryItem.addCond(cond);

            if (! (cmp_op.equals ("x") || cmp_op.equals("X") || 
                   cmp_op.equals ("U") || cmp_op.equals("u"))) {
                if (UserLinkDO.cache.isFull() && UserLinkDO.isFullCacheNeeded) {
                    UserLinkDO DO = null;
                    UserLinkDataStruct DS = null;
                    if (! tableModified && transaction != null &&
                        _tr_(transaction).isTableModified("")) {
                        tableModified = true;
                        cacheHits.clear();
                    }
                    if (! tableModified) {
                        for (int i = 0; i < cacheHits.size(); i++) {
                            try {
                                boolean findInTransactionCache = false;
                                DS = (UserLinkDataStruct)cacheHits.elementAt(i);
                                if (transaction != null &&
                                    _tr_(transaction).getTransactionCache() != null) {
                                    DO = (UserLinkDO)_tr_(transaction).
                                        getTransactionCache().
                                        getDOByHandle(cachePrefix + DS.get_Handle());
                                    if( DO != null ) {
                                        findInTransactionCache = true;
                                    }
                                }
                                if (!findInTransactionCache) {
                                    DO = UserLinkDO.ceInternal(DS.get_OId(), transaction);
                                }
                            } catch (Exception ex) {
                                throw new DataObjectException("Error in query member stuff", ex);
                            }
                            // Compared by the stored group id, without loading the group.
                            ObjectId columnValue = DO.objectId_getGroupid();
                            if ( !QueryBuilder.compare(columnValue, x, cmp_op) ) {
                                // hit does not fulfill the condition
                                cacheHits.removeElementAt(i--);
                            }
                        }
                    }
                }
            } else {
                hitDb = true;
            }
            // As with users, the id goes to the SQL as a string, or null.
            builder.addWhere (UserLinkDO.Groupid, xStr, cmp_op);
        }
    }


    public void oid_setQueryGroupid (BigDecimal x, String cmp_op) throws DataObjectException,
      QueryException {
      // The BigDecimal is turned into an ObjectId first, so both overloads share one code path.
      try {
        // this executes already written method
        this.oid_setQueryGroupid (new ObjectId (x), cmp_op);
      } catch (ObjectIdException e) {
        throw new DataObjectException ("Failed to set", e);
      }
    }


    /**
     * Column 0 maps to Userid and 1 to Groupid, matching the Condition indices. A null value sets
     * a null ObjectId, other columns are ignored, and failures are only printed.
     */
    public static void _helperReconstrQuery(UserLinkQuery q, int col, String value, String op) {
        try {
            switch (col) {
                // Values arrive as strings and are parsed as BigDecimal. A malformed number is
                // caught below and printed, and no condition is added.
                case UserLinkDO.COLUMN_USERID: if( null == value ) { q.oid_setQueryUserid((ObjectId)null,op); } else { q.oid_setQueryUserid(new BigDecimal(value),op); }; break;
            case UserLinkDO.COLUMN_GROUPID: if( null == value ) { q.oid_setQueryGroupid((ObjectId)null,op); } else { q.oid_setQueryGroupid(new BigDecimal(value),op); }; break;
            }
        } catch (Exception e) {
            System.out.println("**************************  _helperReconstrQuery catch blok");
        }
    } // end of reconstruct

    /**
     * The caller may add anything through the builder, so the query is marked for the database.
     */
    public QueryBuilder getQueryBuilder() {
        // Marked before the builder is returned, so merely fetching it sends the next run to the
        // database.
        hitDb = true;
        return builder;
    }

    public static void saveCache (String root) {
      // Same path scheme as loadCache, so a cache saved under a root is found again from the same
      // root.
      String path = "org.enhydra.shark.usergroup.data.UserLink";
      // Example: root "/c" on a Unix system gives
      // /c/org/enhydra/shark/usergroup/data/UserLink/UserLink.
      String fullPath = 
          root + File.separatorChar + 
          path.replace('.', File.separatorChar) + File.separatorChar + "UserLink";
      // Only a QueryCacheImpl cache is saved.
      if (UserLinkDO.cache instanceof QueryCacheImpl) {
        ((QueryCacheImpl)UserLinkDO.cache).saveCache(
                  UserLinkDO.class, fullPath);
      }
    }


    public static void loadCache (String root) {
      String path = "org.enhydra.shark.usergroup.data.UserLink";
      String fullPath = 
          root + File.separatorChar + 
          path.replace('.', File.separatorChar) + File.separatorChar + "UserLink";
      // Other cache types are left untouched. The query class is passed in along with the DO
      // class.
      if (UserLinkDO.cache instanceof QueryCacheImpl) {
        ((QueryCacheImpl)UserLinkDO.cache).loadCache(
                  UserLinkDO.class,
                  UserLinkQuery.class, fullPath);
      }
    }

}
