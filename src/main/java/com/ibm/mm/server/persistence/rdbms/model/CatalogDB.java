package com.ibm.mm.server.persistence.rdbms.model;

import java.util.ArrayList;

/**
 * A catalog row with its locale and include descriptors, kept in lists like CatalogCategoryDB.
 */
public class CatalogDB {
	private final static String COPYRIGHT = "Licensed Materials - Property of Examplesoft, "	//$NON-NLS-1$
	    + "(C) 5724-U69 Copyright Examplesoft Inc. 2008, 2010 - All Rights reserved.";	//$NON-NLS-1$
	private String oid;
	private String accountOid;
	private String uniqueName;
	private long created;
	private long modified;
	private ArrayList<LocaleDescriptorDB> localesArray = new ArrayList<LocaleDescriptorDB>();
	private ArrayList<IncludeDescriptorDB> includesArray = new ArrayList<IncludeDescriptorDB>();

	public CatalogDB() {
		this.created = (this.modified = System.currentTimeMillis());
	}

	public String getOid() {
		return this.oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getAccountOid() {
		return this.accountOid;
	}

	public void setAccountOid(String accountOid) {
		this.accountOid = accountOid;
	}

	public String getUniqueName() {
		return this.uniqueName;
	}

	public void setUniqueName(String uniqueName) {
		this.uniqueName = uniqueName;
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

	public LocaleDescriptorDB[] getLocales() {
		return this.localesArray.toArray(new LocaleDescriptorDB[0]);
	}

	public void setLocales(LocaleDescriptorDB[] locales) {
		this.localesArray.clear();
		for (int i = 0; i < locales.length; i++)
			this.localesArray.add(locales[i]);
	}

	public IncludeDescriptorDB[] getIncludes() {
		return this.includesArray.toArray(new IncludeDescriptorDB[0]);
	}

	public void setIncludes(IncludeDescriptorDB[] includes) {
		this.includesArray.clear();
		for (int i = 0; i < includes.length; i++)
			this.includesArray.add(includes[i]);
	}
}
