/*
 * Holds one fragment record: oid, owner, theme, byte content with a count and a zip flag,
 * community and space ids, timestamps and state. It also keeps a list of owner metadata
 * descriptors. Each record can carry one extra name/value pair, which lets buildFragment take a
 * list of rows for the same fragment and fold every row's pair into the first row's metadata. When
 * the theme name is unset, it is read from the platform configuration service.
 */
package com.ibm.mm.server.persistence.rdbms.model;

import com.ibm.mm.framework.Platform;
import com.ibm.mm.framework.services.IConfigService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FragmentDB {
	private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, "	//$NON-NLS-1$
		+ ", "//$NON-NLS-1$
	    + "(C) 5724-U69 Copyright Examplesoft Inc. 2008, 2010 - "	//$NON-NLS-1$
	    + "All Rights reserved. US Government Users Restricted Rights - "	//$NON-NLS-1$
	    + "Use, duplication or disclosure restricted by GSA ADP Schedule "	//$NON-NLS-1$
	    + "Contract with Examplesoft Inc.";	//$NON-NLS-1$
	public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
	private String oid;
	private String ownerId;
	private long created;
	/**
	 * Defaults to "1", and setThemeId turns null back into this value.
	 */
	private String themeId = "1";
	private String themeName = null;
	private byte[] content = EMPTY_BYTE_ARRAY;
	/**
	 * Changes only through setByteCount; it does not follow setContent.
	 */
	private int byteCount = 0;
	private int isZipped;
	private String communityId;
	private String spaceId;
	private long modified;
	private int state = 1;
	private ArrayList<MetadataOwnerDescriptorDB> mdArray = new ArrayList();
	private String name;
	private String value;
	
	public FragmentDB() {
		this.created = (this.modified = System.currentTimeMillis());
		this.byteCount = 0;
		this.state = 1;
	}
	
	public final String getOid() {
		return this.oid;
	}
	
	public final void setOid(String oid) {
		this.oid = oid;
	}
	
	/**
	 * Returns the same oid as getOid.
	 */
	public String getPageOid() {
		return this.oid;
	}
	
	public final String getOwnerId() {
		return this.ownerId;
	}
	
	public final void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}
	
	public final String getThemeId() {
		return this.themeId;
	}
	
	public final void setThemeId(String themeId) {
		if (themeId == null)
			this.themeId = "1";
		else
			this.themeId = themeId;
	}
	
	/**
	 * On first read of a null theme name, fills it from the configuration service's default theme
	 * id and caches it. Later changes to that setting are not seen by this object.
	 */
	public final String getThemeName() {
		if (this.themeName == null) {
			this.themeName = ((IConfigService) Platform.getInstance()
					.getPlatformService("com.ibm.mashups.service.config"))
					.getString("com.ibm.mashups.theme.defaultThemeId");
		}
		return this.themeName;
	}
	
	public final void setThemeName(String themeName) {
		if (themeName == null) {
			this.themeName = ((IConfigService) Platform.getInstance()
					.getPlatformService("com.ibm.mashups.service.config"))
					.getString("com.ibm.mashups.theme.defaultThemeId");
		} else {
			this.themeName = themeName;
		}
	}
	
	public final byte[] getContent() {
		return this.content;
	}
	
	public final void setContent(byte[] content) {
		if (content == null)
			this.content = EMPTY_BYTE_ARRAY;
		else
			this.content = content;
	}
	
	public final long getCreated() {
		return this.created;
	}
	
	public final void setCreated(long created) {
		this.created = created;
	}
	
	public final long getModified() {
		return this.modified;
	}
	
	public final void setModified(long modified) {
		this.modified = modified;
	}
	
	public final int getState() {
		return this.state;
	}
	
	public final void setState(int state) {
		this.state = state;
	}
	
	public final int getByteCount() {
		return this.byteCount;
	}
	
	public final void setByteCount(int byteCount) {
		this.byteCount = byteCount;
	}
	
	public final int getIsZipped() {
		return this.isZipped;
	}
	
	public final void setIsZipped(int isZipped) {
		this.isZipped = isZipped;
	}
	
	public final String getCommunityId() {
		return this.communityId;
	}
	
	public final void setCommunityId(String communityId) {
		this.communityId = communityId;
	}
	
	public final String getSpaceId() {
		return this.spaceId;
	}
	
	public final void setSpaceId(String spaceId) {
		this.spaceId = spaceId;
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getValue() {
		return this.value;
	}
	
	/**
	 * A single space is stored as an empty string. Any other value, null included, is kept as
	 * given.
	 */
	public void setValue(String value) {
		if ((value != null) && (value.equals(" ")))
			this.value = "";
		else
			this.value = value;
	}
	
	public MetadataOwnerDescriptorDB[] getMetadata() {
		return (MetadataOwnerDescriptorDB[])this.mdArray
				.toArray(new MetadataOwnerDescriptorDB[this.mdArray.size()]);
	}
	
	public void setMetadata(MetadataOwnerDescriptorDB[] metadata) {
		this.mdArray.clear();
		for (int i = 0; i < metadata.length; i++)
			this.mdArray.add(metadata[i]);
	}
	
	/**
	 * Scans the whole list and keeps the last index with a matching name, then updates that
	 * descriptor's value. With no match it appends a descriptor carrying the current oid and
	 * ownerId, so those must be set first.
	 */
	public void addMetaData(String name, String value) {
		int index = -1;
		for (int i = 0; i < this.mdArray.size(); i++) {
			if (((MetadataOwnerDescriptorDB)this.mdArray.get(i))
					.getName().equals(name))
				index = i;
		}
		if (index > -1) {
			this.mdArray.get(index).setValue(value);
		} else {
			MetadataOwnerDescriptorDB md = new MetadataOwnerDescriptorDB();
			md.setResourceOid(this.oid);
			md.setOwnerOid(this.ownerId);
			md.setName(name);
			md.setValue(value);
			this.mdArray.add(md);
		}
	}
	
	/**
	 * Returns true only when there was something to clear.
	 */
	public boolean removeAllMetaDatas() {
		boolean b = false;
		if (!this.mdArray.isEmpty()) {
			this.mdArray.clear();
			b = true;
		}
		return b;
	}
	
	/**
	 * Removes every descriptor with that name, not only the first. A null name removes nothing and
	 * returns false.
	 */
	public boolean removeMetaData(String name) {
		boolean removed = false;
		for (Iterator<MetadataOwnerDescriptorDB> i = this.mdArray.iterator(); i.hasNext();) {
			MetadataOwnerDescriptorDB md = i.next();
			if ((name != null) && name.equals(md.getName())) {
				i.remove();
				removed = true;
			}
		}
		return removed;
	}
	
	/**
	 * Returns null for a null or empty list. If the first row has no name, that row is returned
	 * untouched. Otherwise every row, the first included, adds its pair to the first row, so later
	 * rows win on a repeated name: rows (a,1), (b,2), (a,3) give metadata a=3 and b=2.
	 */
	public static FragmentDB buildFragment(List<FragmentDB> frgs) {
		FragmentDB frg = null;
		if ((frgs == null) || (frgs.size() == 0))
			return null;
		frg = (FragmentDB)frgs.get(0);
		if ((frg.name == null) || (frg.name.equals(""))) {
			return frg;
		}
		for (Iterator i = frgs.iterator(); i.hasNext();) {
			FragmentDB frg2 = (FragmentDB)i.next();
			frg.addMetaData(frg2.name, frg2.value);
		}
		return frg;
	}
}
