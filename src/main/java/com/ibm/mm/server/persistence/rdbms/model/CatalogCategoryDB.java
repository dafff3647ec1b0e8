/*
 * Holds one catalog category record: its own oid, the owning catalog oid, a dbOid, creation and
 * modification times, a state that defaults to 1, and two growable lists of locale and include
 * descriptors. Callers fill each list in one of two ways. setLocales and setIncludes replace the
 * whole contents, while addLocale and addInclude append one item. The getters copy the matching
 * list into a new array on every call.
 */
package com.ibm.mm.server.persistence.rdbms.model;

import java.util.ArrayList;

public class CatalogCategoryDB {
	private final static String COPYRIGHT = "Licensed Materials - Property of Examplesoft, "	//$NON-NLS-1$
		+ ", "//$NON-NLS-1$
	    + "(C) 5724-U69 Copyright Examplesoft Inc. 2008, 2010 - "	//$NON-NLS-1$
	    + "All Rights reserved. US Government Users Restricted Rights - "	//$NON-NLS-1$
	    + "Use, duplication or disclosure restricted by GSA ADP Schedule "	//$NON-NLS-1$
	    + "Contract with Examplesoft Inc.";	//$NON-NLS-1$
	private String oid;
	private String catalogOid;
	private String dbOid;
	private long created;
	private long modified;
	private int state = 1;
	private LocaleDescriptorDB[] locales;
	private ArrayList<LocaleDescriptorDB> localesArray = new ArrayList();
	private IncludeDescriptorDB[] includes;
	private ArrayList<IncludeDescriptorDB> includesArray = new ArrayList();
	
	
	
	/**
	 * Both timestamps take the same clock reading, so a fresh object has created equal to
	 * modified.
	 */
	public CatalogCategoryDB() {
		this.created = (this.modified = System.currentTimeMillis());
	}
	
	public String getOid() {
		return this.oid;
	}
	
	public void setOid(String oid) {
		this.oid = oid;
	}
	
	public String getCatalogOid() {
		return this.catalogOid;
	}
	
	public void setCatalogOid(String catalogOid) {
		this.catalogOid = catalogOid;
	}
	
	public String getDbOid() {
		return this.dbOid;
	}
	
	public void setDbOid(String dbOid) {
		this.dbOid = dbOid;
	}
	
	public long getCreated() {
		return this.created;
	}
	
	public void setCreated(long created) {
		this.created = created;
	}
	
	public long getModified() {
		return this.modified;
	}
	
	public void setModified(long modified) {
		this.modified = modified;
	}
	
	public int getState() {
		return this.state;
	}
	
	public void setState(int state) {
		this.state = state;
	}
	
	/**
	 * Builds a new array from the list on each call. Editing the returned array does not change
	 * the category, though its elements are the same objects.
	 */
	public LocaleDescriptorDB[] getLocales() {
		return (LocaleDescriptorDB[])this.localesArray.toArray(new LocaleDescriptorDB[0]);
	}
	
	/**
	 * Replaces the list with the array's elements in order, keeping nulls and duplicates. The
	 * argument must not be null.
	 */
	public void setLocales(LocaleDescriptorDB[] locales) {
		this.localesArray.clear();
		this.localesArray.ensureCapacity(locales.length);
		for (int i = 0; i < locales.length; i++)
			this.localesArray.add(locales[i]);
	}
	
	/**
	 * Appends without checking for an existing entry with the same locale.
	 */
	public void addLocale(LocaleDescriptorDB locale) {
		this.localesArray.add(locale);
	}
	
	public IncludeDescriptorDB[] getIncludes() {
		return (IncludeDescriptorDB[])this.includesArray.toArray(new IncludeDescriptorDB[0]);
	}
	
	public void setIncludes(IncludeDescriptorDB[] includes) {
		this.includesArray.clear();
		this.includesArray.ensureCapacity(includes.length);
		for (int i = 0; i < includes.length; i++)
			this.includesArray.add(includes[i]);
	}
	
	public void addInclude(IncludeDescriptorDB include) {
		this.includesArray.add(include);
	}
}
