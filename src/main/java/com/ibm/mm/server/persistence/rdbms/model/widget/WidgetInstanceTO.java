/*
 * Carries a widget instance's user oid, parent oid and an integer sandbox value, on top of
 * whatever BaseTO holds, through setters that store values with no checks.
 */
package com.ibm.mm.server.persistence.rdbms.model.widget;

public class WidgetInstanceTO extends BaseTO {
	protected static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, "
			+ ", (C) 5724-U69 Copyright Examplesoft Ltd. 2008, 2010 - "
			+ "All Rights reserved. US Government Users Restricted Rights - "
			+ "Use, duplication or disclosure restricted by GSA ADP Schedule "
			+ "Contract with Examplesoft Ltd.";

	private String userOid;
	private String parentOid;
	/**
	 * Kept as an int with no range enforced here, so whatever value is set is returned unchanged.
	 */
	private int sandbox;

	
	public String getUserOid() {
		return userOid;
	}
	public void setUserOid(String userOid) {
		this.userOid = userOid;
	}
	public String getParentOid() {
		return parentOid;
	}
	public void setParentOid(String parentOid) {
		this.parentOid = parentOid;
	}
	public int getSandbox() {
		return sandbox;
	}

	public void setSandbox(int sandbox) {
		this.sandbox = sandbox;
	}
	
	
}
