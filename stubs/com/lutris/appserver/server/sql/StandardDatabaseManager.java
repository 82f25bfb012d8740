// Stand-in for the persistence runtime's class of the same name (see README): reads the
// DatabaseManager section of the settings and opens JDBC connections to its logical databases.
package com.lutris.appserver.server.sql;

import com.lutris.appserver.server.sql.standard.StandardLogicalDatabase;
import com.lutris.util.Config;
import com.lutris.util.ConfigException;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class StandardDatabaseManager extends DatabaseManager {

    private final Config config;

    private final Map<String, StandardLogicalDatabase> databases = new HashMap<String, StandardLogicalDatabase>();

    private final String defaultDB;

    private final DatabaseManagerConfiguration managerConfiguration;

    public StandardDatabaseManager(Config config) throws ConfigException {
        this.config = config;
        String[] names = config.getStrings("Databases");
        if (0 == names.length) {
            throw new ConfigException("DatabaseManager.Databases[] names no database");
        }
        for (String name : names) {
            Config section = config.getSection("DB." + name);
            if (null == section) {
                throw new ConfigException("No DatabaseManager.DB." + name + " settings");
            }
            databases.put(name, new StandardLogicalDatabase(name, section));
        }
        defaultDB = config.getString("DefaultDatabase", names[0]);
        managerConfiguration = new DatabaseManagerConfiguration(config);
    }

    public Config getConfig() {
        return config;
    }

    public String getDefaultDB() {
        return defaultDB;
    }

    public DatabaseManagerConfiguration getDatabaseManagerConfiguration() {
        return managerConfiguration;
    }

    public StandardLogicalDatabase findLogicalDatabase(String dbName) throws DatabaseManagerException {
        StandardLogicalDatabase db = databases.get(dbName);
        if (null == db) {
            throw new DatabaseManagerException("Unknown logical database: " + dbName);
        }
        return db;
    }

    public String logicalDatabaseType(String dbName) throws DatabaseManagerException {
        return findLogicalDatabase(dbName).getType();
    }

    public DBTransaction createTransaction(String dbName) throws DatabaseManagerException {
        return new StandardDBTransaction(dbName, connect(dbName, false));
    }

    public DBQuery createQuery(String dbName) throws DatabaseManagerException {
        return new StandardDBQuery(connect(dbName, true), true);
    }

    private StandardDBConnection connect(String dbName, boolean autoCommit) throws DatabaseManagerException {
        try {
            StandardDBConnection conn = new StandardDBConnection(findLogicalDatabase(dbName).getConnection());
            conn.getConnection().setAutoCommit(autoCommit);
            return conn;
        } catch (SQLException e) {
            throw new DatabaseManagerException("Cannot connect to " + dbName, e);
        }
    }

    public ObjectId allocateObjectId() throws ObjectIdException {
        try {
            return findLogicalDatabase(defaultDB).allocateObjectId();
        } catch (DatabaseManagerException e) {
            throw new ObjectIdException(e.getMessage());
        }
    }
}
