package com.ibm.mm.server.persistence.rdbms.model;

public class NavNodeContentDB {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, " + //$NON-NLS-1$
			", (C) 5724-U69 Copyright Example Vendor 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor."; //$NON-NLS-1$

    /**
     * Used for bytes content. Not to be modified, only read from.
     */
    public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

    private String oid;

    /**
     * Defaults to the shared zero-length array. It has no elements, so sharing it between
     * instances cannot carry content across.
     */
    private byte[] content = EMPTY_BYTE_ARRAY;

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
        // The caller receives the stored array, not a copy, so changes to it show up here.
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
}
