/*
 * Holds the two foreign-key ids of one user-group link row and exposes them to the query cache by
 * column index. Each row is keyed by a dot-joined handle of database, table and row handle.
 * Setters go through a read-only guard, and duplicate() gives an editable copy. The static XML
 * writers emit the header and column metadata, and the instance writer emits one row in the same
 * column order.
 */
package org.enhydra.shark.usergroup.data;

import com.lutris.appserver.server.sql.CoreDataStruct;
import com.lutris.appserver.server.sql.ObjectId;
import com.lutris.dods.builder.generator.query.DataObjectException;

import java.io.IOException;
import java.io.Writer;

/**
 * Snapshot of one row of SHKUserGroupTable: userid, the object id of an SHKUserTable row, and
 * groupid, that of an SHKGroupTable row. A read-only snapshot, shared through the cache, refuses changes.
 */
public class UserLinkDataStruct extends CoreDataStruct {

    private ObjectId userid = null;

    private ObjectId groupid = null;

    public ObjectId getUserid() {
        return userid;
    }

    /**
     * Every setter calls checkWritable first, so a read-only instance shared through the cache is
     * never changed in place. Change a copy from duplicate() instead.
     */
    public void setUserid(ObjectId userid) throws DataObjectException {
        checkWritable();
        this.userid = userid;
    }

    public ObjectId getGroupid() {
        return groupid;
    }

    public void setGroupid(ObjectId groupid) throws DataObjectException {
        checkWritable();
        this.groupid = groupid;
    }

    private void checkWritable() throws DataObjectException {
        // readOnly is inherited from CoreDataStruct, and these setters only read it.
        if (readOnly) {
            throw new DataObjectException("UserLinkDO " + get_OId() + " is read-only");
        }
    }

    /**
     * setQueryOId compares this string with a handle it builds itself, so the dot-joined order of
     * database, table and handle matters.
     */
    public String get_CacheHandle() {
        return get_Database() + "." + UserLinkDO.tableName + "." + get_Handle();
    }

    /** Columns as the queries number them: 0 userid, 1 groupid, 2 the cache handle. */
    public Object get_Value(int column) {
        switch (column) {
        case UserLinkDO.COLUMN_USERID:
            return userid;
        case UserLinkDO.COLUMN_GROUPID:
            return groupid;
        // Index 2 is the same index setQueryOId uses for its OID condition, so cached conditions
        // on the handle read this value.
        case 2:
            return get_CacheHandle();
        default:
            throw new IllegalArgumentException("UserLinkDataStruct has no column " + column);
        }
    }

    /** A writable copy. */
    public UserLinkDataStruct duplicate() {
        UserLinkDataStruct copy = new UserLinkDataStruct();
        copyTo(copy);
        // Plain reference copies: the copy shares the ObjectId instances with this struct.
        copy.userid = userid;
        copy.groupid = groupid;
        return copy;
    }

    public static void writeXMLhead(Writer w) throws IOException {
        WebRowSet.writeHead(w);
    }

    public static void writeXMLMetadata(Writer w) throws IOException {
        // There are four columns in a fixed order: OID, version, userid, groupid. writeXMLData
        // must write its values in exactly this order.
        WebRowSet.writeMetadata(w, UserLinkDO.tableName, new String[] { UserLinkDO.get_OIdColumnName(), UserLinkDO.get_versionColumnName(), "userid", "groupid" }, new int[] { WebRowSet.DECIMAL, WebRowSet.INTEGER, WebRowSet.DECIMAL, WebRowSet.DECIMAL });
    }

    public void writeXMLData(Writer w) throws IOException {
        WebRowSet.writeRow(w, new Object[] { get_OId(), Integer.valueOf(get_Version()), userid, groupid });
    }

    public String toString() {
        return "UserLinkDataStruct " + get_CacheHandle() + " version " + get_Version() + " userid=" + userid + " groupid=" + groupid;
    }
}
