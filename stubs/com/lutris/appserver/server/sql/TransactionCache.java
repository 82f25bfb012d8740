// Stand-in for the persistence runtime's transaction cache (see README): the data objects of one
// transaction, by handle "<database>.<table>.<oid>".
package com.lutris.appserver.server.sql;

import java.util.HashMap;
import java.util.Map;

public class TransactionCache {

    private final Map content = new HashMap();

    public CoreDO getDOByHandle(String handle) {
        return (CoreDO) content.get(handle);
    }

    public void addDO(CoreDO obj) throws DatabaseManagerException {
        content.put(obj.get_CacheHandle(), obj);
    }

    public Map getCacheContent() {
        return content;
    }
}
