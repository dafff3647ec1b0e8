/*
 * Pairs a byte array of content with the oid of the record it belongs to, using plain getters and
 * setters that do no checks.
 */
package com.ibm.mm.server.persistence.rdbms.model.widget;

public class WidgetBlobTO {
	protected static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, "
			+ ", (C) 5724-U69 Copyright Examplesoft Ltd. 2008, 2010 - "
			+ "All Rights reserved. US Government Users Restricted Rights - "
			+ "Use, duplication or disclosure restricted by GSA ADP Schedule "
			+ "Contract with Examplesoft Ltd.";

	private String parentOid;
	private byte[] content;
	
	public String getParentOid() {
		return parentOid;
	}
	public void setParentOid(String parentOid) {
		this.parentOid = parentOid;
	}
	/**
	 * The array reference is stored and returned as is, so a caller who changes the array also
	 * changes what this object holds.
	 */
	public byte[] getContent() {
		return content;
	}
	public void setContent(byte[] content) {
		this.content = content;
	}
}
