package com.ibm.mm.server.persistence.rdbms.model.widget;

/**
 * Base for widget transfer objects: an object ID with its creation and modification times in
 * milliseconds since the epoch.
 */
public abstract class BaseTO extends IdentifiableTO {
	protected static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, "
			+ ", (C) 5724-U69 Copyright Examplesoft Ltd. 2008, 2010 - "
			+ "All Rights reserved. US Government Users Restricted Rights - "
			+ "Use, duplication or disclosure restricted by GSA ADP Schedule "
			+ "Contract with Examplesoft Ltd.";

	protected long created;
	protected long modified;

	public long getCreated() {
		return created;
	}

	public void setCreated(long created) {
		this.created = created;
	}

	public long getModified() {
		return modified;
	}

	public void setModified(long modified) {
		this.modified = modified;
	}
}
