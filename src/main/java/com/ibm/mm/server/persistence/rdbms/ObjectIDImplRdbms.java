/*
 * Holds a mutable object identifier and an optional unique name. Equality and hashing use only the
 * identifier, so two instances that differ only in unique name are equal. For example, id abc with
 * no unique name prints as [ObjectIDImpl 'abc', 'null'].
 */
package com.ibm.mm.server.persistence.rdbms;

import com.ibm.mashups.ModifiableObjectID;
import com.ibm.mashups.ObjectID;
import com.ibm.mashups.exceptions.CannotModifyPropertyException;

/**
 * Implementation of the ObjectID interface for rdatabase persistence
 *
 */
public class ObjectIDImplRdbms implements ObjectID, ModifiableObjectID
{
	private static final String COPYRIGHT = Messages.Copyright;

	/**
	 * A public limit of 64 characters, not applied anywhere in this class.
	 */
	public static final int MAX_SPACE_ID_LENGTH = 64;

	private String id;
	private String uniqueName;

	/**
	 * Leaves both fields null; hashCode throws NullPointerException until setIdentifier is called.
	 */
	public ObjectIDImplRdbms() {
	}

	/**
	 * @param identifier
	 */
	public ObjectIDImplRdbms(String identifier) {
		this.id = identifier;
	}

	/**
	 * @param identifier
	 * @param uniqueName
	 */
	public ObjectIDImplRdbms(String identifier, String uniqueName) {
		this.id = identifier;
		this.uniqueName = uniqueName;
	}

	/* (non-Javadoc)
	 * @see com.ibm.mashups.ObjectID#getIdentifier()
	 */
	public String getIdentifier() {
		return id;
	}

	public void setIdentifier(String identifier) {
		this.id = identifier;
	}
	/*
	 * (non-Javadoc)
	 * @see com.ibm.mashups.ObjectID#getUniqueName()
	 */
	public String getUniqueName() {
		return uniqueName;
	}

	/**
	 * Declares CannotModifyPropertyException, but this class always assigns the value.
	 */
	public void setUniqueName(String uniqueName) throws CannotModifyPropertyException {
		this.uniqueName = uniqueName;
	}
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object other) {
			if(other instanceof ObjectID)
			{
				String objID2 = ((ObjectID)other).getIdentifier();

				// Matches any ObjectID implementation by identifier alone and ignores uniqueName.
				return getIdentifier().equals(objID2);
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
		// Changing the identifier after the object has been placed in a hash-based collection
		// changes its hash.
		return id.hashCode();
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer(60);
		buf.append("[ObjectIDImpl '")
		.append(id)
		.append("', '")
		.append(uniqueName)
		.append("']");

		return buf.toString();
	}

}
