package com.ibm.mm.server.persistence.rdbms.model.layout;

/**
 * This bean encapsulates all topology-related information for the layout node
 * resources that are stored in the relational database schema.
 * 
 */

public class LayoutTopologyDescriptorDB {

    private static final String COPYRIGHT = "Licensed Materials - Property of IBM, "
            + ", (C) 5724-U69 Copyright IBM Corp. 2008, 2010 - All Rights reserved. US Government"
            + " Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP"
            + " Schedule Contract with IBM Corp.";
    
    private String layoutNodeOid;
    private String pageOid;
    /**
     * Default parent OID. Only the no-argument constructor keeps it; the other constructors
     * replace it with the value passed, null included.
     */
    private String parentOid = "000000000000000000000000000000000000";
    private int ordinal = 0;
    
    private int numChildren = 0;
    
    public LayoutTopologyDescriptorDB() {
    }
    
    /**
     * Takes the page OID before the layout node OID, unlike TopologyDescriptorDB, which takes the
     * owner OID first. Swapped arguments compile silently because both are strings.
     */
    public LayoutTopologyDescriptorDB(String pageOid, String layoutNodeOid, String parentOid) {
        // Starts the node at ordinal 0 with no children.
        this(pageOid, layoutNodeOid, parentOid, 0, 0);
    }
    
    /**
     * Constructor.
     * 
     * @param pageOid 
     *        OID of the page
     * @param layoutNodeOid 
     *        OID of the layout node
     * @param parentOid 
     *        OID of the parent navigation resoruces. must not be
     *        <code>null</code>.
     * @param ordinal
     *        position of this node under its parent nodes.
     * @param numberOfChildren
     *        total number of children (including virtual)
     */
    public LayoutTopologyDescriptorDB(String pageOid,
                               String layoutNodeOid,
                               String parentOid, 
                               int ordinal,
                               int numberOfChildren) 
    {
        this.pageOid = pageOid;
    	this.layoutNodeOid = layoutNodeOid;
    	this.parentOid = parentOid;
    	this.ordinal = ordinal;
    	this.numChildren = numberOfChildren;
    }

	/**
	 * @return the layoutNodeOid
	 */
	public String getLayoutNodeOid() {
		return layoutNodeOid;
	}

	/**
	 * @param layoutNodeOid the layoutNodeOid to set
	 */
	public void setLayoutNodeOid(String layoutNodeOid) {
		this.layoutNodeOid = layoutNodeOid;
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

	/*
	 * Creates a string representation from this instance
	 */
    @Override
	public String toString() {
		// Produces multi-line output; the last line has no trailing newline.
		StringBuffer sb = new StringBuffer();
		sb.append("LayoutNodeID: ").append(this.layoutNodeOid).append("\n");
		sb.append("Parent ID:    ").append(parentOid).append("\n");
		sb.append("Page ID:      ").append(pageOid).append("\n");
		sb.append("Ordinal:      ").append(ordinal).append("\n");
		sb.append("Children:     ").append(numChildren);
		return sb.toString();
	}
}
