/*
 * Holds one record that ties an owner uid to a resource, given by its oid and a resource type
 * string, along with the record's own oid and its creation and modification times. All members are
 * plain accessors without checks.
 */
package com.ibm.mm.server.persistence.rdbms.model;

public class CommunityDefinitionDB {
	private final static String COPYRIGHT = "Licensed Materials - Property of Examplesoft, "	//$NON-NLS-1$
		+ ", "//$NON-NLS-1$
	    + "(C) 5724-U69 Copyright Examplesoft Inc. 2008, 2010 - "	//$NON-NLS-1$
	    + "All Rights reserved. US Government Users Restricted Rights - "	//$NON-NLS-1$
	    + "Use, duplication or disclosure restricted by GSA ADP Schedule "	//$NON-NLS-1$
	    + "Contract with Examplesoft Inc.";	//$NON-NLS-1$
	private String oid;
	private String ownerUid;
	private String resourceOid;
	/**
	 * Stays "NOT SET" until setResourceType runs. A null passed to the setter is stored as it is.
	 */
	private String resourceType = "NOT SET";

	private long created;
	private long modified;
	
	/**
	 * Both timestamps take the same clock reading at construction.
	 */
	public CommunityDefinitionDB() {
		this.created = (this.modified = System.currentTimeMillis());
	}
	
	public String getOid() {
		return this.oid;
	}
	
	public void setOid(String oid) {
		this.oid = oid;
	}
	
	public String getOwnerUid() {
		return this.ownerUid;
	}
	
	public void setOwnerUid(String ownerUid) {
		this.ownerUid = ownerUid;
	}
	
	public String getResourceOid() {
		return this.resourceOid;
	}
	
	public void setResourceOid(String resourceOid) {
		this.resourceOid = resourceOid;
	}
	
	public String getResourceType() {
		return this.resourceType;
	}
	
	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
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
}
