package com.ibm.mm.server.persistence.rdbms.model;

import com.ibm.mashups.ac.AcBlockType;
import com.ibm.mashups.ac.AcPermission;
import com.ibm.mm.server.persistence.rdbms.service.ac.AcRoleBlockImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * AcResourceDB class encapsulates database representation of a generic resource.
 * 
 */
public class AcResourceDB {
    private static final String COPYRIGHT =
        "Licensed Materials - Property of Sample Vendor, , " + "(C) 5724-U69 Copyright Sample Vendor 2008, 2010 - All Rights reserved. " + "US Government Users Restricted Rights - Use, duplication "
            + "or disclosure restricted by GSA ADP Schedule Contract " + "with Sample Vendor.";

    /**
     * The database OID of the resource object.
     */

    private String oid = "000000000000000000000000000000000000";

    /**
     * The user-id that owns this resource.
     */

    private String ownerUid;

    /**
     * The external resource ID.
     */

    private String resourceOid;

    /**
     * The type of the resource object.
     */

    private String resourceType;


    /**
     * The role blocks of the resource object.
     */

    private List<AcRoleBlockImpl> roleBlocks;

    /**
     * The date this resource was created (in ms).
     */

    private long created;

    /**
     * The date this resource was modified (in ms).
     */

    private long modified;

    /**
     * Package-private and set to a non-null list by the constructor. setRoles can replace it with
     * any list.
     */
    List<AcRoleDB> roles;

    /*
     * Constructor
     */
    public AcResourceDB() {
        // One timestamp for both fields, so a new resource starts with created equal to modified.
        long time = System.currentTimeMillis();

        created = time;
        modified = time;
        this.roleBlocks = new ArrayList<AcRoleBlockImpl>();
        this.roles = new ArrayList<AcRoleDB>();
    }

    /**
     * @return the oid
     */

    public String getOid() {
        return oid;
    }

    /**
     * @param oid
     *        the oid to set
     */
    public void setOid(String oid) {
        this.oid = oid;
    }

    /**
     * @return the ownerUid
     */
    public String getOwnerUid() {
        return ownerUid;
    }

    /**
     * @param ownerUid
     *        the ownerUid to set
     */
    public void setOwnerUid(String ownerUid) {
        this.ownerUid = ownerUid;
    }

    /**
     * get the external resource ID.
     * 
     * @return the resourceOid
     */
    public String getResourceOid() {
        return resourceOid;
    }

    /**
     * Set the external resource ID.
     * 
     * @param resourceOid
     *        the resourceOid to set
     */
    public void setResourceOid(String resourceOid) {
        this.resourceOid = resourceOid;
    }

    /**
     * @return the resourceType
     */
    public String getResourceType() {
        return resourceType;
    }

    /**
     * @param resourceType
     *        the resourceType to set
     */
    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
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

    /**
     * @return the roles
     */
    public List<AcRoleDB> getRoles() {
        return roles;
    }

    /**
     * @param roles
     *        the roles to set
     */
    public void setRoles(List<AcRoleDB> roles) {
        this.roles = roles;
    }

    /**
     * @return the roleBlocks as a comma separated list of "blockType-permission" entries
     */

    public String getRoleBlocks() {
        // Serialized form of the role blocks. Two blocks give "type1-perm1,type2-perm2", and no
        // blocks give an empty string. setRoleBlocks parses this same form.
        String blockString = "";
        for (AcRoleBlockImpl block : this.roleBlocks) {
            if (!"".equals(blockString)) {
                blockString += ",";
            }
            blockString += block.getBlockType() + "-" + block.getAcPermission();

        }

        return blockString;
    }

    /**
     * @param roleBlocks
     *        the roleBlocks to set, as a comma separated list of "blockType-permission" entries
     */
    public void setRoleBlocks(String roleBlocks) {
        // Always replaces the list. Null or blank input leaves it empty.
        this.roleBlocks = new ArrayList<AcRoleBlockImpl>();
        if (roleBlocks != null && roleBlocks.trim().length() > 0) {
            String[] blockStrings = roleBlocks.split(",");
            for (String blockString : blockStrings) {
                // Splits at the first '-', so a block type name must not contain '-'. The
                // permission part may contain one. Every entry needs a '-'. Entries are not
                // trimmed, so a space after a comma becomes part of the block type name.
                int lastIndex = blockString.indexOf("-");
                AcBlockType acRoleBlockType = AcBlockType.getByName(blockString.substring(0, lastIndex));
                AcPermission acRoleBlockPermission = AcPermission.getByName(blockString.substring(lastIndex + 1));
                this.roleBlocks.add(new AcRoleBlockImpl(acRoleBlockType, acRoleBlockPermission));
            }
        }
    }

    /** 
     * @return List<AcRoleBlockImpl> roleBlockList
     */
    public List<AcRoleBlockImpl> getRoleBlockList() {
        // Returns the live list, so changes to it show up in getRoleBlocks.
        return roleBlocks;
    }
}
