package org.enhydra.shark.usergroup.data;

/**
 * The data object of one row of SHKUserGroupTable: user userid is a member of group groupid.
 */
public interface UserLinkDOI {
}
