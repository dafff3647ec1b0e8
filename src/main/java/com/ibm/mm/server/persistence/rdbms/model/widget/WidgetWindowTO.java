/*
 * Links a widget window to three other records by oid: its page, its definition and its instance.
 * Each oid is a plain string that is set and read with no checks, alongside whatever BaseTO holds.
 */
package com.ibm.mm.server.persistence.rdbms.model.widget;

public class WidgetWindowTO extends BaseTO {
	
	protected static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, "
			+ ", (C) 5724-U69 Copyright Examplesoft Ltd. 2008, 2010 - "
			+ "All Rights reserved. US Government Users Restricted Rights - "
			+ "Use, duplication or disclosure restricted by GSA ADP Schedule "
			+ "Contract with Examplesoft Ltd.";

	private String pageOid;
	private String definitionOid;
	private String instanceOid;

	
	public String getPageOid() {
		return pageOid;
	}
	public void setPageOid(String pageOid) {
		this.pageOid = pageOid;
	}
	public String getDefinitionOid() {
		return definitionOid;
	}
	public void setDefinitionOid(String definitionOid) {
		this.definitionOid = definitionOid;
	}
	public String getInstanceOid() {
		return instanceOid;
	}
	public void setInstanceOid(String instanceOid) {
		this.instanceOid = instanceOid;
	}

	
}
