// Stand-in for the persistence runtime's class of the same name (see README): named text values of
// the runtime's own configuration, here read from the DODS section of the settings file.
package org.enhydra.xml;

import com.lutris.util.Config;

public class XMLConfig {

    private final Config config;

    public XMLConfig(Config config) {
        this.config = config;
    }

    public String getText(String name) {
        return null == config ? null : config.getString(name, null);
    }
}
