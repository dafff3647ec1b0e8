/*
 * Holds one include record: its own oid, a catalog oid, a category oid and two further strings,
 * includeCat and includeCategory. Each has a plain getter and setter with no checks.
 */
package com.ibm.mm.server.persistence.rdbms.model;

public class IncludeDescriptorDB {
	private final static String COPYRIGHT = "Licensed Materials - Property of Examplesoft, "	//$NON-NLS-1$
		+ ", "//$NON-NLS-1$
		+ "(C) 5724-U69 Copyright Examplesoft Inc. 2008, 2010 - "	//$NON-NLS-1$
		+ "All Rights reserved. US Government Users Restricted Rights - "	//$NON-NLS-1$
		+ "Use, duplication or disclosure restricted by GSA ADP Schedule "	//$NON-NLS-1$
		+ "Contract with Examplesoft Inc.";	//$NON-NLS-1$

	/**
	 * Field with a capitalised name. Because the setter's parameter is the lower-case oid, setOid
	 * can assign to this field without using this.
	 */
	private String Oid;
	private String catalogOid;
	private String categoryOid;
	private String includeCat;
	private String includeCategory;

	public String getOid() {
		return Oid;
	}

	public void setOid(String oid) {
		Oid = oid;
	}

	public String getCatalogOid() {
		return catalogOid;
	}

	public void setCatalogOid(String catalogOid) {
		this.catalogOid = catalogOid;
	}

	public String getCategoryOid() {
		return categoryOid;
	}

	public void setCategoryOid(String categoryOid) {
		this.categoryOid = categoryOid;
	}

	public String getIncludeCat() {
		return includeCat;
	}

	public void setIncludeCat(String includeCat) {
		this.includeCat = includeCat;
	}

	public String getIncludeCategory() {
		return includeCategory;
	}

	public void setIncludeCategory(String includeCategory) {
		this.includeCategory = includeCategory;
	}

}
