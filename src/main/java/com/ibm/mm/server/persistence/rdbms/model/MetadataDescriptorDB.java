package com.ibm.mm.server.persistence.rdbms.model;

public class MetadataDescriptorDB {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, " + //$NON-NLS-1$
			", (C) 5724-U69 Copyright Example Vendor 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor."; //$NON-NLS-1$

	public String resourceOid;
    /**
     * Name and value hold placeholder strings until their setters run. A setter given null stores
     * null, not the placeholder.
     */
    public String name = "NULL__NAME"; //$NON-NLS-1$
    public String value = "NULL__VALUE"; //$NON-NLS-1$

    /**
     * @return the resourceOid
     */
    public String getResourceOid() {
        return resourceOid;
    }

    /**
     * @param pageOid the resourceOid to set
     */
    public void setResourceOid(String pageOid) {
        this.resourceOid = pageOid;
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
    	 // Only exactly one space is mapped. Values such as "  " or "\t" are kept as given, and
    	 // null overwrites the placeholder with null.
    	 if (value!=null && value.equals(" ")) //$NON-NLS-1$
    		 this.value="";

else        	
    	 this.value = value;
    }
    
    
    
}
