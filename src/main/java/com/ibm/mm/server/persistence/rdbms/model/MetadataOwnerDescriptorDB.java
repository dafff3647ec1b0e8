package com.ibm.mm.server.persistence.rdbms.model;

/**
 * Metadata entry that records the owner oid alongside the resource oid. Its fields are public, so
 * the setters below are not the only writers.
 */
public class MetadataOwnerDescriptorDB {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, " + //$NON-NLS-1$
			", (C) 5724-U69 Copyright Example Vendor 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor."; //$NON-NLS-1$

	public String ownerOid;
	public String resourceOid;
    public String name = "NULL__NAME"; //$NON-NLS-1$
    public String value = "NULL__VALUE"; //$NON-NLS-1$
    
    /**
     * @return the resourceOid
     */
    public String getResourceOid() {
        return resourceOid;
    }

    /**
     * @param resourceOid the resourceOid to set
     */
    public void setResourceOid(String resourceOid) {
        this.resourceOid = resourceOid;
    }
    
    /**
     * @return the ownerOid
     */
    public String getOwnerOid() {
        return ownerOid;
    }

    /**
     * @param ownerOid the ownerOid to set
     */
    public void setOwnerOid(String ownerOid) {
        this.ownerOid = ownerOid;
    }

    /**
     * @return the key
     */
    public String getName() {
        return name;
    }

    /**
     * @param key the key to set
     */
    public void setName(String key) {
        this.name = key;
    }

    /**
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value the value to set; a single blank is stored as an empty string
     */
    public void setValue(String value) {
    	 // Same rule as the resource metadata: only a lone space becomes "". Other whitespace and
    	 // null are stored unchanged.
    	 if (value!=null && value.equals(" ")) //$NON-NLS-1$
    		 this.value="";
    	 else    	
    		 this.value = value;
    }

}
