/*
 * Both tests set up their rows through this class and hand it to no data object. Each SQL call
 * opens its own connection on the default logical database and closes it when done. The user and
 * group rows it inserts get an object id from the database manager and start at version 0. groupDO
 * and userDO then fetch those rows back as data objects through the generated queries.
 */
package org.enhydra.shark.usergroup.data;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.enhydra.dods.DODS;

/**
 * Starts the store once from the shipped settings, before any data object class loads, and reads
 * and writes rows with plain SQL, as the caller of this layer seeds users and groups.
 */
final class Store {

    private static boolean started = false;

    private Store() {
    }

    /**
     * Synchronized so two test classes started at once cannot both run the startup. The flag is
     * set only after startup returns, so a startup that throws leaves it false and the next call
     * tries again.
     */
    static synchronized void start() throws Exception {
        if (!started) {
            DODS.startup("usergroup.conf");
            started = true;
        }
    }

    /**
     * Opens a new connection on each call, and the caller must close it; sql() and value() do so
     * with try-with-resources.
     */
    static Connection connection() throws Exception {
        return DODS.getDatabaseManager().findLogicalDatabase(DODS.getDatabaseManager().getDefaultDB()).getConnection();
    }

    /**
     * Returns the JDBC update count, such as 1 for a single-row insert.
     */
    static int sql(String sql, Object... params) throws Exception {
        try (Connection c = connection(); PreparedStatement st = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                // JDBC parameters are numbered from 1, so params[0] fills the first placeholder.
                st.setObject(i + 1, params[i]);
            }
            return st.executeUpdate();
        }
    }

    /**
     * Gives the first column of the first row, or null when no row matches; further rows are
     * ignored. The tests rely on the null to see that a row is gone.
     */
    static Object value(String sql, Object... params) throws Exception {
        try (Connection c = connection(); PreparedStatement st = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                st.setObject(i + 1, params[i]);
            }
            try (ResultSet rs = st.executeQuery()) {
                return rs.next() ? rs.getObject(1) : null;
            }
        }
    }

    /**
     * The id comes from the manager's allocator rather than the table, so the row carries an id of
     * the same kind as those that data objects use.
     */
    static BigDecimal user(String userid, String email) throws Exception {
        BigDecimal oid = DODS.getDatabaseManager().allocateObjectId().toBigDecimal();
        sql("insert into SHKUserTable (userid, email, oid, version) values (?, ?, ?, 0)", userid, email, oid);
        return oid;
    }

    static BigDecimal group(String groupid) throws Exception {
        BigDecimal oid = DODS.getDatabaseManager().allocateObjectId().toBigDecimal();
        sql("insert into SHKGroupTable (groupid, oid, version) values (?, ?, 0)", groupid, oid);
        return oid;
    }

    /**
     * With requireUniqueInstance, getNextDO throws NonUniqueQueryException when several rows
     * match, as UserQueryTest checks; the query is given no transaction.
     */
    static GroupDO groupDO(String groupid) throws Exception {
        GroupQuery q = new GroupQuery(null);
        q.setQueryGroupid(groupid);
        q.requireUniqueInstance();
        return q.getNextDO();
    }

    static UserDO userDO(String userid) throws Exception {
        UserQuery q = new UserQuery(null);
        q.setQueryUserid(userid);
        q.requireUniqueInstance();
        return q.getNextDO();
    }
}
