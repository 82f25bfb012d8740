// Stand-in for the persistence runtime's class of the same name (see README): the data-struct
// cache of one data object class, read-only row snapshots by handle "<db>.<table>.<oid>", and the
// cache settings of DatabaseManager.DB.<db>.<table>.cache (an absent key takes the default noted).
package org.enhydra.dods.cache;

import com.lutris.appserver.server.sql.CoreDataStruct;
import com.lutris.util.Config;
import com.lutris.util.ConfigException;

import java.util.Map;

import org.enhydra.dods.exceptions.CacheObjectException;
import org.enhydra.dods.statistics.Statistics;

public abstract class DataStructCache implements ConfigurationAdministration {

    private static final String[] CACHE_SIZE_KEYS = { "MaxCacheSize", "MaxSimpleCacheSize", "MaxComplexCacheSize", "MaxMultiJoinCacheSize" };

    protected final CacheStore<CoreDataStruct> data = new CacheStore<CoreDataStruct>();

    private TableConfiguration tableConfiguration;

    private Statistics statistics;

    private boolean full = false;

    /** null: no initial load, "*": every row, otherwise the WHERE clause of the rows to load. */
    private String initialQueryCache = null;

    private int initialDSCacheSize = 0;

    private int initialCacheFetchSize = 0;

    private int queryTimeoutCacheInit = 0;

    private int queryTimeLimitCacheInit = 0;

    private int maxExecuteTimeCacheInit = 0;

    private int synchLoadRowCountLimit = 0;

    private int simpleCacheRowCountLimit = 0;

    /** Negative: the cache is loaded at once; otherwise a loader of that priority fills it. */
    private int asynchLoadPriority = -1;

    /** 2: queries are cached too. */
    private int levelOfCaching = 2;

    /** -1: never select object ids only, 0: always, else when the cache is fuller (percent / 100). */
    private double cachePercentage = -1;

    protected DataStructCache() {
        try {
            tableConfiguration = new TableConfiguration(null);
        } catch (ConfigException e) {
            throw new IllegalStateException(e);
        }
    }

    public abstract DataStructCache newInstance();

    public void readConfiguration(Config table, Config cache, String database) throws CacheObjectException {
        try {
            tableConfiguration = new TableConfiguration(table);
            if (null == cache) {
                return;
            }
            for (int i = 0; i < CACHE_SIZE_KEYS.length; i++) {
                getCacheAdministration(i).setMaxCacheSize(cache.getInt(CACHE_SIZE_KEYS[i], 0));
            }
            initialQueryCache = cache.getString("InitialQueryCache", initialQueryCache);
            initialDSCacheSize = cache.getInt("InitialDSCacheSize", initialDSCacheSize);
            initialCacheFetchSize = cache.getInt("InitialCacheFetchSize", initialCacheFetchSize);
            queryTimeoutCacheInit = cache.getInt("QueryTimeoutCacheInit", queryTimeoutCacheInit);
            queryTimeLimitCacheInit = cache.getInt("QueryTimeLimitCacheInit", queryTimeLimitCacheInit);
            maxExecuteTimeCacheInit = cache.getInt("MaxExecuteTimeCacheInit", maxExecuteTimeCacheInit);
            synchLoadRowCountLimit = cache.getInt("SynchLoadRowCountLimit", synchLoadRowCountLimit);
            simpleCacheRowCountLimit = cache.getInt("SimpleCacheRowCountLimit", simpleCacheRowCountLimit);
            asynchLoadPriority = cache.getInt("AsynchLoadPriority", asynchLoadPriority);
            levelOfCaching = cache.getInt("LevelOfCaching", levelOfCaching);
            cachePercentage = cache.getDouble("CachePercentage", cachePercentage);
            if (cache.getBoolean("Disabled", false)) {
                data.disable();
            }
        } catch (ConfigException e) {
            throw new CacheObjectException("Cache settings of " + database + ": " + e.getMessage());
        }
    }

    public TableConfiguration getTableConfiguration() {
        return tableConfiguration;
    }

    public synchronized Statistics getStatistics() {
        if (null == statistics) {
            statistics = new Statistics(this);
        }
        return statistics;
    }

    public void refreshStatistics() {
        getStatistics().clear();
    }

    public boolean isDisabled() {
        return data.isDisabled();
    }

    /** The cache can hold the whole table: no size limit, and every row is loaded. */
    public void checkFull() {
        full = data.getMaxCacheSize() < 0 && "*".equals(initialQueryCache);
    }

    public boolean isFull() {
        return full && !data.isDisabled();
    }

    public void addDataStruct(CoreDataStruct ds) {
        data.add(ds.get_CacheHandle(), ds);
    }

    /** Stores a written row; returns the snapshot the cache holds for it. */
    public CoreDataStruct updateDataStruct(CoreDataStruct ds) {
        data.add(ds.get_CacheHandle(), ds);
        return ds;
    }

    public void deleteDataStruct(CoreDataStruct ds) {
        removeDataStruct(ds.get_CacheHandle());
    }

    public CoreDataStruct removeDataStruct(CoreDataStruct ds) {
        synchronized (data) {
            return data.remove(ds.get_CacheHandle());
        }
    }

    public void removeDataStruct(String handle) {
        synchronized (data) {
            data.remove(handle);
        }
    }

    public CoreDataStruct getDataStructByHandle(String handle) {
        synchronized (data) {
            return data.get(handle);
        }
    }

    public Map getCacheContent() {
        return data;
    }

    public String getInitialQueryCache() {
        return initialQueryCache;
    }

    public int getInitialDSCacheSize() {
        return initialDSCacheSize;
    }

    public int getInitialCacheFetchSize() {
        return initialCacheFetchSize;
    }

    public int getQueryTimeoutCacheInit() {
        return queryTimeoutCacheInit;
    }

    public int getQueryTimeLimitCacheInit() {
        return queryTimeLimitCacheInit;
    }

    public int getMaxExecuteTimeCacheInit() {
        return maxExecuteTimeCacheInit;
    }

    public int getSynchLoadRowCountLimit() {
        return synchLoadRowCountLimit;
    }

    public int getSimpleCacheRowCountLimit() {
        return simpleCacheRowCountLimit;
    }

    public int getAsynchLoadPriority() {
        return asynchLoadPriority;
    }

    void setAsynchLoadPriority(int priority) {
        asynchLoadPriority = priority;
    }

    public int getLevelOfCaching() {
        return levelOfCaching;
    }

    public double getCachePercentage() {
        return cachePercentage;
    }
}
