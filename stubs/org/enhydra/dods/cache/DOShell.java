// Stand-in for the persistence runtime's class of the same name (see README): a query result that
// holds a data object, or only its handle (the object id text) until the object is loaded.
package org.enhydra.dods.cache;

import com.lutris.appserver.server.sql.CoreDO;

public class DOShell {

    public String handle;

    public CoreDO dataObject;

    public DOShell(CoreDO dataObject) {
        this.dataObject = dataObject;
        this.handle = null == dataObject.get_OId() ? null : dataObject.get_OId().toString();
    }

    public DOShell(String handle) {
        this.handle = handle;
    }
}
