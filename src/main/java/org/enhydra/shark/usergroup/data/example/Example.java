/*
 * Runs a standalone walk-through of the user and group store. It seeds rows with plain JDBC,
 * taking each row's oid from the DODS allocator so those rows sit alongside objects the data layer
 * creates. Queries then run with a null transaction. Both links are written in one transaction,
 * which is committed and then always released. Finally a link is reloaded by its saved handle and
 * printed as a WebRowSet.
 */
package org.enhydra.shark.usergroup.data.example;

import com.lutris.appserver.server.sql.DBTransaction;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.enhydra.dods.DODS;
import org.enhydra.shark.usergroup.data.GroupDO;
import org.enhydra.shark.usergroup.data.GroupLinkDO;
import org.enhydra.shark.usergroup.data.GroupLinkQuery;
import org.enhydra.shark.usergroup.data.GroupQuery;
import org.enhydra.shark.usergroup.data.UserDO;
import org.enhydra.shark.usergroup.data.UserLinkDO;
import org.enhydra.shark.usergroup.data.UserQuery;

/**
 * Starts the store from the shipped settings on a fresh in-memory database, seeds users and groups
 * with SQL, then finds them, links them and reads the links back through the data objects.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // The DODS startup must run before any getDatabaseManager call, because everything below
        // goes through the manager it configures.
        DODS.startup("usergroup.conf");
        String db = DODS.getDatabaseManager().getDefaultDB();
        try (Connection c = DODS.getDatabaseManager().findLogicalDatabase(db).getConnection()) {
            for (String[] user : new String[][] { { "alice", "alice@example.com" }, { "bob", "bob@example.org" }, { "carol", "carol@example.com" } }) {
                // New rows start at version 0, the same starting version the data objects give
                // rows they create.
                PreparedStatement st = c.prepareStatement("insert into SHKUserTable (userid, email, oid, version) values (?, ?, ?, 0)");
                st.setString(1, user[0]);
                st.setString(2, user[1]);
                st.setBigDecimal(3, DODS.getDatabaseManager().allocateObjectId().toBigDecimal());
                st.executeUpdate();
            }
            for (String group : new String[] { "admins", "staff", "everyone" }) {
                PreparedStatement st = c.prepareStatement("insert into SHKGroupTable (groupid, oid, version) values (?, ?, 0)");
                st.setString(1, group);
                st.setBigDecimal(2, DODS.getDatabaseManager().allocateObjectId().toBigDecimal());
                st.executeUpdate();
            }
        }

        // A null transaction makes the query read outside any transaction.
        GroupQuery groups = new GroupQuery(null);
        groups.addOrderByGroupid();
        System.out.println(groups.getCount() + " groups:");
        for (GroupDO group : groups.getDOArray()) {
            System.out.println("  " + group.getGroupid());
        }
        UserQuery users = new UserQuery(null);
        // The "%x" operator matches the end of the email while ignoring case, so alice and carol
        // match and bob does not.
        users.setQueryEmail("@example.com", "%x");
        users.addOrderByUserid();
        System.out.println("users at example.com:");
        for (UserDO user : users.getDOArray()) {
            System.out.println("  " + user.getUserid() + " <" + user.getEmail() + ">");
        }

        // The handle is declared outside the try so the link can be loaded again after the
        // transaction is released.
        String userLinkHandle;
        DBTransaction tx = GroupLinkDO.createTransaction();
        try {
            GroupLinkDO groupLink = GroupLinkDO.createVirgin(tx);
            // The group helper runs its own query outside the transaction; this works because the
            // groups were committed by the JDBC inserts above.
            groupLink.setSub_gid(group("staff"));
            groupLink.setGroupid(group("everyone"));
            groupLink.save(tx);
            UserLinkDO userLink = UserLinkDO.createVirgin(tx);
            // This is the first example.com user in userid order, which is alice.
            userLink.setUserid(users.getDOArray()[0]);
            userLink.setGroupid(group("admins"));
            userLink.save(tx);
            tx.commit();
            userLinkHandle = userLink.get_Handle();
        } finally {
            // Releasing in finally frees the transaction even when a save or the commit throws.
            tx.release();
        }

        GroupLinkQuery groupLinks = new GroupLinkQuery(null);
        // With the link saved above, this prints "group staff is in group everyone".
        groupLinks.setQueryGroupid(group("everyone"));
        for (GroupLinkDO link : groupLinks.getDOArray()) {
            System.out.println("group " + link.getSub_gid().getGroupid() + " is in group " + link.getGroupid().getGroupid());
        }
        // Passing a null transaction loads the link by its handle outside any transaction.
        UserLinkDO userLink = UserLinkDO.createExisting(userLinkHandle, null);
        System.out.println("user " + userLink.getUserid().getUserid() + " is in group " + userLink.getGroupid().getGroupid());
        StringWriter xml = new StringWriter();
        userLink.writeXML(xml);
        System.out.println(xml);
    }

    /**
     * Returns the group whose groupid equals the given value. requireUniqueInstance asks the query
     * to accept exactly one matching row.
     */
    private static GroupDO group(String groupid) throws Exception {
        GroupQuery query = new GroupQuery(null);
        query.setQueryGroupid(groupid);
        query.requireUniqueInstance();
        return query.getNextDO();
    }
}
