// Stand-in for the persistence runtime's database manager configuration (see README).
package com.lutris.appserver.server.sql;

import com.lutris.util.Config;
import com.lutris.util.ConfigException;

import java.io.File;

public class DatabaseManagerConfiguration {

    private final String cachePersistenceRoot;

    private final boolean cachePersistenceOnDisableCaching;

    public DatabaseManagerConfiguration(Config config) throws ConfigException {
        cachePersistenceRoot = config.getString("CachePersistenceRoot", System.getProperty("java.io.tmpdir") + File.separator + "dods-cache");
        cachePersistenceOnDisableCaching = config.getBoolean("CachePersistenceOnDisableCaching", false);
    }

    public String getCachePersistenceRoot() {
        return cachePersistenceRoot;
    }

    public boolean isCachePersistenceOnDisableCaching() {
        return cachePersistenceOnDisableCaching;
    }
}
