package com.ibm.mm.server.persistence.rdbms.model.layout;

import com.ibm.mm.server.persistence.rdbms.model.LocaleDescriptorDB;

/**
 * This locale page entity carries the (page-) oid.
 * 
 */

public class LocalePageDescriptorDB extends LocaleDescriptorDB {

    private static final String COPYRIGHT = "Licensed Materials - Property of IBM, "
            + ", (C) 5724-U69 Copyright IBM Corp. 2008, 2010 - All Rights reserved. US Government"
            + " Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP"
            + " Schedule Contract with IBM Corp.";
    
    /**
     * Adds the page OID to what LocaleDescriptorDB holds; nothing inherited is overridden here.
     */
    private String pageOid;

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
    
}
