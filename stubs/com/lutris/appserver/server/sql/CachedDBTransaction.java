// Stand-in for the persistence runtime's interface of the same name (see README).
package com.lutris.appserver.server.sql;

import java.util.List;

import org.enhydra.dods.cache.QueryCacheItem;

public interface CachedDBTransaction extends DBTransaction {

    TransactionCache getTransactionCache();

    /** True while statements are queued and not yet written. */
    boolean isHolding();

    /** True if this transaction changed the table; "" stands for any table. */
    boolean isTableModified(String table);

    /** True if queries write the queued statements first. */
    boolean getAutoWrite();

    void dontAggregateDOModifications();

    /**
     * The given objects, without those this transaction deleted, plus the objects of the table it
     * changed that meet every condition of the query item.
     */
    List checkChanged(String table, QueryCacheItem item, CoreDO[] objects);

    void addDeletedDO(CoreDO obj);

    void resetDeletedDOs();
}
