// Stand-in for the persistence runtime's interface of the same name (see README): one cache, by
// number 0 data structs, 1 simple, 2 complex, 3 multi-join queries.
package org.enhydra.dods.cache;

public interface CacheAdministration {

    int getCacheSize();

    /** Negative for no limit, 0 for no caching. */
    int getMaxCacheSize();

    void setMaxCacheSize(int maxCacheSize);

    /** Drops the cache's content. */
    void refresh();

    void disable();

    void enable();
}
