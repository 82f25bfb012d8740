// Stand-in for the persistence runtime's class of the same name (see README): one logical database
// of the settings, its JDBC connections and its object id counter.
package com.lutris.appserver.server.sql.standard;

import com.lutris.appserver.server.sql.ObjectId;
import com.lutris.appserver.server.sql.ObjectIdException;
import com.lutris.util.Config;
import com.lutris.util.ConfigException;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.enhydra.dods.DriverDependencies;

public class StandardLogicalDatabase {

    /** Object ids are taken from the database in blocks of this size. */
    private static final int OID_BLOCK = 100;

    private final Config config;

    private final DatabaseConfiguration databaseConfiguration;

    private BigDecimal nextOid;

    private BigDecimal oidLimit;

    public StandardLogicalDatabase(String name, Config config) throws ConfigException {
        this.config = config;
        this.databaseConfiguration = new DatabaseConfiguration(config);
        String driver = config.getString("JdbcDriver", null);
        try {
            if (null != driver) {
                Class.forName(driver);
            }
        } catch (ClassNotFoundException e) {
            throw new ConfigException("JDBC driver of " + name + " not found: " + driver);
        }
    }

    public String getType() {
        return config.getString("ClassType", null);
    }

    public String getDriverProperty(String key) {
        return config.getString(key, null);
    }

    public DriverDependencies getDriverDependencies() {
        return new DriverDependencies();
    }

    public DatabaseConfiguration getDatabaseConfiguration() {
        return databaseConfiguration;
    }

    /**
     * Every call opens a new JDBC connection through DriverManager, and nothing here keeps or
     * reuses it, whereas Enhydra's StandardLogicalDatabase hands out connections from a pool that
     * it keeps for each logical database.
     */
    public Connection getConnection() throws SQLException {
        return DriverManager.getConnection(config.getString("Connection.Url", null), config.getString("Connection.User", ""), config.getString("Connection.Password", ""));
    }

    public synchronized ObjectId allocateObjectId() throws ObjectIdException {
        if (null == nextOid || nextOid.compareTo(oidLimit) >= 0) {
            try (Connection c = getConnection(); Statement st = c.createStatement()) {
                c.setAutoCommit(false);
                st.executeUpdate("update objectid set nextoid = nextoid + " + OID_BLOCK);
                try (ResultSet rs = st.executeQuery("select nextoid from objectid")) {
                    if (!rs.next()) {
                        throw new ObjectIdException("Table objectid has no row");
                    }
                    oidLimit = rs.getBigDecimal(1);
                }
                c.commit();
                nextOid = oidLimit.subtract(BigDecimal.valueOf(OID_BLOCK));
            } catch (SQLException e) {
                throw new ObjectIdException("Cannot allocate object ids: " + e.getMessage());
            }
        }
        ObjectId oid = new ObjectId(nextOid);
        nextOid = nextOid.add(BigDecimal.ONE);
        return oid;
    }
}
