/*
 * Holds one user's wire instance for relational persistence: an id, creation and modification
 * timestamps, the owning user, a map of wire items keyed by ObjectID, and a flag saying whether
 * the row is already stored. The constructor stamps both timestamps from a single clock reading,
 * and getWires never returns null.
 */
package com.ibm.mm.server.persistence.rdbms.model;

import com.ibm.mashups.ObjectID;
import com.ibm.mm.server.persistence.rdbms.service.wire.WireItemImplRdbms;

import java.util.Collections;
import java.util.Map;

public class WireInstanceDB {

	private static final String COPYRIGHT = "Licensed Materials - Property of IBM, " 
		+ ", (C) 5724-U69 Copyright IBM Corp. 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - "  
		+ "Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /** OID of the wire instance. */
	private String id;
	
	private long created;
	
	private long modified;

	/** ID of the owning person/user. */
	private String user;	
	
	/** Map contains elements of type {@link WireItemImplRdbms}. */
	private Map<ObjectID, WireItemImplRdbms> wires;
	
	/** Flag tells whether this instance exists in the database. */
	public boolean existsInDB = false;
	
	
	/**
	 * Reads the clock once and copies that value into modified, so a fresh instance always has
	 * created equal to modified.
	 */
	public WireInstanceDB(boolean existsInDB) {
		this.created = System.currentTimeMillis();
		this.modified = this.created;
		this.existsInDB = existsInDB;
	}


	public final String getId() {
		return id;
	}


	public final void setId(String id) {
		this.id = id;
	}


	public final long getCreated() {
		return created;
	}


	public final void setCreated(long created) {
		this.created = created;
	}


	public final long getModified() {
		return modified;
	}


	public final void setModified(long modified) {
		this.modified = modified;
	}


	public String getUser() {
		return user;
	}


	public void setUser(String user) {
		this.user = user;
	}


	public Map<ObjectID, WireItemImplRdbms> getWires() {
		
		// A null map is replaced lazily by the immutable Collections.emptyMap(), so a caller that
		// wants to add wires must first call setWires with a mutable map; calling put on the empty
		// map throws UnsupportedOperationException.
		if (this.wires == null) {
			this.wires = Collections.emptyMap();
		}
		
		return this.wires;
	}


	public void setWires(Map<ObjectID, WireItemImplRdbms> wires) {
		this.wires = wires;
	}


	public boolean isExistsInDB() {
		return existsInDB;
	}


	public void setExistsInDB(boolean existsInDB) {
		this.existsInDB = existsInDB;
	}
}
