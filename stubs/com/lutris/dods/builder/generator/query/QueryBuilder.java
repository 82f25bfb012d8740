// Stand-in for the persistence runtime's class of the same name (see README): builds a SELECT over
// one table with a '?' parameter for every value, runs it and hands back the result set, and
// evaluates the same comparisons in memory (compare).
//
// Operator codes: "=", "!=", "<>", "<", ">", "<=", ">=" as in SQL; "%xxxx" equal ignoring case;
// "%x%" contains, "x%" starts with, "%x" ends with (upper case: case-sensitive); "x" / "X" the value
// is a LIKE pattern; "u" / "U" the value is a user search string (wildcards '*' and '?').
package com.lutris.dods.builder.generator.query;

import com.lutris.appserver.server.sql.CoreDO;
import com.lutris.appserver.server.sql.CoreDataStruct;
import com.lutris.appserver.server.sql.DBConnection;
import com.lutris.appserver.server.sql.DBQuery;
import com.lutris.appserver.server.sql.DatabaseManagerException;
import com.lutris.appserver.server.sql.ObjectId;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.enhydra.dods.DODS;

public class QueryBuilder {

    private static final String ESCAPE = "\\";

    private String table;

    private String selectClause;

    private final List<RDBColumn> selected = new ArrayList<RDBColumn>();

    private final Set<String> tables = new HashSet<String>();

    private final StringBuilder where = new StringBuilder();

    private final List<Object> params = new ArrayList<Object>();

    private boolean conditionBefore = false;

    private String nextJoin = " AND ";

    private final List<String> orderBy = new ArrayList<String>();

    private String vendor = "Standard";

    private int maxRows = 0;

    private int fetchSize = -1;

    private int queryTimeout = 0;

    private int maxExecuteTime = 0;

    private int resultSetType = ResultSet.TYPE_FORWARD_ONLY;

    private int resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;

    private String userWildcard = "*";

    private String userSingleWildcard = "?";

    private String userWildcardEscape = ESCAPE;

    private String userSingleWildcardEscape = ESCAPE;

    private boolean userAppendWildcard = false;

    private boolean userTrim = true;

    private PreparedStatement statement;

    private ResultSet resultSet;

    private DBQuery rowQuery;

    public QueryBuilder() {
    }

    public QueryBuilder(String table, String selectClause) {
        this.table = table;
        this.selectClause = selectClause;
        tables.add(table.toLowerCase());
    }

    public static int getDefaultFetchSize() {
        return 0;
    }

    public static int getDefaultQueryTimeout() {
        return 0;
    }

    public void setDatabaseVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setDatabaseVendor() {
        this.vendor = "Standard";
    }

    public void select(RDBColumn column) {
        if (null == table) {
            table = column.getTable().getName();
            tables.add(table.toLowerCase());
        }
        selected.add(column);
    }

    public void resetSelectedFields() {
        selected.clear();
    }

    public String getSelectClause() {
        return selectClause;
    }

    public void setSelectClause(String selectClause) {
        this.selectClause = selectClause;
    }

    /** Never set here: the object id column is always selectable. */
    public boolean getPreventPrimaryKeySelect() {
        return false;
    }

    /** True once a condition names a column of another table. */
    public boolean isMultiTableJoin() {
        return tables.size() > 1;
    }

    /** This builder writes no UNION. */
    public boolean isUnionTableJoin() {
        return false;
    }

    // ------------------------------------------------------------------ WHERE

    private void appendCondition(String sql) {
        if (conditionBefore) {
            where.append(nextJoin);
        }
        where.append(sql);
        conditionBefore = true;
        nextJoin = " AND ";
    }

    public void addWhereOr() {
        nextJoin = " OR ";
    }

    public void addWhereOpenParen() {
        if (conditionBefore) {
            where.append(nextJoin);
        }
        where.append("(");
        conditionBefore = false;
        nextJoin = " AND ";
    }

    public void addWhereCloseParen() {
        where.append(")");
        conditionBefore = true;
    }

    /** A WHERE fragment written by the caller, such as the InitialQueryCache setting. */
    public void addWhere(String fragment) {
        appendCondition("(" + fragment + ")");
    }

    public void addWhere(RDBColumn column, Object value, String op) {
        tables.add(column.getTable().getName().toLowerCase());
        String col = column.getFullColumnName();
        Object param = parameter(value);
        if (null == param && ("=".equals(op) || "!=".equals(op) || "<>".equals(op))) {
            appendCondition(col + ("=".equals(op) ? " IS NULL" : " IS NOT NULL"));
            return;
        }
        String text = null == param ? null : param.toString();
        if ("=".equals(op) || "!=".equals(op) || "<>".equals(op) || "<".equals(op) || ">".equals(op) || "<=".equals(op) || ">=".equals(op)) {
            appendCondition(col + " " + op + " ?");
            params.add(param);
        } else if ("%xxxx".equals(op)) {
            appendCondition("LOWER(" + col + ") = LOWER(?)");
            params.add(text);
        } else if (op.length() > 0 && "xXuU".indexOf(op.replace("%", "")) >= 0 && op.replace("%", "").length() == 1) {
            String core = op.replace("%", "");
            String pattern = text;
            if ("u".equalsIgnoreCase(core)) {
                pattern = convertUserSearchValue(text);
            } else if (op.length() > 1 && null != text) {
                pattern = (op.startsWith("%") ? "%" : "") + escape(text) + (op.endsWith("%") ? "%" : "");
            }
            boolean ignoreCase = Character.isLowerCase(core.charAt(0));
            appendCondition((ignoreCase ? "LOWER(" + col + ") LIKE LOWER(?)" : col + " LIKE ?") + " ESCAPE '" + ESCAPE + "'");
            params.add(pattern);
        } else {
            throw new IllegalArgumentException("Unknown comparison operator: " + op);
        }
    }

    public void addMatchClause(RDBColumn column, String dbSearchValue) {
        tables.add(column.getTable().getName().toLowerCase());
        appendCondition(column.getFullColumnName() + " LIKE ? ESCAPE '" + ESCAPE + "'");
        params.add(dbSearchValue);
    }

    public void addOrderByColumn(String column, String direction) {
        orderBy.add(column + " " + direction);
    }

    private static Object parameter(Object value) {
        if (value instanceof CoreDO) {
            value = ((CoreDO) value).get_OId();
        } else if (value instanceof CoreDataStruct) {
            value = ((CoreDataStruct) value).get_OId();
        }
        return value instanceof ObjectId ? ((ObjectId) value).toBigDecimal() : value;
    }

    private static String escape(String value) {
        return value.replace(ESCAPE, ESCAPE + ESCAPE).replace("%", ESCAPE + "%").replace("_", ESCAPE + "_");
    }

    // ------------------------------------------------------------------ user search strings

    public void setUserStringWildcard(String wildcard) {
        userWildcard = wildcard;
    }

    public String getUserStringWildcard() {
        return userWildcard;
    }

    public void setUserStringSingleWildcard(String wildcard) {
        userSingleWildcard = wildcard;
    }

    public String getUserStringSingleWildcard() {
        return userSingleWildcard;
    }

    public void setUserStringWildcardEscape(String escape) {
        userWildcardEscape = escape;
    }

    public String getUserStringWildcardEscape() {
        return userWildcardEscape;
    }

    public void setUserStringSingleWildcardEscape(String escape) {
        userSingleWildcardEscape = escape;
    }

    public String getUserStringSingleWildcardEscape() {
        return userSingleWildcardEscape;
    }

    public void setUserStringAppendWildcard(boolean append) {
        userAppendWildcard = append;
    }

    public boolean getUserStringAppendWildcard() {
        return userAppendWildcard;
    }

    public void setUserStringTrim(boolean trim) {
        userTrim = trim;
    }

    public boolean getUserStringTrim() {
        return userTrim;
    }

    /**
     * Turns a user search string into a LIKE pattern: the user wildcards become '%' and '_', an
     * escaped user wildcard and the pattern characters of the database stand for themselves.
     */
    public String convertUserSearchValue(String userSearchValue) {
        String value = userTrim ? userSearchValue.trim() : userSearchValue;
        StringBuilder pattern = new StringBuilder();
        int i = 0;
        while (i < value.length()) {
            if (value.startsWith(userWildcardEscape + userWildcard, i)) {
                pattern.append(escape(userWildcard));
                i += userWildcardEscape.length() + userWildcard.length();
            } else if (value.startsWith(userSingleWildcardEscape + userSingleWildcard, i)) {
                pattern.append(escape(userSingleWildcard));
                i += userSingleWildcardEscape.length() + userSingleWildcard.length();
            } else if (value.startsWith(userWildcard, i)) {
                pattern.append('%');
                i += userWildcard.length();
            } else if (value.startsWith(userSingleWildcard, i)) {
                pattern.append('_');
                i += userSingleWildcard.length();
            } else {
                pattern.append(escape(value.substring(i, i + 1)));
                i++;
            }
        }
        if (userAppendWildcard) {
            pattern.append('%');
        }
        return pattern.toString();
    }

    /** True if the LIKE pattern holds an unescaped '%' or '_'. */
    public boolean containsWildcards(String dbSearchValue) {
        for (int i = 0; i < dbSearchValue.length(); i++) {
            char c = dbSearchValue.charAt(i);
            if (ESCAPE.charAt(0) == c) {
                i++;
            } else if ('%' == c || '_' == c) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ running

    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }

    public void setCurrentFetchSize(int fetchSize) {
        this.fetchSize = fetchSize;
    }

    public void setCurrentQueryTimeout(int seconds) {
        this.queryTimeout = seconds;
    }

    public void setMaxExecuteTime(int millis) {
        this.maxExecuteTime = millis;
    }

    public void setCursorType(int resultSetType, int resultSetConcurrency) {
        this.resultSetType = resultSetType;
        this.resultSetConcurrency = resultSetConcurrency;
    }

    private String getSQL() {
        String columns = selectClause;
        if (!selected.isEmpty()) {
            StringBuilder list = new StringBuilder();
            for (RDBColumn column : selected) {
                list.append(list.length() == 0 ? "" : ", ").append(column.getFullColumnName());
            }
            columns = list.toString();
        }
        // "@T@_<table>_@@." stands for "<table>.", "@F@_<table>_@@." for no prefix
        columns = columns.replaceAll("@T@_(\\w+)_@@\\.", "$1.").replaceAll("@F@_\\w+_@@\\.", "");
        StringBuilder sql = new StringBuilder("SELECT " + columns + " FROM " + table);
        if (where.length() > 0) {
            sql.append(" WHERE ").append(where);
        }
        // an order does not change a count
        if (!orderBy.isEmpty() && !columns.toLowerCase().contains("count(")) {
            sql.append(" ORDER BY ").append(String.join(", ", orderBy));
        }
        return sql.toString();
    }

    /** The SQL with its values written in place of the parameters: the key of a cached query. */
    public String getSQLwithParms() {
        String sql = getSQL();
        StringBuilder out = new StringBuilder();
        int next = 0;
        boolean quoted = false;
        for (char c : sql.toCharArray()) {
            if ('\'' == c) {
                quoted = !quoted;
            }
            if ('?' == c && !quoted && next < params.size()) {
                Object value = params.get(next++);
                out.append(null == value ? "NULL" : "'" + value.toString().replace("'", "''") + "'");
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    public ResultSet executeQuery(DBConnection conn) throws SQLException {
        close();
        statement = conn.prepareStatement(getSQL(), resultSetType, resultSetConcurrency);
        for (int i = 0; i < params.size(); i++) {
            statement.setObject(i + 1, params.get(i));
        }
        if (maxRows > 0) {
            statement.setMaxRows(maxRows);
        }
        if (fetchSize > 0) {
            statement.setFetchSize(fetchSize);
        }
        if (queryTimeout > 0) {
            statement.setQueryTimeout(queryTimeout);
        }
        resultSet = statement.executeQuery();
        return resultSet;
    }

    public PreparedStatement getStatement() {
        return statement;
    }

    /**
     * The next row of the selected columns, read on a connection of the default database that is
     * closed after the last row; null when no row is left.
     */
    public RDBRow getNextRow() throws SQLException, DatabaseManagerException {
        if (null == rowQuery) {
            rowQuery = DODS.getDatabaseManager().createQuery(DODS.getDatabaseManager().getDefaultDB());
            rowQuery.query(this::executeQuery);
        }
        if (!resultSet.next()) {
            close();
            rowQuery.release();
            return null;
        }
        RDBColumnValue[] values = new RDBColumnValue[selected.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = new RDBColumnValue(selected.get(i), resultSet.getObject(i + 1));
        }
        return new RDBRow(values);
    }

    public void close() {
        try {
            if (null != resultSet) {
                resultSet.close();
            }
            if (null != statement) {
                statement.close();
            }
        } catch (SQLException e) {
            DODS.getLogChannel().write(4, "closing a query failed: " + e.getMessage());
        }
        resultSet = null;
        statement = null;
    }

    /** Drops the conditions, orders and selected columns, for the next query. */
    public void reset() {
        close();
        where.setLength(0);
        params.clear();
        orderBy.clear();
        selected.clear();
        tables.clear();
        if (null != table) {
            tables.add(table.toLowerCase());
        }
        conditionBefore = false;
        nextJoin = " AND ";
    }

    // ------------------------------------------------------------------ in memory

    /**
     * Evaluates "left op right" as the database would. Data objects and data structs stand for
     * their object ids; a null equals only null.
     */
    public static boolean compare(Object left, Object right, String op) {
        Object l = parameter(left);
        Object r = parameter(right);
        if (null == l || null == r) {
            boolean same = l == r;
            return ("=".equals(op) || "%xxxx".equals(op)) ? same : ("!=".equals(op) || "<>".equals(op)) && !same;
        }
        if (l instanceof BigDecimal || r instanceof BigDecimal) {
            try {
                int c = new BigDecimal(l.toString()).compareTo(new BigDecimal(r.toString()));
                return ordered(c, "%xxxx".equals(op) ? "=" : op);
            } catch (NumberFormatException e) {
                return false;
            }
        }
        String ls = l.toString();
        String rs = r.toString();
        if ("%xxxx".equals(op)) {
            return ls.equalsIgnoreCase(rs);
        }
        String core = op.replace("%", "");
        if (1 == core.length() && "xXuU".indexOf(core) >= 0) {
            String pattern = rs;
            if ("u".equalsIgnoreCase(core)) {
                pattern = new QueryBuilder().convertUserSearchValue(rs);
            } else if (op.length() > 1) {
                pattern = (op.startsWith("%") ? "%" : "") + escape(rs) + (op.endsWith("%") ? "%" : "");
            }
            return like(ls, pattern, Character.isLowerCase(core.charAt(0)));
        }
        return ordered(ls.compareTo(rs), op);
    }

    private static boolean ordered(int c, String op) {
        switch (op) {
        case "=":
            return 0 == c;
        case "!=":
        case "<>":
            return 0 != c;
        case "<":
            return c < 0;
        case ">":
            return c > 0;
        case "<=":
            return c <= 0;
        case ">=":
            return c >= 0;
        default:
            return false;
        }
    }

    private static boolean like(String value, String pattern, boolean ignoreCase) {
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (ESCAPE.charAt(0) == c && i + 1 < pattern.length()) {
                regex.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
            } else if ('%' == c) {
                regex.append(".*");
            } else if ('_' == c) {
                regex.append('.');
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL | (ignoreCase ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0)).matcher(value).matches();
    }
}
