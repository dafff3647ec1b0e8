/*
 * Abstract base for transfer objects that carry a string object id and nothing else.
 */
package com.ibm.mm.server.persistence.rdbms.model.widget;

public abstract class IdentifiableTO {
	protected static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, "
			+ ", (C) 5724-U69 Copyright Examplesoft Ltd. 2008, 2010 - "
			+ "All Rights reserved. US Government Users Restricted Rights - "
			+ "Use, duplication or disclosure restricted by GSA ADP Schedule "
			+ "Contract with Examplesoft Ltd.";

	/**
	 * Protected so that subclasses can read it directly; WidgetEventTO copies it into each new
	 * locale descriptor.
	 */
	protected String oid;

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}
}
