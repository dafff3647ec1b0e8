/*
 * Adds an owner identifier to the inherited locale descriptor fields, stored exactly as given,
 * with null allowed.
 */
package com.ibm.mm.server.persistence.rdbms.model;

public class LocaleOwnerDescriptorDB extends LocaleDescriptorDB 
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, " + //$NON-NLS-1$
			", (C) 5724-U69 Copyright Example Vendor 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor."; //$NON-NLS-1$

    /**
     * Null until setOwnerOid is called; the final accessors keep subclasses from changing how it
     * is read or written.
     */
    private String ownerOid;

    public final String getOwnerOid() 
    {
        return ownerOid;
    }

    public final void setOwnerOid(final String ownerOid) 
    {
        this.ownerOid = ownerOid;
    }
}
