/*
 * Pairs a category oid with a category name, held in the private _oid and _name fields. The
 * accessors are named for categories and do no checking, so either value may be null.
 */
package com.ibm.mm.server.persistence.rdbms.model;

public class CatalogEntryNameMapDB {
	private final static String COPYRIGHT = "Licensed Materials - Property of Examplesoft, "	//$NON-NLS-1$
		+ ", "//$NON-NLS-1$
	    + "(C) 5724-U69 Copyright Examplesoft Inc. 2008, 2010 - "	//$NON-NLS-1$
	    + "All Rights reserved. US Government Users Restricted Rights - "	//$NON-NLS-1$
	    + "Use, duplication or disclosure restricted by GSA ADP Schedule "	//$NON-NLS-1$
	    + "Contract with Examplesoft Inc.";	//$NON-NLS-1$

	private String _oid;
	private String _name;

	public String getCategoryOID() {
		return this._oid;
	}
	
	public void setCategoryOID(String oid) {
		this._oid = oid;
	}
	
	public String getCategoryName() {
		return this._name;
	}
	
	public void setCategoryName(String name) {
		this._name = name;
	}
}
