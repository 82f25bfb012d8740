// Stand-in for the persistence runtime's class of the same name (see README).
package org.enhydra.dods;

import org.enhydra.xml.XMLConfig;

public class Common {

    /** The DODS section of the settings (CacheJar, CacheClassName). */
    public static XMLConfig getDodsConf() {
        return new XMLConfig(null == DODS.getSettings() ? null : DODS.getSettings().getSection("DODS"));
    }
}
