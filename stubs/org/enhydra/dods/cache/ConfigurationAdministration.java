// Stand-in for the persistence runtime's interface of the same name (see README).
package org.enhydra.dods.cache;

import org.enhydra.dods.statistics.Statistics;

public interface ConfigurationAdministration {

    CacheAdministration getCacheAdministration(int cache);

    Statistics getStatistics();

    TableConfiguration getTableConfiguration();

    boolean isDisabled();
}
