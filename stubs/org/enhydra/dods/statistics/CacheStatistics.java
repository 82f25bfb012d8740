// Stand-in for the persistence runtime's class of the same name (see README): accesses and hits of
// one cache, and how full it is.
package org.enhydra.dods.statistics;

import org.enhydra.dods.cache.CacheAdministration;

public class CacheStatistics {

    private final CacheAdministration cache;

    private int accessNum;

    private int hitsNum;

    public CacheStatistics(CacheAdministration cache) {
        this.cache = cache;
    }

    public synchronized void incrementCacheAccessNum(int num) {
        accessNum += num;
    }

    public synchronized void incrementCacheHitsNum(int num) {
        hitsNum += num;
    }

    public synchronized int getCacheHitsNum() {
        return hitsNum;
    }

    /** Entries held, in percent of the maximum; 0 for an unbounded or switched-off cache. */
    public double getUsedPercents() {
        int max = cache.getMaxCacheSize();
        return max > 0 ? 100.0 * cache.getCacheSize() / max : 0;
    }

    synchronized void clear() {
        accessNum = 0;
        hitsNum = 0;
    }
}
