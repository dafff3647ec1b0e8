package com.ibm.mm.server.persistence.rdbms.model;

public class NavNodeContentAndThemeDB {
    @SuppressWarnings("unused")
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, " + //$NON-NLS-1$
			", (C) 5724-U69 Copyright Example Vendor 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor."; //$NON-NLS-1$

    public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

    private String oid;

    /**
     * Starts as the shared empty array, and setContent maps null to it, so getContent never
     * returns null.
     */
    private byte[] content = EMPTY_BYTE_ARRAY;
    
    /**
     * Unlike content, themeName has no default and stays null until it is set.
     */
    private String themeName;    

    
    /**
     * Get the oid
     */
    public final String getOid() {
        return oid;
    }

    /**
     * Set the oid
     * @param oid
     */
    public final void setOid(final String oid) {
        this.oid = oid;
    }

    /**
     * Get the content for this node.
     * 
     */
    public final byte[] getContent() {
        // Returns the stored array itself, so writes into it change this object.
        return content;
    }

    /**
     * Set the content; null is stored as an empty array
     * @param contentBytes
     */
    public final void setContent(final byte[] contentBytes) {
        if (null == contentBytes) {
            this.content = EMPTY_BYTE_ARRAY;
        } else {
            this.content = contentBytes;
        }
    }

    /**
     * Get the themeName
     */
    public String getThemeName() {
        return this.themeName;
    }

    /**
     * Set the themeName
     */
    public void setThemeName(final String themeName) {
        this.themeName = themeName;
    }    
}
