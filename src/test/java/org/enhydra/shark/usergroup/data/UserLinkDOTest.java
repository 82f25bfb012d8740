/*
 * Tests the data object of the user-group link table against a started store. It seeds one user
 * and two groups with plain SQL and saves links through a transaction. It checks the stored rows
 * with SQL joins and exercises read-only mode, reload, delete and undelete on a loaded link. The
 * "ul-" prefix keeps these users out of the "uq-*" patterns that UserQueryTest matches on the same
 * user table.
 */
package org.enhydra.shark.usergroup.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lutris.appserver.server.sql.DBTransaction;
import com.lutris.dods.builder.generator.query.DataObjectException;
import com.lutris.dods.builder.generator.query.RefAssertionException;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UserLinkDOTest {

    @BeforeAll
    static void seed() throws Exception {
        Store.start();
        Store.user("ul-ann", "ann@ul.org");
        Store.group("ul-staff");
        Store.group("ul-ops");
    }

    /**
     * The link's groupid column holds the group's oid, so the join turns it back into the group
     * name. It gives null when no link row has the given oid.
     */
    static Object storedGroup(BigDecimal oid) throws Exception {
        return Store.value("select g.groupid from SHKUserGroupTable l join SHKGroupTable g on g.oid = l.groupid where l.oid = ?", oid);
    }

    @Test
    void linksAUserIntoAGroupAndRefusesALinkWithoutUser() throws Exception {
        // link is created before the try so its id can still be read after the transaction is
        // released. Releasing in the finally frees the transaction even when an assertion fails.
        DBTransaction tx = UserLinkDO.createTransaction();
        UserLinkDO link = UserLinkDO.createVirgin(tx);
        try {
            // half names a group but no user, and saving it is expected to throw
            // RefAssertionException. The same transaction must stay usable afterwards, since link
            // is saved and committed in it next.
            UserLinkDO half = UserLinkDO.createVirgin(tx);
            half.setGroupid(Store.groupDO("ul-staff"));
            assertThrows(RefAssertionException.class, () -> half.save(tx));
            link.setUserid(Store.userDO("ul-ann"));
            link.setGroupid(Store.groupDO("ul-staff"));
            link.save(tx);
            tx.commit();
        } finally {
            tx.release();
        }
        // The checks run after release, through Store's own connections, so they see only what the
        // commit wrote.
        BigDecimal oid = link.get_OId().toBigDecimal();
        assertEquals("ul-staff", storedGroup(oid));
        assertEquals("ul-ann", Store.value("select u.userid from SHKUserGroupTable l join SHKUserTable u on u.oid = l.userid where l.oid = ?", oid));
        // assertEquals boxes 0 to Integer and compares with equals(), so this passes only if the
        // driver returns the version column as an Integer (a BigDecimal 0 would fail).
        assertEquals(0, Store.value("select version from SHKUserGroupTable where oid = ?", oid));
    }

    @Test
    void aLinkFreshFromTheDatabaseCanBeMadeReadOnlyAndReloaded() throws Exception {
        // Made with no transaction and written by its own commit(), so the row already exists
        // before the test's transaction loads it by oid.
        UserLinkDO stored = UserLinkDO.createVirgin(null);
        stored.setUserid(Store.userDO("ul-ann"));
        stored.setGroupid(Store.groupDO("ul-ops"));
        stored.commit();
        DBTransaction tx = UserLinkDO.createTransaction();
        try {
            UserLinkDO link = UserLinkDO.createExisting(stored.get_OId().toBigDecimal(), tx);
            link.makeReadOnly();
            // After makeReadOnly a setter is expected to throw DataObjectException rather than
            // change the object.
            assertThrows(DataObjectException.class, () -> link.setGroupid(Store.groupDO("ul-staff")));
            link.makeReadWrite();
            link.setGroupid(Store.groupDO("ul-staff"));
            // reload is expected to drop the unsaved change to ul-staff and restore the stored
            // group ul-ops while keeping the object id.
            link.reload();
            assertEquals("ul-ops", link.getGroupid().getGroupid());
            assertEquals(stored.get_OId(), link.get_OId());
            link.delete(tx);
            tx.commit();
            // Null from the lookup means the delete was committed and no link row with that oid is
            // left.
            assertNull(storedGroup(stored.get_OId().toBigDecimal()));
            link.unDelete();
            // The same transaction is committed a second time; the test expects unDelete to write
            // the row back under its old oid with its old group.
            tx.commit();
            assertEquals("ul-ops", storedGroup(stored.get_OId().toBigDecimal()));
        } finally {
            tx.release();
        }
    }
}
