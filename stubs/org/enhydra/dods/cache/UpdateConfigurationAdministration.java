// Stand-in for the persistence runtime's class of the same name (see README).
package org.enhydra.dods.cache;

public class UpdateConfigurationAdministration {

    public static ConfigurationAdministration setAsynchLoadPriority(ConfigurationAdministration cache, int priority) {
        ((DataStructCache) cache).setAsynchLoadPriority(priority);
        return cache;
    }

    public static CacheAdministration setMaxCacheSize(CacheAdministration cache, int maxCacheSize) {
        cache.setMaxCacheSize(maxCacheSize);
        return cache;
    }
}
