package com.ibm.mm.server.persistence.rdbms.model;

import com.ibm.mm.framework.persistence.ac.MemberData;

/**
 * The AcMemberDB class encapsulates database representation of a membership in a role.
 * 
 */
public class AcMemberDB implements MemberData {
    /**
     * Constants for different member types.
     */
    public static final int MEMBER_TYPE_USER = 0;

    /**
     * Values stored in memberType. isGroup tests only for MEMBER_TYPE_GROUP, so any other value
     * counts as a user.
     */
    public static final int MEMBER_TYPE_GROUP = 1;


    private static final String COPYRIGHT =
        "Licensed Materials - Property of Sample Vendor, , " + "(C) 5724-U69 Copyright Sample Vendor 2008, 2010 - All Rights reserved. " + "US Government Users Restricted Rights - Use, duplication "
            + "or disclosure restricted by GSA ADP Schedule Contract " + "with Sample Vendor.";

    private String roleOid;

    private String memberUid;

    /**
     * -1 means the type has not been set. isGroup treats it as a user.
     */
    private int memberType = -1;

    /**
     * Provide the RoleOid for which this Object describes a member.
     * 
     * @return the roleOid.
     */
    public String getRoleOid() {
        return roleOid;
    }

    /**
     * Set the RoleOid for which this Object describes a member.
     * 
     * @param roleOid
     *        the roleOid to set.
     */
    public void setRoleOid(String roleOid) {
        this.roleOid = roleOid;
    }

    /**
     * Provide the externalID (uid) of the member (User or Group).
     * 
     * @return the memberUid.
     */
    public String getMemberUid() {
        return memberUid;
    }

    /**
     * Set the externalID (uid) of the member (User or Group).
     * 
     * @param memberUid
     *        the memberUid to set.
     */
    public void setMemberUid(String memberUid) {
        this.memberUid = memberUid;
    }

    /**
     * Determine whether this object describes a user or a group.
     * 
     * @return the type.
     */
    public int getMemberType() {
        return memberType;
    }

    /**
     * Set whether this object describes a user or a group.
     * 
     * @param type
     *        the type to set.
     */
    public void setMemberType(int type) {
        this.memberType = type;
    }

    /**
     * Gets the id of the member (User or Group), same as getMemberUid().
     * 
     * @return The id of the member
     */
    @Override
    public String getId() {
        // Same value as getMemberUid. Equality is keyed on it.
        return this.memberUid;
    }

    /**
     * Determines whether this <tt>MemberData</tt> represents a group or a user.
     * 
     * Same as getMemberType() == MEMBER_TYPE_GROUP.
     * 
     * @return <tt>true</tt> if this member is a group, <tt>false</tt> if it represents a user.
     */
    @Override
    public boolean isGroup() {
        if (memberType == MEMBER_TYPE_GROUP) {
            return (true);
        }
        else {
            return (false);
        }
    }

    /**
     * Equal to any MemberData with the same id and group flag, whatever its class or roleOid. A
     * user and a group with the same uid are not equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MemberData) {
            MemberData cmp = (MemberData) obj;
            if (getId().equals(cmp.getId()) && isGroup() == cmp.isGroup()) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }

    /**
     * Hash code consistent with equals: based on the id and the group flag.
     */
    @Override
    public int hashCode() {
        String id = getId();
        return (id == null ? 0 : id.hashCode()) * 31 + (isGroup() ? 1 : 0);
    }
}
