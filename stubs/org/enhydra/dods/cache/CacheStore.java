// Part of the stand-in for the persistence runtime's caches (see README): one cache, entries by
// key in insertion order; past its maximum size the oldest entry goes. Caches that refer to its
// entries are emptied with it when it is refreshed or disabled.
package org.enhydra.dods.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

class CacheStore<V> extends LinkedHashMap<String, V> implements CacheAdministration {

    private int maxCacheSize = 0;

    private boolean disabled = false;

    private CacheStore[] dependents = {};

    void setDependents(CacheStore... dependents) {
        this.dependents = dependents;
    }

    synchronized void add(String key, V value) {
        if (!disabled && 0 != maxCacheSize) {
            put(key, value);
        }
    }

    protected boolean removeEldestEntry(Map.Entry<String, V> eldest) {
        return maxCacheSize > 0 && size() > maxCacheSize;
    }

    public synchronized int getCacheSize() {
        return size();
    }

    public synchronized int getMaxCacheSize() {
        return maxCacheSize;
    }

    public synchronized void setMaxCacheSize(int maxCacheSize) {
        this.maxCacheSize = maxCacheSize;
        Iterator<String> keys = keySet().iterator();
        while (maxCacheSize >= 0 && size() > maxCacheSize) {
            keys.next();
            keys.remove();
        }
    }

    public synchronized void refresh() {
        clear();
        for (CacheStore dependent : dependents) {
            dependent.refresh();
        }
    }

    public synchronized void disable() {
        disabled = true;
        refresh();
    }

    public synchronized void enable() {
        disabled = false;
    }

    synchronized boolean isDisabled() {
        return disabled;
    }
}
