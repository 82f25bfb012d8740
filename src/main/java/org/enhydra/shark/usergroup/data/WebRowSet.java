/*
 * Writes a WebRowSet XML document as plain text, piece by piece, to a caller's Writer. The
 * expected order is writeHead, then writeMetadata, then writeRow once per row. The column counts
 * passed to writeMetadata and writeRow must agree, because nothing here checks them.
 */
package org.enhydra.shark.usergroup.data;

import java.io.IOException;
import java.io.Writer;

/**
 * The WebRowSet XML parts that the data structs write: the head, the column metadata and one row.
 * The data objects and queries write the properties and close the document.
 */
final class WebRowSet {

    /**
     * These type codes are aliases of the java.sql.Types values, so callers and the type-name
     * choice below compare against the JDBC constants.
     */
    static final int DECIMAL = java.sql.Types.DECIMAL;

    static final int INTEGER = java.sql.Types.INTEGER;

    static final int VARCHAR = java.sql.Types.VARCHAR;

    private WebRowSet() {
    }

    static void writeHead(Writer w) throws IOException {
        w.write("<?xml version=\"1.0\"?>\n");
        w.write("<wrs:webRowSet xmlns:wrs=\"http://java.sun.com/xml/ns/jdbc\">\n");
    }

    /** names[i] and types[i] (java.sql.Types) describe column i + 1 of the table. */
    static void writeMetadata(Writer w, String table, String[] names, int[] types) throws IOException {
        w.write("  <wrs:metadata>\n");
        w.write("    <wrs:column-count>" + names.length + "</wrs:column-count>\n");
        // Column indexes are written 1-based to match JDBC, and types must be at least as long as
        // names or the loop throws.
        for (int i = 0; i < names.length; i++) {
            w.write("    <wrs:column-definition>\n");
            w.write("      <wrs:column-index>" + (i + 1) + "</wrs:column-index>\n");
            // Column and table names are written without escaping, unlike row values.
            w.write("      <wrs:column-name>" + names[i] + "</wrs:column-name>\n");
            w.write("      <wrs:column-type>" + types[i] + "</wrs:column-type>\n");
            // Any type other than DECIMAL or INTEGER is labelled VARCHAR. For example,
            // Types.INTEGER (4) gives "INTEGER" and Types.DATE gives "VARCHAR".
            w.write("      <wrs:column-type-name>" + (DECIMAL == types[i] ? "DECIMAL" : INTEGER == types[i] ? "INTEGER" : "VARCHAR") + "</wrs:column-type-name>\n");
            w.write("      <wrs:table-name>" + table + "</wrs:table-name>\n");
            w.write("    </wrs:column-definition>\n");
        }
        w.write("  </wrs:metadata>\n");
    }

    static void writeRow(Writer w, Object[] values) throws IOException {
        w.write("    <wrs:currentRow>\n");
        for (Object value : values) {
            // A null value becomes an empty wrs:null element, so a reader can tell it apart from
            // an empty string.
            if (null == value) {
                w.write("      <wrs:columnValue><wrs:null/></wrs:columnValue>\n");
            } else {
                // The ampersand is replaced first so the entities made by the later replacements
                // are not escaped again. For example, "a<b&c" becomes "a&lt;b&amp;c".
                String text = value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                w.write("      <wrs:columnValue>" + text + "</wrs:columnValue>\n");
            }
        }
        w.write("    </wrs:currentRow>\n");
    }
}
