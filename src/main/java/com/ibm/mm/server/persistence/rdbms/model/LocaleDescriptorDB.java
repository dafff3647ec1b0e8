package com.ibm.mm.server.persistence.rdbms.model;

/**
 * Caps title and short description at 255 UTF-8 bytes and description at 1024.
 */
public class LocaleDescriptorDB {
	private final static String COPYRIGHT = "Licensed Materials - Property of Examplesoft, "	//$NON-NLS-1$
		+ ", "//$NON-NLS-1$
		+ "(C) 5724-U69 Copyright Examplesoft Inc. 2008, 2010 - "	//$NON-NLS-1$
		+ "All Rights reserved. US Government Users Restricted Rights - "	//$NON-NLS-1$
		+ "Use, duplication or disclosure restricted by GSA ADP Schedule "	//$NON-NLS-1$
		+ "Contract with Examplesoft Inc.";	//$NON-NLS-1$
	private static final int TITLE_LENGTH = 255;
	private static final int DESCRIPTION_LENGTH = 1024;
	private static final int SHORT_DESCRIPTION_LENGTH = 255;
	private String resourceOid;
	private String locale;
	/**
	 * Placeholder title used until setTitle is called.
	 */
	private String title = "NULL__NAME";
	private String description;
	private String shortDescription;
	
	public String getLocale() {
		return this.locale;
	}
	
	public void setLocale(String locale) {
		this.locale = locale;
	}
	
	public String getTitle() {
		return this.title;
	}
	
	public void setTitle(String title) {
		this.title = truncate(title, 255);
	}
	
	public String getDescription() {
		return this.description;
	}
	
	public void setDescription(String description) {
		this.description = truncate(description, 1024);
	}
	
	public String getShortDescription() {
		return this.shortDescription;
	}
	
	public void setShortDescription(String shortDescription) {
		this.shortDescription = truncate(shortDescription, 255);
	}
	
	public String getResourceOid() {
		return this.resourceOid;
	}
	
	public void setResourceOid(String resourceOid) {
		this.resourceOid = resourceOid;
	}
	
	/**
	 * Limits are in UTF-8 bytes, not characters. Text within the limit is returned unchanged.
	 * Longer text is rebuilt from at most the first len-2 bytes, cut back to a character
	 * boundary: a 300-byte single-byte title keeps 253 bytes. Null
	 * gives null, and an encoding failure returns the input as it is.
	 */
	private String truncate(String s, int len) {
		if (s == null)
			return null;
		try {
			String ts = s;
			int l = len - 2;

			byte[] raw = s.getBytes("UTF-8");
			int rawLength = raw.length;

			if (rawLength <= len)
				return s;

			while (l > 0 && (raw[l] & 0xC0) == 0x80)
				l--;
			ts = new String(raw, 0, l, "UTF-8");
			return ts;
		} catch (Exception upEx) {
			return s;
		}
	}
}
