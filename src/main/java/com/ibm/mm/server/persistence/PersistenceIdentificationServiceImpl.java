package com.ibm.mm.server.persistence;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.service.IdentificationService;

/**
 * Identification service of the persistence layer: new ids come from GuidGenerator, existing
 * ones are wrapped in ObjectIDImpl.
 */
public class PersistenceIdentificationServiceImpl implements IdentificationService
{
	public ObjectID generateID() {
		return new ObjectIDImpl(GuidGenerator.getNewGuid(), null);
	}

	public ObjectID generateID(String identifier, String uniqueName) {
		return new ObjectIDImpl(identifier, uniqueName);
	}
}
