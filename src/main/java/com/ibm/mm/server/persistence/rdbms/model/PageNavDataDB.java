package com.ibm.mm.server.persistence.rdbms.model;

/*
 * Navigation data of a page within an owner's tree.
 */
public class PageNavDataDB {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, " + //$NON-NLS-1$
			", (C) 5724-U69 Copyright Example Vendor 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor."; //$NON-NLS-1$

    private String treeOwnerId;
    private String pageOwnerId;
    private String pageId;
    private String parentId;
    private String communityId;
    
    /**
     * Zero until set, or copied from the topology descriptor by the second constructor.
     */
    private int ordinal=0;

    /**
     * Default constructor.
     */
    public PageNavDataDB() {
        super();
    }

    /**
     * Copies tree owner, page, parent and ordinal from the descriptor, which must not be null. The
     * page owner is passed separately, so it can differ from the tree owner. communityId stays
     * null until it is set.
     */
    public PageNavDataDB(TopologyDescriptorDB topologyDesc,String pageOwnerId) {
        super();
        this.treeOwnerId = topologyDesc.getOwnerOid();
        this.pageOwnerId = pageOwnerId;
        this.pageId = topologyDesc.getPageOid();
        this.parentId = topologyDesc.getParentOid();
        this.ordinal = topologyDesc.getOrdinal();
    }

    /**
     * @return the ownerId
     */
    public final String getTreeOwnerId() {
        return this.treeOwnerId;
    }

    /**
     * @param ownerId
     *            the ownerId to set
     */
    public final void setTreeOwnerId(final String ownerId) {
        this.treeOwnerId = ownerId;
    }

    /**
     * get PageOwnerId
     * @return
     */
    public final String getPageOwnerId() {
        return this.pageOwnerId;
    }

    /**
     * @param pageOwnerId
     *            the pageOwnerId to set
     */
    public final void setPageOwnerId(final String pageOwnerId) {
        this.pageOwnerId = pageOwnerId;
    }

    /**
     * @return the parentId
     */
    public final String getParentId() {
        return this.parentId;
    }

    /**
     * @param parentId
     *            the parentId to set
     */
    public final void setParentId(final String parentId) {
        this.parentId = parentId;
    }

    /**
     * @return the pageId
     */
    public final String getPageId() {
        return this.pageId;
    }

    /**
     * @param pageId
     *            the pageId to set
     */
    public final void setPageId(final String pageId) {
        this.pageId = pageId;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }
    
    public final String getCommunityId() {
        return this.communityId;
    }

    public final void setCommunityId(final String communityId) {
        this.communityId = communityId;
    }

}
