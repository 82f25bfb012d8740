/*
 * Holds the userid and email of one SHKUserTable row on top of the oid, version and database kept
 * by CoreDataStruct. UserDO fills a copy from a row and then sets readOnly; from then on both
 * setters throw, so cached instances stay unchanged. get_Value maps the numeric column indexes 0,
 * 4 and 5 to values. The writeXML methods emit the row through WebRowSet, with metadata and data
 * in the same column order.
 */
package org.enhydra.shark.usergroup.data;

import com.lutris.appserver.server.sql.CoreDataStruct;
import com.lutris.dods.builder.generator.query.DataObjectException;

import java.io.IOException;
import java.io.Writer;

/**
 * Snapshot of one row of SHKUserTable. A read-only snapshot, shared through the cache, refuses
 * changes.
 */
public class UserDataStruct extends CoreDataStruct {

    private String userid = null;

    /**
     * Read from the "email" column, alongside userid, when the row is read.
     */
    private String email = null;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) throws DataObjectException {
        checkWritable();
        this.userid = userid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) throws DataObjectException {
        checkWritable();
        this.email = email;
    }

    /**
     * Both setters go through this guard, so a snapshot already in the cache cannot be changed
     * through either of them.
     */
    private void checkWritable() throws DataObjectException {
        if (readOnly) {
            throw new DataObjectException("UserDO " + get_OId() + " is read-only");
        }
    }

    public String get_CacheHandle() {
        // Same "<db>.SHKUserTable.<oid>" form as UserDO.get_CacheHandle.
        return get_Database() + "." + UserDO.tableName + "." + get_Handle();
    }

    /** Columns as the queries number them: 0 userid, 4 email, 5 the cache handle. */
    public Object get_Value(int column) {
        switch (column) {
        case UserDO.COLUMN_USERID:
            return userid;
        case UserDO.COLUMN_EMAIL:
            return email;
        // The handle sits at index 5, after email at 4.
        case 5:
            return get_CacheHandle();
        default:
            // Any other index, 1 to 3 included, throws.
            throw new IllegalArgumentException("UserDataStruct has no column " + column);
        }
    }

    /** A writable copy. */
    public UserDataStruct duplicate() {
        UserDataStruct copy = new UserDataStruct();
        // copyTo carries the base-class state; userid and email are copied here because the base
        // knows nothing of them.
        copyTo(copy);
        copy.userid = userid;
        copy.email = email;
        return copy;
    }

    public static void writeXMLhead(Writer w) throws IOException {
        WebRowSet.writeHead(w);
    }

    public static void writeXMLMetadata(Writer w) throws IOException {
        // Names and types pair by position: oid DECIMAL, version INTEGER, then userid and email as
        // VARCHAR.
        WebRowSet.writeMetadata(w, UserDO.tableName, new String[] { UserDO.get_OIdColumnName(), UserDO.get_versionColumnName(), "userid", "email" }, new int[] { WebRowSet.DECIMAL, WebRowSet.INTEGER, WebRowSet.VARCHAR, WebRowSet.VARCHAR });
    }

    public void writeXMLData(Writer w) throws IOException {
        // The values must stay in the order the metadata declares.
        WebRowSet.writeRow(w, new Object[] { get_OId(), Integer.valueOf(get_Version()), userid, email });
    }

    public String toString() {
        return "UserDataStruct " + get_CacheHandle() + " version " + get_Version() + " userid=" + userid + " email=" + email;
    }
}
