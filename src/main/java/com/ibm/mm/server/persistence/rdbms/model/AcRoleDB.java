package com.ibm.mm.server.persistence.rdbms.model;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.ac.AcPermission;
import com.ibm.mm.framework.persistence.ac.MemberData;
import com.ibm.mm.framework.persistence.ac.RoleInstance;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.ObjectIDImplRdbms;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * The AcRoleDB class encapsulates database representation of a role/resource connection.
 * 
 */
public class AcRoleDB implements RoleInstance {
    private static final String COPYRIGHT =
        "Licensed Materials - Property of Sample Vendor, , " + "(C) 5724-U69 Copyright Sample Vendor 2008, 2010 - All Rights reserved. " + "US Government Users Restricted Rights - Use, duplication "
            + "or disclosure restricted by GSA ADP Schedule Contract " + "with Sample Vendor.";

    /**
     * The external resource ID.
     */

    private String resourceOid;

    /**
     * The OID of the role.
     */

    private String roleOid;

    /**
     * The display name of the role.
     */

    private String roleName;

    /**
     * Permissions for this Role.
     */

    private Collection<AcPermission> permissions;


    /**
     * The date this role was created (in ms).
     */

    private long created;

    /**
     * The date this role was modified (in ms).
     */

    private long modified;

    /**
     * The members of this role.
     */
    private List<AcMemberDB> memberList;

/**
 * Constructor
 */
    public AcRoleDB() {
        // Both timestamps share one value. roleOid stays null until setDBObjectID or setRoleOid is
        // called.
        super();
          long time = System.currentTimeMillis();
          this.created = time;
          this.modified = time;  
        memberList = new ArrayList<AcMemberDB>();
        permissions = new ArrayList<AcPermission>();
    }

    /**
     * Transfers the data of a passed in {@link RoleInstance} onto a new DB Object (this) 
     */
    public AcRoleDB(RoleInstance roleInstance) {
        // The source must have a resource ID; its identifier becomes resourceOid.
        this.resourceOid = roleInstance.getResourceID().getIdentifier();
        this.roleName = roleInstance.getName();

        // Permissions go into a new list, so later changes here do not touch the source
        // collection.
        this.permissions = new ArrayList<AcPermission>();
        for (AcPermission roleTypes : roleInstance.getPermissions()) {
            this.permissions.add(roleTypes);
        }
        // keep the database specific data when copying another AcRoleDB
        if (roleInstance instanceof AcRoleDB) {
            AcRoleDB acRoleModel = (AcRoleDB) roleInstance;
            this.roleOid = acRoleModel.getRoleOid();
            this.created = acRoleModel.getCreated();
            this.modified = acRoleModel.getModified();
        }
        memberList = new ArrayList<AcMemberDB>();

        // Runs after roleOid is copied, so each new member carries the copied roleOid. For other
        // RoleInstance types roleOid is still null here. Members are new AcMemberDB objects, not
        // the source's.
        for (MemberData member : roleInstance.getMembers()) {
            this.addMember(member.getId(), member.isGroup());
        }
    }

    /**
     * Checks if this Object is it's-self.
     * This just compares the roleNames.
     * 
     * @param other
     * @return true if equal 
     */
    @Override
    public boolean equals(Object other) {
        // Compares role names only. Roles with the same name on different resources are equal, and
        // so are roles with different permissions.
        if (other instanceof RoleInstance) {

            return this.roleName.equals(((RoleInstance) other).getName());

        }
        else {
            return false;
        }
    }

    /**
     * Hash code based on the role name, consistent with equals.
     */
    @Override
    public int hashCode() {
        return this.roleName == null ? 0 : this.roleName.hashCode();
    }

    /**
     * Compares the Data in this Object with the passed in object.
     * This compares name, resource and permissions; members are not compared.
     * 
     * @param other
     * @return true if equal
     */
    public boolean sameDataAs(AcRoleDB other) {
        // Unlike equals, this also checks the resource and permissions. Permission order is
        // ignored because only size and containment are tested.
        if (!this.roleName.equals(other.getName())) {
            return false;
        }
        if (!this.resourceOid.equals(other.getResourceID().getIdentifier())) {
            return false;
        }
        if (this.permissions.size() != other.getPermissions().size()) {
            return false;
        }
        for (AcPermission roleType : this.permissions) {
            if (!other.getPermissions().contains(roleType)) {
                return false;
            }
        }
        return true;
    }


    /**
     * @return the resourceOid
     */

    public String getResourceOid() {
        return resourceOid;
    }

    /**
     * @param resourceOid
     *        the resourceOid to set
     */
    public void setResourceOid(String resourceOid) {
        this.resourceOid = resourceOid;
    }

    /**
     * Provide the database OID of this representation object, which is the roleOid.
     */
    public String getDBObjectID() {
        return roleOid;
    }

    /**
     * Set the database OID of this representation object, which is the roleOid.
     * The members are updated to refer to the new roleOid.
     * 
     * @param dbID
     */
    public void setDBObjectID(String dbID) {
        // Propagates the new OID to every existing member, so the member rows point at this role.
        this.roleOid =  dbID;
        for (AcMemberDB member : this.memberList) {
            member.setRoleOid(dbID);
        }
    }

    /**
     * @return the roleOid
     */
    public String getRoleOid() {
        return roleOid;
    }

    /**
     * @param roleText
     *        the roleOid to set
     */
    public void setRoleOid(String roleText) {
        // Unlike setDBObjectID, this leaves the members' roleOid unchanged.
        this.roleOid = roleText;
    }

    /**
     * @return the roleName
     */
    public String getRoleName() {
        return roleName;
    }

    /**
     * @param roleName
     *        the roleName to set
     */
    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    /**
     * @return the permissions as a comma separated string
     */
    public String getRoleType() {
        // Persisted form of the permissions, joined with commas, using each permission's toString.
        // setRoleType parses it back with AcPermission.getByName.
        String roleTypeString = "";
        for (AcPermission roleType : this.permissions) {
            if (!"".equals(roleTypeString)) {
                roleTypeString += ",";
            }
            roleTypeString += roleType.toString();
        }
        return roleTypeString;
    }

    /**
     * @param roleTypeString
     *        the permissions to set, as a comma separated string
     */
    public void setRoleType(String roleTypeString) {
        // Replaces the whole collection. A null argument throws NullPointerException at split.
        this.permissions = new ArrayList<AcPermission>();
        String[] roleTypes = roleTypeString.split(",");
        for (String roleType : roleTypes) {
            if (roleType.length() == 0) {
                continue;
            }
            AcPermission type = null;
            type =  AcPermission.getByName(roleType);
            this.permissions.add(type);
        }
    }

    /**
     * @return the created
     */
    public long getCreated() {
        return created;
    }

    /**
     * @param created
     *        the created to set
     */
    public void setCreated(long created) {
        this.created = created;
    }

    /**
     * @return the modified
     */
    public long getModified() {
        return modified;
    }

    /**
     * @param modified
     *        the modified to set
     */
    public void setModified(long modified) {
        this.modified = modified;
    }

    public void setMemberList(List<AcMemberDB> memberList) {
        this.memberList = memberList;
    }
    /**
     * @return the memberList
     */
    public List<AcMemberDB> getMemberList() {
        return this.memberList;
    }


    /** {@inheritDoc}. */
    @Override
    public void addPermission(AcPermission role) {
        // Ignores duplicates, so each permission is held at most once.
        if (!permissions.contains(role)) {
            permissions.add(role);
        }
    }

    /**
     * Removes the given permission if present.
     */
    public void removePermission(AcPermission role) {
        if (permissions.contains(role)) {
            // Does nothing when the permission is absent.
            permissions.remove(role);
        }
    }

    /**
     * Removes all permissions.
     */
    public void removePermissions() {
        permissions.clear();
    }

    /** {@inheritDoc}. */
    @Override
    public Collection<AcPermission> getPermissions() {
        // Returns the live collection, not a copy.
        return permissions;
    }

    public void setPermissions(Collection<AcPermission> permissions) {
        this.permissions = permissions;
    }

    /** {@inheritDoc}. */
    @Override
    public Collection<? extends MemberData> getMembers() {
        return memberList;

    }


    /** {@inheritDoc}. */
    @Override
    public void addMember(String memberUid, boolean type) {

        // No duplicate check is made. The member takes the role's current roleOid, which may still
        // be null.
        AcMemberDB memberData = new AcMemberDB();
        memberData.setRoleOid(this.roleOid);
        memberData.setMemberUid(memberUid);
        if (type) {
            memberData.setMemberType(AcMemberDB.MEMBER_TYPE_GROUP);
        }
        else {
            memberData.setMemberType(AcMemberDB.MEMBER_TYPE_USER);
        }

        memberList.add(memberData);
    }

    /** {@inheritDoc}. */
    @Override
    public boolean removeMember(String external_id) {
        // Removes the first member with this id, whether user or group. It returns right after the
        // remove, so iteration never continues over the modified list.
        for (MemberData memberData : memberList) {
            if (memberData.getId().equals(external_id)) {
                memberList.remove(memberData);
                return true;
            }
        }
        return false;
    }
 
    /**
     * Removes all members.
     */
    public void removeMembers() {
        memberList.clear();
    }

    /**
     * Return the internal role name.
     */
    @Override
    public String getName() {
        return this.roleName;
    }

    /**
     * Sets the name of the role.
     * 
     * @param name The role name.
     */
    @Override
    public void setName(String name) {
        this.roleName = name;
    }

    /**
     * Stores the identifier directly as the database role OID and updates members. It does not
     * parse the "resource-name" form that getObjectID builds.
     */
    public void setObjectID(ObjectID roleId) {
        setDBObjectID(roleId.getIdentifier());
    }

    public ObjectID getObjectID() throws DataBackendException {
        // Both parts are required for the composite id.
        if (this.resourceOid==null || this.roleName==null) throw new DataBackendException("ROLE_INCOMPLETE");
        // For example, resourceOid "abc" and roleName "admin" give "abc-admin".
        String idString = this.resourceOid + '-' + this.roleName;
        ObjectIDImplRdbms objId = new ObjectIDImplRdbms(idString);
        return objId;
    }

    /**
     * Provide the external resource ID of this role.
     * @return the resource ID
     */
    @Override
    public ObjectID getResourceID() {
        // Builds a new ObjectID on every call.
        return new ObjectIDImplRdbms(this.resourceOid);
    }

    public void setResourceID(ObjectID resourceId) {
        this.resourceOid = resourceId.getIdentifier();
    }


}
