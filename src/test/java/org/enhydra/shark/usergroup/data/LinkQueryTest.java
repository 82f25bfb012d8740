/*
 * Tests queries on group links, and WebRowSet output from data objects and queries. The seed links
 * "lq-a" and "lq-b" under "lq-root" and keeps root and a in static fields that every test reads.
 * Links are looked up by either end, given as a data object, an ObjectId, a BigDecimal or a
 * string.
 */
package org.enhydra.shark.usergroup.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;
import java.util.Arrays;

import com.lutris.appserver.server.sql.DBTransaction;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LinkQueryTest {

    static GroupDO root;

    static GroupDO a;

    @BeforeAll
    static void seed() throws Exception {
        Store.start();
        for (String g : new String[] { "lq-root", "lq-a", "lq-b" }) {
            Store.group(g);
        }
        Store.user("lq-u1", "u1@lq.org");
        Store.user("lq-u2", "u2@lq.org");
        root = Store.groupDO("lq-root");
        a = Store.groupDO("lq-a");
        for (String sub : new String[] { "lq-a", "lq-b" }) {
            GroupLinkDO link = GroupLinkDO.createVirgin(null);
            link.setSub_gid(Store.groupDO(sub));
            link.setGroupid(root);
            link.commit();
        }
    }

    /**
     * The names are sorted because these queries set no order.
     */
    static String[] subGroups(GroupLinkDO[] links) throws Exception {
        String[] names = new String[links.length];
        for (int i = 0; i < links.length; i++) {
            names[i] = links[i].getSub_gid().getGroupid();
        }
        Arrays.sort(names);
        return names;
    }

    @Test
    void findsGroupLinksByEitherEndInEveryForm() throws Exception {
        String[] both = { "lq-a", "lq-b" };
        GroupLinkQuery byDO = new GroupLinkQuery(null);
        byDO.setQueryGroupid(root);
        assertArrayEquals(both, subGroups(byDO.getDOArray()));
        GroupLinkQuery byObjectId = new GroupLinkQuery(null);
        // The oid_ forms take the group's id rather than the group object and find the same two
        // links.
        byObjectId.oid_setQueryGroupid(root.get_OId());
        assertArrayEquals(both, subGroups(byObjectId.getDOArray()));
        GroupLinkQuery byBigDecimal = new GroupLinkQuery(null);
        byBigDecimal.oid_setQueryGroupid(root.get_OId().toBigDecimal());
        assertArrayEquals(both, subGroups(byBigDecimal.getDOArray()));
        GroupLinkQuery byString = new GroupLinkQuery(null);
        byString.oid_setQuerySub_gid(a.get_OId().toString());
        GroupLinkDO link = byString.getNextDO();
        assertEquals("lq-root", link.getGroupid().getGroupid());
        // Only the "lq-a" link has "lq-a" as its sub group, so the count is 1.
        assertEquals(1, byString.getCount());
    }

    @Test
    void aUniqueLinkFoundAmongTheTransactionsChangesIsReturnedOnce() throws Exception {
        DBTransaction tx = GroupLinkDO.createTransaction();
        try {
            // This link is saved only inside the transaction, and the rollback in finally keeps it
            // out of the table.
            GroupLinkDO link = GroupLinkDO.createVirgin(tx);
            link.setSub_gid(root);
            link.setGroupid(Store.groupDO("lq-b"));
            link.save(tx);
            GroupLinkQuery q = new GroupLinkQuery(tx);
            q.setQuerySub_gid(root);
            q.requireUniqueInstance();
            // The unique query finds the transaction's unsaved link and returns it once, then
            // null.
            assertEquals(link, q.getNextDO());
            assertNull(q.getNextDO());
        } finally {
            tx.rollback();
            tx.release();
        }
    }

    static int rows(String xml) {
        // The -1 limit keeps a trailing empty piece, so the number of pieces minus one equals the
        // number of rows. For example, "a<wrs:currentRow>b<wrs:currentRow>" splits into 3 pieces,
        // which gives 2 rows.
        return xml.split("<wrs:currentRow>", -1).length - 1;
    }

    @Test
    void writesDataObjectsAndQueriesAsWebRowSets() throws Exception {
        GroupLinkQuery links = new GroupLinkQuery(null);
        links.setQueryGroupid(root);
        StringWriter one = new StringWriter();
        // A single data object writes a whole document with its own XML head and one row.
        links.getNextDO().writeXML(one);
        assertTrue(one.toString().startsWith("<?xml"));
        assertTrue(one.toString().contains("<wrs:table-name>SHKGroupGroupTable</wrs:table-name>"));
        assertEquals(1, rows(one.toString()));

        StringWriter groupLinks = new StringWriter();
        links.writeXML(groupLinks);
        assertEquals(2, rows(groupLinks.toString()));
        UserQuery users = new UserQuery(null);
        // "lq-*" matches both seeded users, and their emails appear as column values.
        users.setUserMatchUserid("lq-*");
        StringWriter w = new StringWriter();
        users.writeXML(w);
        assertEquals(2, rows(w.toString()));
        assertTrue(w.toString().contains("<wrs:columnValue>u2@lq.org</wrs:columnValue>"));
        GroupQuery groups = new GroupQuery(null);
        groups.setQueryGroupid("lq-root");
        w = new StringWriter();
        groups.writeXML(w);
        assertEquals(1, rows(w.toString()));
        // The query output ends with the closing root element, so the document is complete.
        assertTrue(w.toString().endsWith("</wrs:webRowSet>\n"));
    }
}
