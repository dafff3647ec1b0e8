package com.ibm.mm.server.persistence.wire;

import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.persistence.wire.WireItem;

/**
 * One wire as the file-system persistence models it; this bundle only compares it with its
 * database wires. Two wires are equal when their ids have the same identifier, whichever store
 * they come from.
 */
public class WireItemImpl implements WireItem {

	private ObjectID id;

	public WireItemImpl(ObjectID id) {
		this.id = id;
	}

	public ObjectID getObjectID() {
		return id;
	}

	/**
	 * Changes hashCode(), so don't call this while the wire is in a hash-based collection.
	 */
	public void setObjectID(ObjectID objectID) {
		this.id = objectID;
	}

	public int hashCode() {
		return id.getIdentifier().hashCode();
	}

	public boolean equals(Object obj) {
		return obj instanceof WireItem && ((WireItem) obj).getObjectID() != null
			&& id.getIdentifier().equals(((WireItem) obj).getObjectID().getIdentifier());
	}
}
