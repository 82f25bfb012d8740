// Stand-in for the persistence runtime's class of the same name (see README): the logical
// databases that the settings file names.
package com.lutris.appserver.server.sql;

import com.lutris.appserver.server.sql.standard.StandardLogicalDatabase;
import com.lutris.util.Config;

public abstract class DatabaseManager {

    /** The DatabaseManager section of the settings. */
    public abstract Config getConfig();

    public abstract String getDefaultDB();

    public abstract StandardLogicalDatabase findLogicalDatabase(String dbName) throws DatabaseManagerException;

    /** The vendor type ("ClassType") of a logical database. */
    public abstract String logicalDatabaseType(String dbName) throws DatabaseManagerException;

    public abstract DBTransaction createTransaction(String dbName) throws DatabaseManagerException;

    /** A query runner with a connection of its own, for work outside a transaction. */
    public abstract DBQuery createQuery(String dbName) throws DatabaseManagerException;

    /** A new object id, unique in the default database across runs. */
    public abstract ObjectId allocateObjectId() throws ObjectIdException;
}
