// Stand-in for the persistence runtime's class of the same name (see README): the data-struct
// cache of a data object class plus its simple, complex and multi-join query caches, which keep
// the handles of each query's rows by SQL text. A written row joins or leaves the results of the
// simple queries by their conditions; it marks the other queries modified, so they are run again.
// A deleted row leaves every cached result, and the query caches are emptied with the data-struct
// cache whose rows they refer to.
package org.enhydra.dods.cache;

import com.lutris.appserver.server.sql.CoreDO;
import com.lutris.appserver.server.sql.CoreDataStruct;
import com.lutris.appserver.server.sql.DBTransaction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.enhydra.dods.DODS;

public class QueryCacheImpl extends DataStructCache implements QueryCache {

    private final CacheStore[] queries = { new CacheStore<QueryCacheItem>(), new CacheStore<QueryCacheItem>(), new CacheStore<QueryCacheItem>() };

    /** Object ids of the rows made invisible. */
    private final Set<String> invisible = new HashSet<String>();

    public QueryCacheImpl() {
        data.setDependents(queries);
    }

    public DataStructCache newInstance() {
        return new QueryCacheImpl();
    }

    public CacheAdministration getCacheAdministration(int cache) {
        return 0 == cache ? data : queries[cache - 1];
    }

    public QueryCacheItem newQueryCacheItemInstance(String database) {
        return new QueryCacheItem(database);
    }

    public void addSimpleQuery(QueryCacheItem item) {
        add(1, item);
    }

    public void addComplexQuery(QueryCacheItem item) {
        add(2, item);
    }

    public void addMultiJoinQuery(QueryCacheItem item) {
        add(3, item);
    }

    private void add(int cache, QueryCacheItem item) {
        if (!isDisabled()) {
            queries[cache - 1].add(item.getDatabase() + "\n" + item.getQueryId(), item);
        }
    }

    public QueryCacheItem getSimpleQueryCacheItem(String database, String queryId) {
        return item(1, database, queryId);
    }

    public QueryCacheItem getComplexQueryCacheItem(String database, String queryId) {
        return item(2, database, queryId);
    }

    public QueryCacheItem getMultiJoinQueryCacheItem(String database, String queryId) {
        return item(3, database, queryId);
    }

    private QueryCacheItem item(int cache, String database, String queryId) {
        synchronized (queries[cache - 1]) {
            return isDisabled() ? null : (QueryCacheItem) queries[cache - 1].get(database + "\n" + queryId);
        }
    }

    public QueryResult getSimpleQueryResults(String database, String queryId, int limit, int maxRows) {
        return results(1, database, queryId, limit, maxRows, false);
    }

    public QueryResult getSimpleQueryResults(String database, String queryId, int limit, int maxRows, boolean unique) {
        return results(1, database, queryId, limit, maxRows, unique);
    }

    public QueryResult getComplexQueryResults(String database, String queryId, int limit, int maxRows) {
        return results(2, database, queryId, limit, maxRows, false);
    }

    public QueryResult getComplexQueryResults(String database, String queryId, int limit, int maxRows, boolean unique) {
        return results(2, database, queryId, limit, maxRows, unique);
    }

    public QueryResult getMultiJoinQueryResults(String database, String queryId, int limit, int maxRows) {
        return results(3, database, queryId, limit, maxRows, false);
    }

    public QueryResult getMultiJoinQueryResults(String database, String queryId, int limit, int maxRows, boolean unique) {
        return results(3, database, queryId, limit, maxRows, unique);
    }

    private QueryResult results(int cache, String database, String queryId, int limit, int maxRows, boolean unique) {
        QueryCacheItem item = item(cache, database, queryId);
        if (null == item) {
            return null;
        }
        QueryResult result = new QueryResult();
        Set<String> seen = new HashSet<String>();
        for (String handle : item.getHandles()) {
            if ((limit > 0 && result.DOs.size() >= limit) || (maxRows > 0 && result.DOs.size() + result.skippedUnique >= maxRows)) {
                break;
            }
            if (invisible.contains(handle)) {
                continue;
            }
            if (unique && !seen.add(handle)) {
                result.skippedUnique++;
            } else {
                result.DOs.add(handle);
            }
        }
        return result;
    }

    public void makeInvisible(String cacheHandle) {
        invisible.add(cacheHandle.substring(cacheHandle.lastIndexOf('.') + 1));
    }

    public void makeVisible(String cacheHandle) {
        invisible.remove(cacheHandle.substring(cacheHandle.lastIndexOf('.') + 1));
    }

    public CoreDataStruct getDataStructByHandle(String handle) {
        return invisible.contains(handle.substring(handle.lastIndexOf('.') + 1)) ? null : super.getDataStructByHandle(handle);
    }

    public CoreDataStruct updateDataStruct(CoreDataStruct ds) {
        for (QueryCacheItem item : items()) {
            if (!(isSimple(item) && item.update(ds))) {
                item.setModifiedQuery(true);
            }
        }
        return super.updateDataStruct(ds);
    }

    private boolean isSimple(QueryCacheItem item) {
        synchronized (queries[0]) {
            return queries[0].containsValue(item);
        }
    }

    public void deleteDataStruct(CoreDataStruct ds) {
        for (QueryCacheItem item : items()) {
            item.remove(ds.get_Handle());
        }
        super.deleteDataStruct(ds);
    }

    private List<QueryCacheItem> items() {
        List<QueryCacheItem> all = new ArrayList<QueryCacheItem>();
        for (CacheStore store : queries) {
            synchronized (store) {
                all.addAll(store.values());
            }
        }
        return all;
    }

    /**
     * Writes the object ids of the cached rows and the conditions of the cached simple queries to
     * the file at path.
     */
    public void saveCache(Class doClass, String path) {
        List<String> rows = new ArrayList<String>();
        synchronized (data) {
            for (CoreDataStruct ds : data.values()) {
                rows.add(ds.get_Handle());
            }
        }
        List<String[][]> simple = new ArrayList<String[][]>();
        synchronized (queries[0]) {
            for (Object o : queries[0].values()) {
                List<Condition> conds = ((QueryCacheItem) o).getConds();
                String[][] saved = new String[conds.size()][];
                for (int i = 0; i < saved.length; i++) {
                    Condition c = conds.get(i);
                    saved[i] = new String[] { String.valueOf(c.getColumnIndex()), c.getOperator(), text(c.getValue()) };
                }
                simple.add(saved);
            }
        }
        File file = new File(path);
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(doClass.getName());
            out.writeObject(rows);
            out.writeObject(simple);
        } catch (Exception e) {
            DODS.getLogChannel().write(3, "Saving the cache of " + doClass.getName() + " to " + path + " failed", e);
        }
    }

    private static String text(Object value) {
        if (value instanceof CoreDataStruct) {
            return ((CoreDataStruct) value).get_Handle();
        }
        if (value instanceof CoreDO) {
            return ((CoreDO) value).get_OId().toString();
        }
        return null == value ? null : value.toString();
    }

    /**
     * Reads a file written by saveCache and fills the caches again: each saved row is loaded by its
     * object id, and each saved query is rebuilt with the query class's _helperReconstrQuery and run.
     */
    public void loadCache(Class doClass, Class queryClass, String path) {
        File file = new File(path);
        if (!file.isFile()) {
            DODS.getLogChannel().write(4, "No saved cache of " + doClass.getName() + " at " + path);
            return;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            if (!doClass.getName().equals(in.readObject())) {
                DODS.getLogChannel().write(3, path + " holds no cache of " + doClass.getName());
                return;
            }
            List<String> rows = (List<String>) in.readObject();
            List<String[][]> simple = (List<String[][]>) in.readObject();
            Constructor make = queryClass.getConstructor(DBTransaction.class);
            Method byHandle = queryClass.getMethod("setQueryHandle", String.class);
            Method reconstruct = queryClass.getMethod("_helperReconstrQuery", queryClass, int.class, String.class, String.class);
            Method run = queryClass.getMethod("getNextDO");
            for (String oid : rows) {
                Object q = make.newInstance((Object) null);
                byHandle.invoke(q, oid);
                run.invoke(q);
            }
            for (String[][] conds : simple) {
                Object q = make.newInstance((Object) null);
                for (String[] c : conds) {
                    reconstruct.invoke(null, q, Integer.valueOf(c[0]), c[2], c[1]);
                }
                run.invoke(q);
            }
        } catch (Exception e) {
            DODS.getLogChannel().write(3, "Loading the cache of " + doClass.getName() + " from " + path + " failed", e);
        }
    }
}
