package com.ibm.mm.server.persistence;

import com.ibm.mashups.ModifiableObjectID;
import com.ibm.mashups.ObjectID;

/**
 * Object id of the persistence layer: an identifier and an optional unique name. Two ids are
 * equal when their identifiers are, whatever their class or unique name.
 */
public class ObjectIDImpl implements ObjectID, ModifiableObjectID
{
	private String id;
	private String uniqueName;

	public ObjectIDImpl(String identifier) {
		this(identifier, null);
	}

	public ObjectIDImpl(String identifier, String uniqueName) {
		this.id = identifier;
		this.uniqueName = uniqueName;
	}

	public String getIdentifier() {
		return id;
	}

	/**
	 * Changes hashCode(), so don't call this while the id is a key in a hash-based collection.
	 */
	public void setIdentifier(String identifier) {
		this.id = identifier;
	}

	public String getUniqueName() {
		return uniqueName;
	}

	public void setUniqueName(String uniqueName) {
		this.uniqueName = uniqueName;
	}

	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof ObjectID)) {
			return false;
		}
		String otherId = ((ObjectID) other).getIdentifier();
		return id == null ? otherId == null : id.equals(otherId);
	}

	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	public String toString() {
		return "[ObjectIDImpl '" + id + "', '" + uniqueName + "']";
	}
}
