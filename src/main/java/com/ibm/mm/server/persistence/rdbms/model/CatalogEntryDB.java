/*
 * Holds one catalog entry record: identifiers, a set of URLs with two integer URL types,
 * timestamps, a state that defaults to 1, and per-locale text and name/value metadata. Locale and
 * metadata descriptors are kept twice: in a list used for lookups and edits, and in an array that
 * getLocales and getMetadata return. The add methods that take strings find an entry by locale or
 * name, then either update it in place or create one stamped with the current oid, and rebuild the
 * array. The add methods that take a descriptor touch only the list, so
 * resetMetaDataAndLocaleArrarys must run before the getters see those changes.
 */
package com.ibm.mm.server.persistence.rdbms.model;

import java.util.ArrayList;

public class CatalogEntryDB {
	private final static String COPYRIGHT = "Licensed Materials - Property of Examplesoft, "	//$NON-NLS-1$
		+ ", "//$NON-NLS-1$
	    + "(C) 5724-U69 Copyright Examplesoft Inc. 2008, 2010 - "	//$NON-NLS-1$
	    + "All Rights reserved. US Government Users Restricted Rights - "	//$NON-NLS-1$
	    + "Use, duplication or disclosure restricted by GSA ADP Schedule "	//$NON-NLS-1$
	    + "Contract with Examplesoft Inc.";	//$NON-NLS-1$
	private String oid;
	private String catalogOid;
	private String categoryOid;
	private String definitionUrl;
	private String contentUrl;
	private String previewUrl;
	private String helpUrl;
	private String previewTnUrl;
	private String iconUrl;
	private String hubEntryUrl;
	private int definitionUrlType;
	private int iconUrlType;
	private long created;
	private long modified;
	private int state = 1;
	/**
	 * Array view returned by getLocales. It stays null until a setter, a string add method or the
	 * reset method assigns it.
	 */
	private LocaleDescriptorDB[] locales;
	private ArrayList<LocaleDescriptorDB> ldArray = new ArrayList();
	private MetadataDescriptorDB[] metadata;
	private ArrayList<MetadataDescriptorDB> mdArray = new ArrayList();
	
	public CatalogEntryDB() {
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
	
	public String getCategoryOid() {
		return this.categoryOid;
	}
	
	public void setCategoryOid(String categoryOid) {
		this.categoryOid = categoryOid;
	}
	
	public String getDefinitionUrl() {
		return this.definitionUrl;
	}
	
	public void setDefinitionUrl(String definitionUrl) {
		this.definitionUrl = definitionUrl;
	}
	
	public String getContentUrl() {
		return this.contentUrl;
	}
	
	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}
	
	public String getPreviewUrl() {
		return this.previewUrl;
	}
	
	public void setPreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;
	}
	
	public String getPreviewTnUrl() {
		return this.previewTnUrl;
	}
	
	public void setPreviewTnUrl(String previewTnUrl) {
		this.previewTnUrl = previewTnUrl;
	}
	
	public String getHelpUrl() {
		return this.helpUrl;
	}
	
	public void setHelpUrl(String helpUrl) {
		this.helpUrl = helpUrl;
	}
	
	public String getIconUrl() {
		return this.iconUrl;
	}
	
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	
	public String getHubEntryUrl() {
		return this.hubEntryUrl;
	}
	
	public void setHubEntryUrl(String hubEntryUrl) {
		this.hubEntryUrl = hubEntryUrl;
	}
	
	public int getDefinitionUrlType() {
		return this.definitionUrlType;
	}
	
	public void setDefinitionUrlType(int definitionUrlType) {
		this.definitionUrlType = definitionUrlType;
	}
	
	public int getIconUrlType() {
		return this.iconUrlType;
	}
	
	public void setIconUrlType(int iconUrlType) {
		this.iconUrlType = iconUrlType;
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
	
	public LocaleDescriptorDB[] getLocales() {
		return this.locales;
	}
	
	/**
	 * Copies the elements into the list and keeps the caller's array itself as the returned view.
	 * Later edits to that array show through getLocales but do not reach the list. The argument
	 * must not be null.
	 */
	public void setLocales(LocaleDescriptorDB[] locales) {
		this.ldArray.clear();
		for (int i = 0; i < locales.length; i++)
			this.ldArray.add(locales[i]);
		this.locales = locales;
	}
	
	public MetadataDescriptorDB[] getMetadata() {
		return this.metadata;
	}
	
	public void setMetadata(MetadataDescriptorDB[] metadata) {
		this.mdArray.clear();
		for (int i = 0; i < metadata.length; i++)
			this.mdArray.add(metadata[i]);
		this.metadata = metadata;
	}
	
	/**
	 * For an existing name, the descriptor is kept and only its value changes; the array sees this
	 * because it holds the same object. A new name gets a descriptor carrying this.oid as its
	 * resource oid, so the oid must be set first. The array is then rebuilt at the new size.
	 */
	public void addMetaData(String name, String value) {
		int index = -1;
		if ((index = findMDName(name)) > -1) {
			this.mdArray.get(index)
					.setValue(value);
		} else {
			MetadataDescriptorDB md = new MetadataDescriptorDB();
			md.setResourceOid(this.oid);
			md.setName(name);
			md.setValue(value);
			this.mdArray.add(md);
			this.metadata = new MetadataDescriptorDB[this.mdArray.size()];
			this.metadata = ((MetadataDescriptorDB[])this.mdArray
					.toArray(this.metadata));
		}
	}
	
	/**
	 * Replaces a descriptor with the same name at its position, or appends. The metadata array is
	 * not rebuilt here.
	 */
	public void addMetaData(MetadataDescriptorDB md) {
		int index = -1;
		if ((index = findMDName(md.getName())) > -1) {
			this.mdArray.set(index, md);
		} else
			this.mdArray.add(md);
	}
	
	/**
	 * Removes the first descriptor with this name and rebuilds the metadata array.
	 */
	public void removeMetaData(String name) {
		int index = -1;
		if ((index = findMDName(name)) > -1) {
			this.mdArray.remove(index);
			this.metadata = ((MetadataDescriptorDB[])this.mdArray
					.toArray(new MetadataDescriptorDB[this.mdArray.size()]));
		}
	}
	
	/**
	 * Rebuilds both arrays from their lists. An empty list gives a zero-length array, so after
	 * this call neither getter returns null.
	 */
	public void resetMetaDataAndLocaleArrarys() {
		if (this.mdArray.size() > 0) {
			this.metadata = new MetadataDescriptorDB[this.mdArray.size()];

			this.metadata = ((MetadataDescriptorDB[])this.mdArray
					.toArray(this.metadata));
		} else {
			this.metadata = new MetadataDescriptorDB[0];
		}
		if (this.ldArray.size() > 0) {
			this.locales = new LocaleDescriptorDB[this.ldArray.size()];

			this.locales = ((LocaleDescriptorDB[])this.ldArray
					.toArray(this.locales));
		} else {
			this.locales = new LocaleDescriptorDB[0];
		}
	}
	
	/**
	 * Looks up the locale's descriptor and sets only its description, or creates one with this.oid
	 * and that locale. For example, addTitle("en", "A") followed by addDescription("en", "B")
	 * leaves one "en" descriptor holding both values. The LocaleDescriptorDB setter cuts text that
	 * runs past its byte limit.
	 */
	public void addDescription(String locale, String description) {
		int index = -1;
		if ((index = findLDName(locale)) > -1) {
			this.ldArray.get(index)
					.setDescription(description);
		} else {
			LocaleDescriptorDB ld = new LocaleDescriptorDB();
			ld.setResourceOid(this.oid);
			ld.setLocale(locale);
			ld.setDescription(description);
			this.ldArray.add(ld);
			this.locales = new LocaleDescriptorDB[this.ldArray.size()];
			this.locales = ((LocaleDescriptorDB[])this.ldArray
					.toArray(this.locales));
		}
	}
	
	/**
	 * Follows the same lookup and create-or-update path as addDescription, but fills the short
	 * description.
	 */
	public void addShortDescription(String locale, String description) {
		int index = -1;
		if ((index = findLDName(locale)) > -1) {
			this.ldArray.get(index)
					.setShortDescription(description);
		} else {
			LocaleDescriptorDB ld = new LocaleDescriptorDB();
			ld.setResourceOid(this.oid);
			ld.setLocale(locale);
			ld.setShortDescription(description);
			this.ldArray.add(ld);
			this.locales = new LocaleDescriptorDB[this.ldArray.size()];
			this.locales = ((LocaleDescriptorDB[])this.ldArray
					.toArray(this.locales));
		}
	}
	
	/**
	 * Follows the same path for the title. A descriptor created by addDescription or
	 * addShortDescription keeps the default title until this runs.
	 */
	public void addTitle(String locale, String title) {
		int index = -1;
		if ((index = findLDName(locale)) > -1) {
			this.ldArray.get(index)
					.setTitle(title);
		} else {
			LocaleDescriptorDB ld = new LocaleDescriptorDB();
			ld.setResourceOid(this.oid);
			ld.setLocale(locale);
			ld.setTitle(title);
			this.ldArray.add(ld);
			this.locales = new LocaleDescriptorDB[this.ldArray.size()];
			this.locales = ((LocaleDescriptorDB[])this.ldArray
					.toArray(this.locales));
		}
	}
	
	/**
	 * Keyed by the descriptor's locale: an existing match is replaced in place, otherwise the
	 * descriptor is appended. As with addMetaData taking a descriptor, the array is left for the
	 * reset method to rebuild.
	 */
	public void addLocale(LocaleDescriptorDB ld) {
		int index = -1;
		if ((index = findLDName(ld.getLocale())) > -1) {
			this.ldArray.set(index, ld);
		} else
			this.ldArray.add(ld);
	}
	
	/**
	 * Linear scan that returns the first index whose name equals the argument, or -1. Each stored
	 * descriptor must have a non-null name.
	 */
	private int findMDName(String name) {
		for (int i = 0; i < this.mdArray.size(); i++) {
			if (((MetadataDescriptorDB)this.mdArray.get(i)).getName().equals(name))
				return i;
		}
		return -1;
	}
	
	/**
	 * Same scan over the locale descriptors, comparing their locale codes.
	 */
	private int findLDName(String name) {
		for (int i = 0; i < this.ldArray.size(); i++) {
			if (((LocaleDescriptorDB)this.ldArray.get(i)).getLocale().equals(name))
				return i;
		}
		return -1;
	}
}
