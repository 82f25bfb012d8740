// Stand-in for the persistence runtime's class of the same name (see README): what a data object
// class did (inserts, updates, deletes, lazy loads, queries and their times) and the statistics of
// its caches: 0 data structs, 1 simple, 2 complex, 3 multi-join queries.
package org.enhydra.dods.statistics;

import org.enhydra.dods.cache.ConfigurationAdministration;

public class Statistics {

    private final CacheStatistics[] caches = new CacheStatistics[4];

    private int insertNum;

    private int updateNum;

    private int deleteNum;

    private int lazyLoadingNum;

    private int queryNum;

    private long queryTime;

    private int queryByOIdNum;

    private long queryByOIdTime;

    private int queryByOIdCount;

    public Statistics(ConfigurationAdministration cache) {
        for (int i = 0; i < caches.length; i++) {
            caches[i] = new CacheStatistics(cache.getCacheAdministration(i));
        }
    }

    public CacheStatistics getCacheStatistics(int cache) {
        return caches[cache];
    }

    public synchronized void incrementInsertNum() {
        insertNum++;
    }

    public synchronized void incrementUpdateNum() {
        updateNum++;
    }

    public synchronized void incrementDeleteNum() {
        deleteNum++;
    }

    public synchronized void incrementLazyLoadingNum() {
        lazyLoadingNum++;
    }

    public synchronized void incrementQueryNum() {
        queryNum++;
    }

    public synchronized void incrementQueryByOIdNum() {
        queryByOIdNum++;
    }

    public synchronized void updateQueryAverageTime(int time) {
        queryTime += time;
    }

    /** Adds the time that loading num objects by their ids took. */
    public synchronized void updateQueryByOIdAverageTime(int time, int num) {
        queryByOIdTime += time;
        queryByOIdCount += num;
    }

    public synchronized int getQueryByOIdAverageTime() {
        return 0 == queryByOIdCount ? 0 : (int) (queryByOIdTime / queryByOIdCount);
    }

    public synchronized void clear() {
        insertNum = updateNum = deleteNum = lazyLoadingNum = queryNum = queryByOIdNum = queryByOIdCount = 0;
        queryTime = queryByOIdTime = 0;
        for (CacheStatistics stat : caches) {
            stat.clear();
        }
    }
}
