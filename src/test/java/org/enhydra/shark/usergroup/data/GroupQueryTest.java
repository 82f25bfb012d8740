/*
 * Checks how group queries match groupid: exact match, user wildcards with "*", raw database
 * patterns, and the operator strings that set case sensitivity and position. The seeded names mix
 * case and include an underscore so each rule has a case that matches and one that does not. The
 * find helper always sorts ascending, and in that order "GQ-Grey" comes before the lowercase
 * names.
 */
package org.enhydra.shark.usergroup.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GroupQueryTest {

    @BeforeAll
    static void seed() throws Exception {
        Store.start();
        for (String g : new String[] { "gq-red", "gq-green", "gq-blue", "gq_x", "GQ-Grey" }) {
            Store.group(g);
        }
    }

    static String[] names(GroupDO[] groups) throws Exception {
        String[] names = new String[groups.length];
        for (int i = 0; i < groups.length; i++) {
            names[i] = groups[i].getGroupid();
        }
        return names;
    }

    static String[] find(String value, String op) throws Exception {
        GroupQuery q = new GroupQuery(null);
        q.setQueryGroupid(value, op);
        q.addOrderByGroupid();
        return names(q.getDOArray());
    }

    @Test
    void findsGroupsExactlyAndByWildcardOrderedAndCounted() throws Exception {
        GroupQuery exact = new GroupQuery(null);
        exact.setQueryGroupid("gq-red");
        assertEquals("gq-red", exact.getNextDO().getGroupid());
        // An exact match yields one group, and the next call returns null.
        assertNull(exact.getNextDO());

        GroupQuery user = new GroupQuery(null);
        user.setUserMatchGroupid("gq-*");
        user.addOrderByGroupid(false);
        // In descending order, "gq-*" matches only the three lowercase "gq-" names. "gq_x" has an
        // underscore and "GQ-Grey" differs in case.
        assertArrayEquals(new String[] { "gq-red", "gq-green", "gq-blue" }, names(user.getDOArray()));

        GroupQuery db = new GroupQuery(null);
        db.setDBMatchGroupid("gq%");
        // The database pattern "gq%" counts 4: the three "gq-" names and "gq_x". "GQ-Grey" is left
        // out by case.
        assertEquals(4, db.getCount());
    }

    @Test
    void operatorsFollowCaseAndPosition() throws Exception {
        // A lowercase x operator ignores case and an uppercase X keeps it, with "%" marking where
        // the value may float. So "x%" finds both names that start with "gq-gre", while "X%" finds
        // only "gq-green".
        assertArrayEquals(new String[] { "GQ-Grey", "gq-green" }, find("gq-gre", "x%"));
        assertArrayEquals(new String[] { "gq-green" }, find("gq-gre", "X%"));
        assertArrayEquals(new String[] { "GQ-Grey", "gq-green", "gq-red" }, find("RE", "%x%"));
        assertArrayEquals(new String[] { "gq-blue" }, find("UE", "%x"));
        assertArrayEquals(new String[0], find("UE", "%X"));
        assertArrayEquals(new String[] { "GQ-Grey" }, find("gq-grey", "%xxxx"));
        // With "X" the "%" inside the value acts as a database wildcard, and with "u" the "*" acts
        // as a user wildcard.
        assertArrayEquals(new String[] { "gq-green" }, find("gq-%n", "X"));
        assertArrayEquals(new String[] { "gq-blue" }, find("gq-b*", "u"));
    }

    @Test
    void userWildcardsAreEscapedAndConfigurable() throws Exception {
        GroupQuery literal = new GroupQuery(null);
        literal.setUserMatchGroupid("gq_*");
        // The underscore is escaped, so it matches only a literal underscore and not any single
        // character.
        assertArrayEquals(new String[] { "gq_x" }, names(literal.getDOArray()));

        GroupQuery custom = new GroupQuery(null);
        custom.setUserStringWildcard("#");
        custom.setUserStringAppendWildcard(true);
        // With "#" as the wildcard and another wildcard appended, "gq-#e" matches every "gq-" name
        // that contains an e after the prefix.
        custom.setUserMatchGroupid("gq-#e");
        custom.addOrderByGroupid();
        assertArrayEquals(new String[] { "gq-blue", "gq-green", "gq-red" }, names(custom.getDOArray()));

        GroupQuery noWildcard = new GroupQuery(null);
        // A "*" in the middle still matches, but no "gq-" name ends in "x", so nothing is found.
        noWildcard.setUserMatchGroupid("gq-*x");
        assertEquals(0, noWildcard.getDOArray().length);
    }
}
