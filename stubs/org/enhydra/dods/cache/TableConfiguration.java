// Stand-in for the persistence runtime's table configuration (see README): the settings of
// DatabaseManager.DB.<db>.<table>; an absent key takes the default noted.
package org.enhydra.dods.cache;

import com.lutris.util.Config;
import com.lutris.util.ConfigException;

import java.sql.ResultSet;

public class TableConfiguration {

    private boolean readOnly = false;

    private boolean lazyLoading = false;

    private boolean caseSensitive = false;

    /** 1: the object id is written by the insert, 2: the database generates keys. */
    private int objectIdentityType = 1;

    /** 0: never a full cache, negative: always, positive: only for fewer rows than this. */
    private int fullCacheCountLimit = 0;

    private int initCachesResultSetType = ResultSet.TYPE_FORWARD_ONLY;

    private int initCachesResultSetConcurrency = ResultSet.CONCUR_READ_ONLY;

    private Integer queryTimeLimit = null;

    private int maxExecuteTime = 0;

    private int queryTimeout = 0;

    private int defaultFetchSize = -1;

    private int defaultMaxRows = -1;

    public TableConfiguration(Config table) throws ConfigException {
        if (null == table) {
            return;
        }
        readOnly = table.getBoolean("ReadOnly", readOnly);
        lazyLoading = table.getBoolean("LazyLoading", lazyLoading);
        caseSensitive = table.getBoolean("CaseSensitive", caseSensitive);
        objectIdentityType = table.getInt("ObjectIdentityType", objectIdentityType);
        fullCacheCountLimit = table.getInt("FullCacheCountLimit", fullCacheCountLimit);
        initCachesResultSetType = table.getInt("InitCachesResultSetType", initCachesResultSetType);
        initCachesResultSetConcurrency = table.getInt("InitCachesResultSetConcurrency", initCachesResultSetConcurrency);
        if (null != table.getString("QueryTimeLimit", null)) {
            queryTimeLimit = Integer.valueOf(table.getInt("QueryTimeLimit", 0));
        }
        maxExecuteTime = table.getInt("MaxExecuteTime", maxExecuteTime);
        queryTimeout = table.getInt("QueryTimeout", queryTimeout);
        defaultFetchSize = table.getInt("DefaultFetchSize", defaultFetchSize);
        defaultMaxRows = table.getInt("DefaultMaxRows", defaultMaxRows);
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isLazyLoading() {
        return lazyLoading;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public int getObjectIdentityType() {
        return objectIdentityType;
    }

    public int getFullCacheCountLimit() {
        return fullCacheCountLimit;
    }

    public int getInitCachesResultSetType() {
        return initCachesResultSetType;
    }

    public int getInitCachesResultSetConcurrency() {
        return initCachesResultSetConcurrency;
    }

    public Integer getQueryTimeLimit() {
        return queryTimeLimit;
    }

    public int getMaxExecuteTime() {
        return maxExecuteTime;
    }

    public int getQueryTimeout() {
        return queryTimeout;
    }

    public int getDefaultFetchSize() {
        return defaultFetchSize;
    }

    public int getDefaultMaxRows() {
        return defaultMaxRows;
    }
}
