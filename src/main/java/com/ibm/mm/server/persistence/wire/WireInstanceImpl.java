package com.ibm.mm.server.persistence.wire;

import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.persistence.wire.WireInstance;

/**
 * The wires of one page as the file-system persistence models them; this bundle only compares
 * them with its database wires. Two wire instances are equal when their page ids have the same
 * identifier, whichever store they come from.
 */
public class WireInstanceImpl implements WireInstance {

	private ObjectID id;
	private ObjectID user;

	public WireInstanceImpl(ObjectID id) {
		this.id = id;
	}

	public ObjectID getObjectID() {
		return id;
	}

	/**
	 * Changes hashCode(), so don't call this while the instance is in a hash-based collection.
	 */
	public void setObjectID(ObjectID objectID) {
		this.id = objectID;
	}

	public ObjectID getUser() {
		return user;
	}

	public void setUser(ObjectID user) {
		this.user = user;
	}

	/**
	 * @throws UnsupportedOperationException always: the file-system wire store is not part of
	 *         this bundle
	 */
	public void store() {
		throw new UnsupportedOperationException("No file-system wire store in this bundle"); //$NON-NLS-1$
	}

	/**
	 * @throws UnsupportedOperationException always: the file-system wire store is not part of
	 *         this bundle
	 */
	public void delete() {
		throw new UnsupportedOperationException("No file-system wire store in this bundle"); //$NON-NLS-1$
	}

	public int hashCode() {
		return id.getIdentifier().hashCode();
	}

	public boolean equals(Object obj) {
		return obj instanceof WireInstance && ((WireInstance) obj).getObjectID() != null
			&& id.getIdentifier().equals(((WireInstance) obj).getObjectID().getIdentifier());
	}
}
