/*
 * Tests the generated user query against five seeded users. It covers exact and pattern matches,
 * OR with parenthesized groups, ordering, counting, paging with skip and limit, a row cap and the
 * unique-instance rule. Emails split three at a.com and two at b.org, so every count and page has
 * a known answer.
 */
package org.enhydra.shark.usergroup.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lutris.dods.builder.generator.query.NonUniqueQueryException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UserQueryTest {

    @BeforeAll
    static void seed() throws Exception {
        Store.start();
        // Sorted by id the users are ann, ben, cid, dot, eve (positions 0 to 4); ann, cid and eve
        // are at a.com, and ben and dot are at b.org.
        String[][] users = { { "uq-ann", "ann@a.com" }, { "uq-ben", "ben@b.org" }, { "uq-cid", "cid@a.com" }, { "uq-dot", "dot@b.org" }, { "uq-eve", "eve@a.com" } };
        for (String[] u : users) {
            Store.user(u[0], u[1]);
        }
    }

    /**
     * Keeps the order of the result, so the assertions check ordering as well as membership.
     */
    static String[] ids(UserDO[] users) throws Exception {
        String[] ids = new String[users.length];
        for (int i = 0; i < users.length; i++) {
            ids[i] = users[i].getUserid();
        }
        return ids;
    }

    /**
     * Selects all five "uq-" users in ascending id order, skips `skip` rows and asks the database
     * for at most `limit`.
     */
    static UserQuery page(int skip, int limit) throws Exception {
        UserQuery q = new UserQuery(null);
        q.setUserMatchUserid("uq-*");
        q.addOrderByUserid();
        q.setReadSkip(skip);
        q.setDatabaseLimit(limit);
        return q;
    }

    @Test
    void findsUsersByIdAndEmailWithOrAndParentheses() throws Exception {
        UserQuery q = new UserQuery(null);
        q.setQueryUserid("uq-ann");
        q.or();
        q.openParen();
        // Conditions inside the parentheses must all hold. The expected result shows the group
        // picks emails ending in "@b.org" whose id begins with "uq-d", which is only uq-dot. OR-ed
        // with uq-ann and sorted descending, this gives dot before ann.
        q.setQueryEmail("@b.org", "%x");
        q.setQueryUserid("uq-d", "x%");
        q.closeParen();
        q.addOrderByUserid(false);
        assertArrayEquals(new String[] { "uq-dot", "uq-ann" }, ids(q.getDOArray()));

        UserQuery count = new UserQuery(null);
        count.setUserMatchEmail("*@a.com");
        // ann, cid and eve have a.com addresses, so the count is 3.
        assertEquals(3, count.getCount());
        assertEquals("eve@a.com", Store.userDO("uq-eve").getEmail());
    }

    @Test
    void pagesSkipAndLimitRowsAndTellWhetherMoreRemain() throws Exception {
        // Skipping 1 and reading 2 gives ben and cid; dot and eve remain, so the limit is reported
        // as exceeded.
        UserQuery first = page(1, 2);
        assertArrayEquals(new String[] { "uq-ben", "uq-cid" }, ids(first.getDOArray()));
        assertTrue(first.getDatabaseLimitExceeded());

        // Skipping 4 leaves only eve, fewer rows than the limit, so nothing remains beyond it.
        UserQuery last = page(4, 2);
        assertArrayEquals(new String[] { "uq-eve" }, ids(last.getDOArray()));
        assertFalse(last.getDatabaseLimitExceeded());

        // Skip 2 and limit 3 take exactly the last three rows. The flag stays false, so it is
        // raised only when rows remain past the limit, not when the limit is merely reached.
        UserQuery again = page(2, 3);
        assertArrayEquals(new String[] { "uq-cid", "uq-dot", "uq-eve" }, ids(again.getDOArray()));
        assertFalse(again.getDatabaseLimitExceeded());

        UserQuery capped = page(0, 0);
        // With no database limit, setMaxRows alone caps the array at 2 of the 5 rows.
        capped.setMaxRows(2);
        assertEquals(2, capped.getDOArray().length);

        UserQuery unique = page(0, 0);
        // All five rows are distinct, so asking for unique rows still counts 5 even though the
        // database limit is 0.
        unique.setUnique(true);
        assertEquals(5, unique.getCount());
    }

    @Test
    void aUniqueInstanceQueryRefusesSeveralRows() throws Exception {
        UserQuery q = new UserQuery(null);
        q.setUserMatchUserid("uq-*");
        // "uq-*" matches five rows, so getNextDO must throw NonUniqueQueryException instead of
        // returning the first.
        q.requireUniqueInstance();
        assertThrows(NonUniqueQueryException.class, q::getNextDO);
    }
}
