// Stand-in for the persistence runtime's class of the same name (see README): one cached query, its
// SQL text with values as id, its conditions and the handles (object id texts) of its rows.
package org.enhydra.dods.cache;

import com.lutris.appserver.server.sql.CoreDataStruct;
import com.lutris.dods.builder.generator.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class QueryCacheItem {

    private final String database;

    private String queryId;

    private final List<Condition> conds = new ArrayList<Condition>();

    private final List<String> handles = new ArrayList<String>();

    private boolean completeResult = false;

    private boolean modifiedQuery = false;

    private int time = 0;

    public QueryCacheItem(String database) {
        this.database = database;
    }

    public String getDatabase() {
        return database;
    }

    public String getQueryId() {
        return queryId;
    }

    public void setQueryId(String queryId) {
        this.queryId = queryId;
    }

    public void addCond(Condition cond) {
        conds.add(cond);
    }

    public List<Condition> getConds() {
        return conds;
    }

    public synchronized void add(CoreDataStruct row) {
        handles.add(row.get_Handle());
    }

    /**
     * Adds a written row that meets every condition, or drops one that no longer does; false if
     * the conditions cannot be judged on the row.
     */
    synchronized boolean update(CoreDataStruct row) {
        boolean meets = true;
        try {
            for (Condition c : conds) {
                meets = meets && QueryBuilder.compare(row.get_Value(c.getColumnIndex()), c.getValue(), c.getOperator());
            }
        } catch (IllegalArgumentException e) {
            return false;
        }
        if (!meets) {
            remove(row.get_Handle());
        } else if (!handles.contains(row.get_Handle())) {
            handles.add(row.get_Handle());
        }
        return true;
    }

    /** Drops every occurrence of a deleted row. */
    synchronized void remove(String handle) {
        while (handles.remove(handle)) {
            // again, for a row the query returned more than once
        }
    }

    synchronized List<String> getHandles() {
        return new ArrayList<String>(handles);
    }

    public synchronized int getResultNum() {
        return handles.size();
    }

    public boolean isCompleteResult() {
        return completeResult;
    }

    public void setCompleteResult(boolean completeResult) {
        this.completeResult = completeResult;
    }

    public boolean isModifiedQuery() {
        return modifiedQuery;
    }

    void setModifiedQuery(boolean modifiedQuery) {
        this.modifiedQuery = modifiedQuery;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
