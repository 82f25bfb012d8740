// Stand-in for the persistence runtime's class of the same name (see README). startup() reads the
// settings file and starts the database manager; it must run before the first data object class
// loads, since their static blocks ask for the manager.
package org.enhydra.dods;

import com.lutris.appserver.server.sql.DatabaseManager;
import com.lutris.appserver.server.sql.StandardDatabaseManager;
import com.lutris.util.Config;
import com.lutris.util.ConfigException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DODS {

    private static Config settings;

    private static DatabaseManager databaseManager;

    private static LogChannel logChannel = new LogChannel(3);

    /** Starts from a settings file on the class path, or else at that file path. */
    public static synchronized void startup(String settingsFile) throws IOException, ConfigException {
        InputStream in = DODS.class.getClassLoader().getResourceAsStream(settingsFile);
        try (InputStream conf = null != in ? in : new FileInputStream(settingsFile)) {
            settings = Config.load(conf);
        }
        Config managerSection = settings.getSection("DatabaseManager");
        if (null == managerSection) {
            throw new ConfigException(settingsFile + " has no DatabaseManager settings");
        }
        logChannel = new LogChannel(managerSection.getInt("LogLevel", 3));
        databaseManager = new StandardDatabaseManager(managerSection);
    }

    public static DatabaseManager getDatabaseManager() {
        if (null == databaseManager) {
            throw new IllegalStateException("DODS.startup(settings) has not been called");
        }
        return databaseManager;
    }

    public static LogChannel getLogChannel() {
        return logChannel;
    }

    public static LogChannel getLogChannel(Thread thread) {
        return logChannel;
    }

    static Config getSettings() {
        return settings;
    }
}
