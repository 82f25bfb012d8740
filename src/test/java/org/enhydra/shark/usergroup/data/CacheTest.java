/*
 * Exercises DODS caching on the link tables. It checks query-cache hits for user links, the
 * in-memory group-link table that raw SQL bypasses, turning caching off and on, evicting and
 * refreshing single rows, and saving and loading caches to disk. All tests share one seeded store
 * and the same class-wide caches. Each test uses its own groups so the tests stay independent.
 */
package org.enhydra.shark.usergroup.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.math.BigDecimal;

import org.enhydra.dods.DODS;
import org.enhydra.dods.cache.CacheAdministration;
import org.enhydra.dods.statistics.CacheStatistics;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CacheTest {

    @BeforeAll
    static void seed() throws Exception {
        Store.start();
        Store.user("cq-u", "u@cq.org");
        Store.user("cq-v", "v@cq.org");
        for (String g : new String[] { "cq-g1", "cq-g2", "cq-g3", "cq-g4", "cq-top", "cq-sub", "cq-all", "cq-one" }) {
            Store.group(g);
        }
    }

    /**
     * Creates and commits a user link with no transaction, so the link is written straight away
     * and passes through the caches.
     */
    static UserLinkDO member(String user, String group) throws Exception {
        UserLinkDO link = UserLinkDO.createVirgin(null);
        link.setUserid(Store.userDO(user));
        link.setGroupid(Store.groupDO(group));
        link.commit();
        return link;
    }

    /**
     * Counts matching links by calling getNextDO until it returns null.
     */
    static int membersOf(String group) throws Exception {
        UserLinkQuery q = new UserLinkQuery(null);
        q.setQueryGroupid(Store.groupDO(group), "=");
        int members = 0;
        while (null != q.getNextDO()) {
            members++;
        }
        return members;
    }

    static int subGroupsOf(String group) throws Exception {
        GroupLinkQuery q = new GroupLinkQuery(null);
        q.setQueryGroupid(Store.groupDO(group));
        // Unlike membersOf, this reads the whole result at once with getDOArray.
        return q.getDOArray().length;
    }

    /** A group link row written with SQL, past the data objects and their caches. */
    static void sqlGroupLink(String sub, String group) throws Exception {
        // The oid comes from the same allocator the data objects use. The bound values follow the
        // column order: sub, group, oid.
        Store.sql("insert into SHKGroupGroupTable (sub_gid, groupid, oid, version) values (?, ?, ?, 0)", Store.groupDO(sub).get_OId().toBigDecimal(), Store.groupDO(group).get_OId().toBigDecimal(), DODS.getDatabaseManager().allocateObjectId().toBigDecimal());
    }

    static void sqlDeleteGroupLinks(String group) throws Exception {
        Store.sql("delete from SHKGroupGroupTable where groupid = ?", Store.groupDO(group).get_OId().toBigDecimal());
    }

    /**
     * Builds the handle that findCachedObjectByHandle looks up, in the form "<default
     * db>.SHKUserGroupTable.<oid>".
     */
    static String handle(UserLinkDO link) {
        return DODS.getDatabaseManager().getDefaultDB() + ".SHKUserGroupTable." + link.get_OId();
    }

    @Test
    void aRepeatedQueryIsAnsweredFromTheQueryCacheAndWritesKeepItRight() throws Exception {
        UserLinkDO first = member("cq-u", "cq-g1");
        CacheStatistics simple = UserLinkDO.getConfigurationAdministration().getStatistics().getCacheStatistics(1);
        assertEquals(1, membersOf("cq-g1"));
        int hits = simple.getCacheHitsNum();
        // Repeating the same query must be answered from the cache, which raises the hit count by
        // exactly one.
        assertEquals(1, membersOf("cq-g1"));
        assertEquals(hits + 1, simple.getCacheHitsNum());

        UserLinkDO second = member("cq-v", "cq-g1");
        assertEquals(2, membersOf("cq-g1"));
        first.setGroupid(Store.groupDO("cq-g2"));
        first.commit();
        assertEquals(1, membersOf("cq-g1"));
        second.delete();
        assertEquals(0, membersOf("cq-g1"));
        // The four queries after the hit count was read (at 221, 225, 228 and 230) all hit the
        // cache, even after the insert, update and delete. So the writes kept the cached results
        // in step rather than forcing database reads.
        assertEquals(hits + 4, simple.getCacheHitsNum());
    }

    @Test
    void aFullyCachedTableAnswersFromMemoryUntilItsCacheIsRefreshed() throws Exception {
        assertEquals(0, subGroupsOf("cq-top"));
        sqlGroupLink("cq-sub", "cq-top");
        // The row was inserted with SQL and bypassed the in-memory group-link table, so the cached
        // answer is still 0.
        assertEquals(0, subGroupsOf("cq-top"));
        // refreshCache reloads the table from the database, and only then does the SQL row appear.
        GroupLinkDO.refreshCache();
        assertEquals(1, subGroupsOf("cq-top"));
        sqlDeleteGroupLinks("cq-top");
        GroupLinkDO.refreshCache();
        assertEquals(0, subGroupsOf("cq-top"));
    }

    @Test
    void withCachingDisabledQueriesReadTheDatabase() throws Exception {
        assertEquals(0, subGroupsOf("cq-all"));
        sqlGroupLink("cq-one", "cq-all");
        assertEquals(0, subGroupsOf("cq-all"));
        // Disabling empties the data cache, as the next line checks, and sends queries to the
        // database.
        GroupLinkDO.disableCaching();
        try {
            assertEquals(0, GroupLinkDO.getConfigurationAdministration().getCacheAdministration(0).getCacheSize());
            assertEquals(1, subGroupsOf("cq-all"));
        } finally {
            // Caching is switched back on in finally so a failed assertion does not leave it off
            // for later tests.
            GroupLinkDO.enableCaching();
        }
        // Turning caching back on reloads the table, so the SQL row is now in memory.
        assertTrue(GroupLinkDO.getConfigurationAdministration().getCacheAdministration(0).getCacheSize() > 0);
        assertEquals(1, subGroupsOf("cq-all"));
        // The SQL delete runs while caching is off, so turning it back on reloads a table that no
        // longer has the row.
        GroupLinkDO.disableCaching();
        sqlDeleteGroupLinks("cq-all");
        GroupLinkDO.enableCaching();
        assertEquals(0, subGroupsOf("cq-all"));
    }

    @Test
    void evictAndRefreshByConditionDropRowsFromTheDataCache() throws Exception {
        UserLinkDO link = member("cq-v", "cq-g3");
        BigDecimal oid = link.get_OId().toBigDecimal();
        assertNotNull(UserLinkDO.findCachedObjectByHandle(handle(link)));
        // Evicts by database name and oid strings, without needing the object itself.
        UserLinkDO.evict(DODS.getDatabaseManager().getDefaultDB(), new String[] { oid.toString() });
        assertNull(UserLinkDO.findCachedObjectByHandle(handle(link)));
        // Loading the link again reads it from the database and puts it back in the cache.
        assertEquals("cq-g3", UserLinkDO.createExisting(oid, null).getGroupid().getGroupid());
        assertNotNull(UserLinkDO.findCachedObjectByHandle(handle(link)));
        // refresh takes an SQL condition and drops the cached rows that match it.
        UserLinkDO.refresh("SHKUserGroupTable.oid = " + oid);
        assertNull(UserLinkDO.findCachedObjectByHandle(handle(link)));
        // createExisting caches the link again, and evict on that instance removes it.
        UserLinkDO.createExisting(oid, null).evict();
        assertNull(UserLinkDO.findCachedObjectByHandle(handle(link)));
    }

    @Test
    void savedCachesAreLoadedAgain() throws Exception {
        UserLinkDO link = member("cq-v", "cq-g4");
        // The result is ignored; the call only fills the query cache so it has something to save.
        membersOf("cq-g4");
        // saveCaches writes the caches to files under target/cache, laid out by package and class
        // name.
        UserLinkDO.saveCaches();
        assertTrue(new File("target/cache/org/enhydra/shark/usergroup/data/UserLink/UserLink").isFile());

        CacheAdministration simple = UserLinkDO.getConfigurationAdministration().getCacheAdministration(1);
        // refreshCache empties both the data cache and the query cache.
        UserLinkDO.refreshCache();
        assertNull(UserLinkDO.findCachedObjectByHandle(handle(link)));
        assertEquals(0, simple.getCacheSize());
        // loadCaches restores both caches from the saved file without reading the database.
        UserLinkDO.loadCaches();
        assertNotNull(UserLinkDO.findCachedObjectByHandle(handle(link)));
        assertTrue(simple.getCacheSize() > 0);
    }
}
