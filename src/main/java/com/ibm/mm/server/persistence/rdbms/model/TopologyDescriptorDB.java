package com.ibm.mm.server.persistence.rdbms.model;

/**
 * This bean encapsulates all topology-related information for the navigation
 * resources that are stored in the relational database schema.
 * 
 */

public class TopologyDescriptorDB {

	private static final String COPYRIGHT = "Licensed Materials - Property of IBM, " 
		+ ", (C) 5724-U69 Copyright IBM Corp. 2008, 2010 - All Rights reserved. US Government"
		+ " Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP"
		+ " Schedule Contract with IBM Corp.";
	
	private String ownerOid;
    private String pageOid;
    /**
     * Default parent OID. Only the no-argument constructor keeps it; every other constructor
     * overwrites it with the value passed, null included.
     */
    private String parentOid = "000000000000000000000000000000000000";
    private int ordinal = 0;
    /**
     * Only the six-argument constructor and setIsVirtual change this. The three- and five-argument
     * constructors leave it at 0, which means not virtual.
     */
    private int isVirtual = 0; // 0 is not virtual and !0 is virtual

    /**
     * Counts all children, virtual ones included. Nothing in this class keeps it in step with the
     * actual child rows.
     */
    private int numChildren = 0;   
    
    public TopologyDescriptorDB() {
    }
    
    public TopologyDescriptorDB(String ownerOid, String pageOid, String parentOid) {
        // Delegates with ordinal 0 and no children, so the node starts first under its parent and
        // as a leaf.
        this(ownerOid, pageOid, parentOid, 0, 0);
    }
    
    /**
     * Constructor.
     * 
     * @param ownerOid 
     *        OID of the navigation resource
     * @param pageOid 
     *        OID of the page
     * @param parentOid 
     *        OID of the parent navigation resoruces. must not be
     *        <code>null</code>.
     * @param ordinal
     *        position of this node under its parent nodes.
     * @param numberOfChildren
     *        total number of children (including virtual)
     */
    public TopologyDescriptorDB(String ownerOid, 
    						String pageOid, 
    						String parentOid, 
    						int ordinal,
    						int numberOfChildren) 
    {
    	// isVirtual is not assigned here and keeps its initial 0, so nodes built this way are
    	// never virtual.
    	this.ownerOid = ownerOid;
    	this.pageOid = pageOid;
    	this.parentOid = parentOid;
    	this.ordinal = ordinal;
    	this.numChildren = numberOfChildren;
    }
    
    /**
     * Constructor.
     * 
     * @param ownerOid
     *        OID of the navigation resource
     * @param pageOid
     *        OID of the page
     * @param parentOid
     *        OID of the parent nav nodes
     * @param ordinal
     *        position of this node under its parent nodes
     * @param isVirtual
     *        whether to create a virtual node
     * @param numberOfChildren
     *        the number of total children (including virtual nodes)
     */
    public TopologyDescriptorDB(String ownerOid, 
    						String pageOid, 
    						String parentOid, 
    						int ordinal,
    						int isVirtual,
    						int numberOfChildren) 
    {
    	this.ownerOid = ownerOid;
    	this.pageOid = pageOid;
    	this.parentOid = parentOid;
    	this.ordinal = ordinal;
    	this.isVirtual = isVirtual;
    	this.numChildren = numberOfChildren;
    }

	/**
	 * @return the ownerOid
	 */
	public final String getOwnerOid() {
		return ownerOid;
	}

	/**
	 * @param ownerOid the ownerOid to set
	 */
	public final void setOwnerOid(String ownerOid) {
		this.ownerOid = ownerOid;
	}

	/**
	 * @return the pageOid
	 */
	public final String getPageOid() {
		return pageOid;
	}

	/**
	 * @param pageOid the pageOid to set
	 */
	public final void setPageOid(String pageOid) {
		this.pageOid = pageOid;
	}

	/**
	 * @return the parentOid
	 */
	public final String getParentOid() {
		return parentOid;
	}

	/**
	 * @param parentOid the parentOid to set
	 */
	public final void setParentOid(String parentOid) {
		this.parentOid = parentOid;
	}

	/**
	 * @return the ordinal
	 */
	public final int getOrdinal() {
		return ordinal;
	}

	/**
	 * @param ordinal the ordinal to set
	 */
	public final void setOrdinal(int ordinal) {
		this.ordinal = ordinal;
	}

	/**
	 * @return the isVirtual
	 */
	public final int getIsVirtual() {
		return isVirtual;
	}

	/**
	 * @param isVirtual the isVirtual to set
	 */
	public final void setIsVirtual(int isVirtual) {
		this.isVirtual = isVirtual;
	}

	/**
	 * @return the numChildren
	 */
	public final int getNumChildren() {
		return numChildren;
	}

	/**
	 * @param numChildren the numChildren to set
	 */
	public final void setNumChildren(int numChildren) {
		this.numChildren = numChildren;
	}
	
}
