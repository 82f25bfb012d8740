// Stand-in for the persistence runtime's class of the same name (see README): the per-database
// switches of DatabaseManager.DB.<name> in the settings; an absent key is off.
package com.lutris.appserver.server.sql.standard;

import com.lutris.util.Config;
import com.lutris.util.ConfigException;

public class DatabaseConfiguration {

    private final boolean autoSave;

    private final boolean autoSaveCreateVirgin;

    private final boolean transactionCheck;

    private final boolean transactionCaches;

    private final boolean deleteCheckVersion;

    private final boolean allReadOnly;

    private final String queryCacheImplClass;

    private final String xaTransactionManagerLookupName;

    public DatabaseConfiguration(Config config) throws ConfigException {
        autoSave = config.getBoolean("AutoSave", false);
        autoSaveCreateVirgin = config.getBoolean("AutoSaveCreateVirgin", false);
        transactionCheck = config.getBoolean("TransactionCheck", false);
        transactionCaches = config.getBoolean("TransactionCaches", false);
        deleteCheckVersion = config.getBoolean("DeleteCheckVersion", false);
        allReadOnly = config.getBoolean("AllReadOnly", false);
        queryCacheImplClass = config.getString("QueryCacheImplClass", null);
        xaTransactionManagerLookupName = config.getString("XaTransactionManagerLookupName", null);
    }

    public boolean getAutoSave() {
        return autoSave;
    }

    public boolean getAutoSaveCreateVirgin() {
        return autoSaveCreateVirgin;
    }

    public boolean getTransactionCheck() {
        return transactionCheck;
    }

    public boolean getTransactionCaches() {
        return transactionCaches;
    }

    public boolean getDeleteCheckVersion() {
        return deleteCheckVersion;
    }

    public boolean isAllReadOnly() {
        return allReadOnly;
    }

    public String getQueryCacheImplClass() {
        return queryCacheImplClass;
    }

    public String getXaTransactionManagerLookupName() {
        return xaTransactionManagerLookupName;
    }
}
