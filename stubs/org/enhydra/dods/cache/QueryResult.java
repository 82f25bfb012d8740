// Stand-in for the persistence runtime's class of the same name (see README): the results of a
// cached query (handles or DOShells), those still to be loaded, and the duplicates skipped.
package org.enhydra.dods.cache;

import java.util.Vector;

public class QueryResult {

    public Vector DOs = new Vector();

    public Vector lazy = new Vector();

    public int skippedUnique = 0;
}
