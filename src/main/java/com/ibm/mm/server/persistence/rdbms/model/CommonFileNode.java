/*
 * Abstract base for file-store nodes. It holds an id, creation and modification times, a state
 * that defaults to 1, and an ObjectID view of the id. The id constructor and setId both build that
 * view by wrapping an ObjectIDImpl made from the id. setObjectID wraps whatever ObjectID it is
 * given and leaves the id field unchanged. Every view is a TypedObjectIDImpl, so its resource type
 * is WEBDAV.
 */
package com.ibm.mm.server.persistence.rdbms.model;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.ResourceType;
import com.ibm.mashups.TypedObjectID;
import com.ibm.mm.server.persistence.ObjectIDImpl;

public abstract class CommonFileNode {
	
	private final static String COPYRIGHT = "Licensed Materials - Property of Examplesoft, "	//$NON-NLS-1$
		+ ", "//$NON-NLS-1$
	    + "(C) 5724-U69 Copyright Examplesoft Inc. 2008, 2010 - "	//$NON-NLS-1$
	    + "All Rights reserved. US Government Users Restricted Rights - "	//$NON-NLS-1$
	    + "Use, duplication or disclosure restricted by GSA ADP Schedule "	//$NON-NLS-1$
	    + "Contract with Examplesoft Inc.";	//$NON-NLS-1$
	
	
	private String id;
	private long modified;
	private long created;
	private int state = 1;
	private TypedObjectID objectID;
	
	/**
	 * Leaves id and objectID null and both timestamps at 0, for callers to set afterwards.
	 */
	public CommonFileNode() {}
	
	public CommonFileNode(String id) {
		this.created = System.currentTimeMillis();
		this.modified = this.created;
		this.state = 1;
		this.id = id;
		this.objectID = new TypedObjectIDImpl(new ObjectIDImpl(id, null));
	}
	
	public String getId() {
		return this.id;
	}
	
	public void setId(String id) {
		this.id = id;
		this.objectID = new TypedObjectIDImpl(new ObjectIDImpl(id, null));
	}
	
	public long getModified() {
		return this.modified;
	}
	
	public void setModified(long modified) {
		this.modified = modified;
	}
	
	public long getCreated() {
		return this.created;
	}
	
	public void setCreated(long created) {
		this.created = created;
	}
	
	public int getState() {
		return this.state;
	}
	
	public void setState(int state) {
		this.state = state;
	}
	
	public ObjectID getObjectID() {
		return this.objectID;
	}
	
	public void setObjectID(ObjectID objectID) {
		this.objectID = new TypedObjectIDImpl(objectID);
	}

	/**
	 * Inner class that passes identifier and unique name through to the wrapped ObjectID. It
	 * reports WEBDAV as the resource type whatever that ID says.
	 */
	class TypedObjectIDImpl implements ObjectID, TypedObjectID {
		private final ObjectID id;
		
		public TypedObjectIDImpl(ObjectID id) {
			this.id = id;
		}
		
		public String getIdentifier() {
			return this.id.getIdentifier();
		}
		
		public String getUniqueName() {
			return this.id.getUniqueName();
		}
		
		public ResourceType getResourceType() {
			return ResourceType.WEBDAV;
		}
	}
}
