// Stand-in for the persistence runtime's interface of the same name (see README): the query caches
// of a data object class, keyed by logical database and SQL text.
package org.enhydra.dods.cache;

public interface QueryCache {

    QueryCacheItem newQueryCacheItemInstance(String database);

    void addSimpleQuery(QueryCacheItem item);

    void addComplexQuery(QueryCacheItem item);

    void addMultiJoinQuery(QueryCacheItem item);

    QueryCacheItem getSimpleQueryCacheItem(String database, String queryId);

    QueryCacheItem getComplexQueryCacheItem(String database, String queryId);

    QueryCacheItem getMultiJoinQueryCacheItem(String database, String queryId);

    /** The first limit handles (0: all), fewer if maxRows (0: any) is reached first. */
    QueryResult getSimpleQueryResults(String database, String queryId, int limit, int maxRows);

    /** As above; with unique, a repeated handle is skipped and counted in skippedUnique. */
    QueryResult getSimpleQueryResults(String database, String queryId, int limit, int maxRows, boolean unique);

    QueryResult getComplexQueryResults(String database, String queryId, int limit, int maxRows);

    QueryResult getComplexQueryResults(String database, String queryId, int limit, int maxRows, boolean unique);

    QueryResult getMultiJoinQueryResults(String database, String queryId, int limit, int maxRows);

    QueryResult getMultiJoinQueryResults(String database, String queryId, int limit, int maxRows, boolean unique);

    /** A row made invisible is left out of lookups and query results until made visible. */
    void makeInvisible(String cacheHandle);

    void makeVisible(String cacheHandle);
}
