/*
 * Holds one SHKGroupGroupTable row, two oids naming SHKGroupTable rows, on top of the oid, version
 * and database kept by CoreDataStruct. Both setters go through checkWritable, so a snapshot marked
 * readOnly refuses changes. get_Value serves the numbered columns. duplicate returns a copy with
 * both references, and the writeXML methods emit the row through WebRowSet in the order the
 * metadata declares.
 */
package org.enhydra.shark.usergroup.data;

import com.lutris.appserver.server.sql.CoreDataStruct;
import com.lutris.appserver.server.sql.ObjectId;
import com.lutris.dods.builder.generator.query.DataObjectException;

import java.io.IOException;
import java.io.Writer;

/**
 * Snapshot of one row of SHKGroupGroupTable: sub_gid and groupid, both object ids of
 * SHKGroupTable rows. A read-only snapshot, shared through the cache, refuses changes.
 */
public class GroupLinkDataStruct extends CoreDataStruct {

    /**
     * The member group's oid.
     */
    private ObjectId sub_gid = null;

    /**
     * The containing group's oid.
     */
    private ObjectId groupid = null;

    public ObjectId getSub_gid() {
        return sub_gid;
    }

    public void setSub_gid(ObjectId sub_gid) throws DataObjectException {
        checkWritable();
        this.sub_gid = sub_gid;
    }

    public ObjectId getGroupid() {
        return groupid;
    }

    public void setGroupid(ObjectId groupid) throws DataObjectException {
        checkWritable();
        this.groupid = groupid;
    }

    /**
     * Both setters go through this guard, so once readOnly is set the two oids can no longer
     * change.
     */
    private void checkWritable() throws DataObjectException {
        if (readOnly) {
            throw new DataObjectException("GroupLinkDO " + get_OId() + " is read-only");
        }
    }

    public String get_CacheHandle() {
        // Same "<db>.<table>.<oid>" form that the data objects use as cache keys.
        return get_Database() + "." + GroupLinkDO.tableName + "." + get_Handle();
    }

    /** Columns as the queries number them: 0 sub_gid, 1 groupid, 2 the cache handle. */
    public Object get_Value(int column) {
        switch (column) {
        case GroupLinkDO.COLUMN_SUB_GID:
            return sub_gid;
        case GroupLinkDO.COLUMN_GROUPID:
            return groupid;
        // The handle follows the two data columns at index 2.
        case 2:
            return get_CacheHandle();
        default:
            // Unknown indexes throw instead of returning null.
            throw new IllegalArgumentException("GroupLinkDataStruct has no column " + column);
        }
    }

    /** A writable copy. */
    public GroupLinkDataStruct duplicate() {
        GroupLinkDataStruct copy = new GroupLinkDataStruct();
        // copyTo carries the base-class state; both oids are copied by reference.
        copyTo(copy);
        copy.sub_gid = sub_gid;
        copy.groupid = groupid;
        return copy;
    }

    public static void writeXMLhead(Writer w) throws IOException {
        WebRowSet.writeHead(w);
    }

    public static void writeXMLMetadata(Writer w) throws IOException {
        // Four columns paired by position with their types: oid and version, then both group oids
        // as DECIMAL.
        WebRowSet.writeMetadata(w, GroupLinkDO.tableName, new String[] { GroupLinkDO.get_OIdColumnName(), GroupLinkDO.get_versionColumnName(), "sub_gid", "groupid" }, new int[] { WebRowSet.DECIMAL, WebRowSet.INTEGER, WebRowSet.DECIMAL, WebRowSet.DECIMAL });
    }

    public void writeXMLData(Writer w) throws IOException {
        // The values must stay in the order the metadata declares.
        WebRowSet.writeRow(w, new Object[] { get_OId(), Integer.valueOf(get_Version()), sub_gid, groupid });
    }

    public String toString() {
        return "GroupLinkDataStruct " + get_CacheHandle() + " version " + get_Version() + " sub_gid=" + sub_gid + " groupid=" + groupid;
    }
}
