/*
 * Wraps an ObjectID as an Identifiable and keeps its identifier string from construction time.
 * Equality compares identifier strings with any Identifiable; hashCode and toString use the stored
 * string.
 */
package com.ibm.mm.server.persistence.rdbms;

import com.ibm.mashups.Identifiable;
import com.ibm.mashups.ObjectID;

/**
 * Implementation of the Identifable interface for rdatabase persistence
 *
 */
public class IdentifiableImplRdbms implements Identifiable
{
	private static final String COPYRIGHT = Messages.Copyright;

	private final String id;
	private final ObjectID objectID;

	/**
	 * @param objectID
	 */
	public IdentifiableImplRdbms(String objectID) {
		// A bare string becomes an ObjectIDImplRdbms with no unique name.
		this(new ObjectIDImplRdbms(objectID));
	}

	/**
	 * @param objectID
	 */
	public IdentifiableImplRdbms(ObjectID objectID) {
		this.objectID = objectID;
		// The identifier is read once, so a later change made through a modifiable ObjectID is not
		// reflected in hashCode or toString.
		this.id = objectID.getIdentifier();
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.mashups.Identifiable#getObjectID()
	 */
	public ObjectID getObjectID() {
		return objectID;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object other) {
			// Any Identifiable implementation with the same identifier counts as equal; other
			// types fall back to identity.
			if(other instanceof Identifiable)
			{
				String objID2 = ((Identifiable)other).getObjectID().getIdentifier();

				return getObjectID().getIdentifier().equals(objID2);
			}
			else
			{
				return super.equals(other);
			}
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return id.hashCode();
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer(60);
		buf.append("[IdentifiableImpl '")
		.append(id)
		.append("']");

		return buf.toString();
	}

}
