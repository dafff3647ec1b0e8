package com.ibm.mm.server.persistence;

import com.ibm.mashups.ResourceType;
import com.ibm.mashups.TypedObjectID;

/**
 * An object id that also names the type of resource it identifies. Equality is that of
 * ObjectIDImpl: the identifier alone.
 */
public class TypedObjectIDImpl extends ObjectIDImpl implements TypedObjectID
{
	private final ResourceType resourceType;

	public TypedObjectIDImpl(String identifier, String uniqueName, ResourceType resourceType) {
		super(identifier, uniqueName);
		this.resourceType = resourceType;
	}

	public ResourceType getResourceType() {
		return resourceType;
	}

	public String toString() {
		return "[TypedObjectIDImpl '" + getIdentifier() + "', '" + getUniqueName() + "', " + resourceType + "]";
	}
}
