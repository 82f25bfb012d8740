/*
 * Holds the groupid of one SHKGroupTable row on top of the oid, version and database kept by
 * CoreDataStruct. GroupDO fills a copy from a row, then sets readOnly so that shared cached
 * instances cannot be changed. get_Value maps the numeric column indexes to values. The writeXML
 * methods emit the row through WebRowSet, with metadata and data in the same column order.
 */
package org.enhydra.shark.usergroup.data;

import com.lutris.appserver.server.sql.CoreDataStruct;
import com.lutris.dods.builder.generator.query.DataObjectException;

import java.io.IOException;
import java.io.Writer;

/**
 * Snapshot of one row of SHKGroupTable. A read-only snapshot, shared through the cache, refuses
 * changes.
 */
public class GroupDataStruct extends CoreDataStruct {

    private String groupid = null;

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) throws DataObjectException {
        // initFromResultSet sets readOnly only after filling this field, so once the snapshot is
        // cached every call fails.
        if (readOnly) {
            throw new DataObjectException("GroupDO " + get_OId() + " is read-only");
        }
        this.groupid = groupid;
    }

    public String get_CacheHandle() {
        // Same "<db>.SHKGroupTable.<oid>" form as GroupDO.get_CacheHandle.
        return get_Database() + "." + GroupDO.tableName + "." + get_Handle();
    }

    /** Columns as the queries number them: 0 groupid, 2 the cache handle. */
    public Object get_Value(int column) {
        switch (column) {
        case GroupDO.COLUMN_GROUPID:
            return groupid;
        // Index 2 returns the handle even though this table has one data column.
        case 2:
            return get_CacheHandle();
        default:
            // Any other index, 1 included, throws.
            throw new IllegalArgumentException("GroupDataStruct has no column " + column);
        }
    }

    /** A writable copy. */
    public GroupDataStruct duplicate() {
        GroupDataStruct copy = new GroupDataStruct();
        // copyTo carries the base-class state; groupid is copied here because the base knows
        // nothing of it.
        copyTo(copy);
        copy.groupid = groupid;
        return copy;
    }

    public static void writeXMLhead(Writer w) throws IOException {
        WebRowSet.writeHead(w);
    }

    public static void writeXMLMetadata(Writer w) throws IOException {
        // Names and types pair by position: oid DECIMAL, version INTEGER, groupid VARCHAR.
        // writeXMLData must keep the same order.
        WebRowSet.writeMetadata(w, GroupDO.tableName, new String[] { GroupDO.get_OIdColumnName(), GroupDO.get_versionColumnName(), "groupid" }, new int[] { WebRowSet.DECIMAL, WebRowSet.INTEGER, WebRowSet.VARCHAR });
    }

    public void writeXMLData(Writer w) throws IOException {
        WebRowSet.writeRow(w, new Object[] { get_OId(), Integer.valueOf(get_Version()), groupid });
    }

    public String toString() {
        return "GroupDataStruct " + get_CacheHandle() + " version " + get_Version() + " groupid=" + groupid;
    }
}
