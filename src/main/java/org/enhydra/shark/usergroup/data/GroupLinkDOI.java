package org.enhydra.shark.usergroup.data;

/**
 * The data object of one row of SHKGroupGroupTable: group sub_gid is a member of group groupid.
 */
public interface GroupLinkDOI {
}
