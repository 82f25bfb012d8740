/*
 * Covers the life of a group-to-group link object: transactional inserts, the check for a missing
 * reference, loading, version counting, delete and undelete, undo, version locking, and copy,
 * clone, reload and read-only mode. What is in memory is compared with what reached the table by
 * reading rows back with SQL through Store.value. Every transaction is released in finally so a
 * failing assertion does not hold it open.
 */
package org.enhydra.shark.usergroup.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lutris.appserver.server.sql.DBTransaction;
import com.lutris.appserver.server.sql.ObjectId;
import com.lutris.dods.builder.generator.query.DataObjectException;
import com.lutris.dods.builder.generator.query.RefAssertionException;

import java.math.BigDecimal;
import java.sql.SQLException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GroupLinkDOTest {

    @BeforeAll
    static void seed() throws Exception {
        Store.start();
        for (String g : new String[] { "gl-a", "gl-b", "gl-c", "gl-d" }) {
            Store.group(g);
        }
    }

    static GroupLinkDO link(String sub, String group) throws Exception {
        // With a null transaction, commit on the object writes the link straight away.
        GroupLinkDO link = GroupLinkDO.createVirgin(null);
        link.setSub_gid(Store.groupDO(sub));
        link.setGroupid(Store.groupDO(group));
        link.commit();
        return link;
    }

    static BigDecimal oid(GroupLinkDO link) {
        return link.get_OId().toBigDecimal();
    }

    /** The stored groupid of the link row, or null without a row. */
    static Object storedGroup(BigDecimal oid) throws Exception {
        // The join turns the stored group oid into the group's name.
        return Store.value("select g.groupid from SHKGroupGroupTable l join SHKGroupTable g on g.oid = l.groupid where l.oid = ?", oid);
    }

    static Object storedVersion(BigDecimal oid) throws Exception {
        return Store.value("select version from SHKGroupGroupTable where oid = ?", oid);
    }

    @Test
    void linksAGroupIntoAGroupWithAFreshOidAndVersion() throws Exception {
        DBTransaction tx = GroupLinkDO.createTransaction();
        GroupLinkDO link = GroupLinkDO.createVirgin(tx);
        link.setSub_gid(Store.groupDO("gl-a"));
        link.setGroupid(Store.groupDO("gl-b"));
        link.save(tx);
        // save only queues the insert in the transaction, so no row exists until commit.
        assertNull(storedGroup(oid(link)));
        tx.commit();
        tx.release();
        assertEquals("gl-b", storedGroup(oid(link)));
        // A new row starts at version 0.
        assertEquals(0, storedVersion(oid(link)));

        GroupLinkDO own = link("gl-b", "gl-c");
        assertEquals("gl-c", storedGroup(oid(own)));
        assertNotEquals(link.get_OId(), own.get_OId());
    }

    @Test
    void aMissingEndIsRefusedAndARollbackLeavesNoRow() throws Exception {
        DBTransaction tx = GroupLinkDO.createTransaction();
        try {
            GroupLinkDO half = GroupLinkDO.createVirgin(tx);
            half.setGroupid(Store.groupDO("gl-a"));
            // Saving a link with no sub group is refused with RefAssertionException.
            assertThrows(RefAssertionException.class, () -> half.save(tx));

            GroupLinkDO link = GroupLinkDO.createVirgin(tx);
            link.setSub_gid(Store.groupDO("gl-c"));
            link.setGroupid(Store.groupDO("gl-d"));
            link.save(tx);
            // write flushes the queued insert into the still-open transaction, so a query in the
            // same transaction can find the row.
            tx.write();
            GroupLinkQuery inTx = new GroupLinkQuery(tx);
            inTx.setQueryOId(link.get_OId());
            // A query inside the transaction returns the same instance that was saved, not a fresh
            // copy.
            assertSame(link, inTx.getNextDO());
            tx.rollback();
            // Rollback removes the flushed row, so it never becomes visible outside the
            // transaction.
            assertNull(storedGroup(oid(link)));
        } finally {
            tx.release();
        }
    }

    @Test
    void loadsALinkByOidOrHandle() throws Exception {
        BigDecimal oid = oid(link("gl-a", "gl-d"));
        DBTransaction tx = GroupLinkDO.createTransaction();
        try {
            GroupLinkDO byOid = GroupLinkDO.createExisting(oid, tx);
            assertEquals("gl-a", byOid.getSub_gid().getGroupid());
            assertEquals("gl-d", byOid.getGroupid().getGroupid());
            // Within one transaction, loading by the oid as a string or as an ObjectId yields the
            // identical instance.
            assertSame(byOid, GroupLinkDO.createExisting(oid.toString(), tx));
            assertSame(byOid, GroupLinkDO.ceInternal(new ObjectId(oid), tx));
            // A string that is not a number, or an oid with no row, gives null rather than an
            // exception.
            assertNull(GroupLinkDO.createExisting("not-a-number", tx));
            assertNull(GroupLinkDO.createExisting(oid.add(BigDecimal.ONE).toString(), tx));
        } finally {
            tx.release();
        }
    }

    @Test
    void changingALinkRaisesItsVersionAndUndoRestoresIt() throws Exception {
        BigDecimal oid = oid(link("gl-b", "gl-a"));
        DBTransaction tx = GroupLinkDO.createTransaction();
        try {
            GroupLinkDO link = GroupLinkDO.createExisting(oid, tx);
            link.setGroupid(Store.groupDO("gl-c"));
            // undo drops the unsaved change, both in memory and in the table.
            link.undo();
            assertEquals("gl-a", link.getGroupid().getGroupid());
            assertEquals("gl-a", storedGroup(oid));

            link.setGroupid(Store.groupDO("gl-d"));
            link.save(tx);
            tx.commit();
            assertEquals("gl-d", storedGroup(oid));
            // One committed update raises the version from 0 to 1, and the object's own version
            // follows it.
            assertEquals(1, storedVersion(oid));
            assertEquals(1, link.get_Version());
        } finally {
            tx.release();
        }
    }

    @Test
    void deletingALinkRemovesItsRowAndUndeletePutsItBack() throws Exception {
        BigDecimal oid = oid(link("gl-c", "gl-a"));
        DBTransaction tx = GroupLinkDO.createTransaction();
        try {
            GroupLinkDO link = GroupLinkDO.createExisting(oid, tx);
            link.delete(tx);
            tx.commit();
            assertNull(storedGroup(oid));
            // unDelete followed by another commit writes the row back under the same oid.
            link.unDelete();
            tx.commit();
            assertEquals("gl-a", storedGroup(oid));
        } finally {
            tx.release();
        }
        GroupLinkDO.createExisting(oid, null).delete();
        assertNull(storedGroup(oid));
    }

    @Test
    void undoAfterDeleteKeepsTheRow() throws Exception {
        BigDecimal oid = oid(link("gl-d", "gl-b"));
        DBTransaction tx = GroupLinkDO.createTransaction();
        try {
            GroupLinkDO link = GroupLinkDO.createExisting(oid, tx);
            link.delete(tx);
            // undo after delete cancels the deletion, so the commit keeps the row.
            link.undo();
            assertFalse(link.isDeleted());
            tx.commit();
            assertEquals("gl-b", storedGroup(oid));
        } finally {
            tx.release();
        }
    }

    @Test
    void lockingChecksTheVersionAndTouchingRaisesIt() throws Exception {
        BigDecimal oid = oid(link("gl-a", "gl-c"));
        DBTransaction tx = GroupLinkDO.createTransaction();
        try {
            GroupLinkDO link = GroupLinkDO.createExisting(oid, tx);
            // doLock checks the stored version but leaves it at 0. doTouch raises it on the next
            // commit.
            link.doLock();
            assertEquals(0, storedVersion(oid));
            link.doTouch();
            tx.commit();
            assertEquals(1, storedVersion(oid));
            assertEquals(1, link.get_Version());
        } finally {
            tx.release();
        }
        DBTransaction later = GroupLinkDO.createTransaction();
        try {
            GroupLinkDO link = GroupLinkDO.createExisting(oid, later);
            assertEquals(1, link.get_Version());
            // The SQL update raises the stored version to 2, behind the object that still holds
            // version 1.
            Store.sql("update SHKGroupGroupTable set version = version + 1 where oid = ?", oid);
            // The lock now fails because the stored version no longer matches the object's
            // version.
            assertThrows(SQLException.class, link::doLock);
            link.setGroupid(Store.groupDO("gl-d"));
            link.save(later);
            // The commit of the queued update fails for the same reason, so the group stays "gl-c"
            // and the version stays 2.
            assertThrows(SQLException.class, later::commit);
        } finally {
            later.release();
        }
        assertEquals("gl-c", storedGroup(oid));
        assertEquals(2, storedVersion(oid));
    }

    @Test
    void copiesClonesAndReloadsALink() throws Exception {
        BigDecimal oid = oid(link("gl-b", "gl-d"));
        DBTransaction tx = GroupLinkDO.createTransaction();
        try {
            GroupLinkDO link = GroupLinkDO.createExisting(oid, tx);
            // createCopy keeps the original's oid, while cloneUnique gives the clone a new oid, so
            // it saves as a separate row.
            GroupLinkDO copy = GroupLinkDO.createCopy(link, tx);
            assertEquals(link.get_OId(), copy.get_OId());
            assertEquals("gl-d", copy.getGroupid().getGroupid());

            GroupLinkDO clone = (GroupLinkDO) link.cloneUnique();
            assertNotEquals(link.get_OId(), clone.get_OId());
            clone.save(tx);
            tx.commit();
            assertEquals("gl-d", storedGroup(clone.get_OId().toBigDecimal()));

            link.setGroupid(Store.groupDO("gl-a"));
            // reload and reloadData both discard the unsaved change to the group.
            link.reload();
            assertEquals("gl-d", link.getGroupid().getGroupid());
            link.setGroupid(Store.groupDO("gl-a"));
            link.reloadData();
            assertEquals("gl-d", link.getGroupid().getGroupid());

            link.makeReadOnly();
            // Setters throw DataObjectException while the object is read-only.
            assertThrows(DataObjectException.class, () -> link.setGroupid(Store.groupDO("gl-a")));
            link.makeReadWrite();
            link.setGroupid(Store.groupDO("gl-a"));
            assertEquals("gl-a", link.getGroupid().getGroupid());
        } finally {
            tx.release();
        }
    }
}
