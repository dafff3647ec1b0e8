/*
 * Home for access-control (AC) entries kept in the relational database, each linked to one
 * resource by a typed ID. The typed find loads the stored AC for the linked resource's identifier.
 * If none is stored and the type is not WEBDAV, it builds a new one and fills its owner through
 * setAcOwner. setAcOwner reaches the page or space homes through Activator persistence providers.
 * If an owner was found, the new AC is stored in its own transaction. delete and exists go through
 * find(ObjectID), which throws UnsupportedOperationException.
 */
package com.ibm.mm.server.persistence.rdbms.service.ac;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.ResourceType;
import com.ibm.mashups.TypedObjectID;
import com.ibm.mashups.service.IdentificationService;
import com.ibm.mashups.user.Group;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.persistence.Activator;
import com.ibm.mm.framework.persistence.Resource;
import com.ibm.mm.framework.persistence.ResourceHome;
import com.ibm.mm.framework.persistence.ac.AcInstance;
import com.ibm.mm.framework.persistence.ac.AcInstanceHome;
import com.ibm.mm.framework.persistence.exceptions.ConcurrentModificationException;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.framework.persistence.navigation.PageInstance;
import com.ibm.mm.framework.persistence.navigation.PageInstanceHome;
import com.ibm.mm.framework.persistence.space.SpaceInstance;
import com.ibm.mm.framework.persistence.space.SpaceInstanceHome;

import java.util.Collection;
import java.util.List;

public class AcInstanceHomeImplRdbms implements AcInstanceHome {

	private static final String COPYRIGHT 
			= "Licensed Materials - Property of Example Corp, , (C) 5724-U69 Copyright Example Corp. 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * The IdentificationService
	 */
	IdentificationService idService = null;
	
	/**
	 * Every AC made by create() or by the typed find gets this service, which createRole later
	 * uses to generate role IDs.
	 */
	public AcInstanceHomeImplRdbms(IdentificationService idService){
		this.idService = idService;
	}
	
	/**
	 * Returns an unsaved instance; nothing reaches the database until store() is called on it.
	 */
	public AcInstance create() {
		return new AcInstanceImplRdbms(idService);
	}

	public void delete(ObjectID oid) throws DataBackendException,
			ConcurrentModificationException {
		AcInstance ac1 = (AcInstance)find(oid);
		if (ac1 != null) {
			ac1.delete();
		}
	}

	/**
	 * Find method used internally by MM
	 * The typed objectID is needed to load individual resources since they are managed differently,
	 * otherwise they would need to fetch data by looking them in the repository, first
	 * The ResourceType is needed to form the getLinkedResourceID for the AC correctly
	 */
	public AcInstance find(User requester, List<Group> requesterGroups,
			TypedObjectID toid) throws DataBackendException {

		ResourceType resourcetype = toid.getResourceType();
		// A missing resource type is rejected before any database access.
		if (resourcetype == null) {
			throw new DataBackendException("NO_RESOURCE_TYPE");
		}
		// Opens and closes its own transaction and returns null when no AC row exists for the
		// identifier.
		AcInstanceImplRdbms ac = AcInstanceImplRdbms.loadAcByOid(toid.getIdentifier());
		
		// A WEBDAV resource with no stored AC gets nothing created, so null is returned.
		if (ac == null && !ResourceType.WEBDAV.equals(resourcetype)) {
			// none stored yet, create a new one for the linked resource
			ac = new AcInstanceImplRdbms(idService);
			ac.setLinkedResourceID(toid);
			// When setAcOwner returns false, the new AC is returned unstored and existsInDB()
			// stays false.
			if (setAcOwner(ac, requester, requesterGroups)) {
				try {
					ac.store();
				} catch (ConcurrentModificationException e) {
					// can't happen when we just created one and stored it
					throw new DataBackendException(e.toString());
				}
			}
		}
		
		return ac;
	}

	/**
	 * Copies the owner from the linked resource and returns false when no owner can be found. For
	 * a page the owner is the page user's identifier; for a space it is the space's owner ID; for
	 * WEBDAV it is the requester. Any other type sets a null owner and still returns true.
	 * Example: a PAGE whose user identifier is "u1" gives owner "u1" and returns true.
	 */
	public boolean setAcOwner(AcInstance ac, User requester, List<Group> requesterGroups) throws DataBackendException {
		ResourceType resourcetype = ac.getLinkedResourceID().getResourceType();
		String owner = null;
		
		if (resourcetype.equals(ResourceType.PAGE)) {

			ResourceHome pHome = Activator.getPersistenceHandlerProvider("com.ibm.mm.framework.model.navigation")
					.getResourceHome();

			// This assert runs only with assertions enabled; otherwise a wrong home type fails at
			// the cast below.
			assert pHome instanceof PageInstanceHome;

			PageInstance page = ((PageInstanceHome) pHome).find(requester,
					requesterGroups, ac.getLinkedResourceID());
			if (page == null || page.getUser() == null) {
				return false;
			}

			owner = page.getUser().getIdentifier();

		} else if (resourcetype.equals(ResourceType.SPACE)) {
			ResourceHome sHome = Activator.getPersistenceHandlerProvider("com.ibm.mm.framework.model.space")
					.getResourceHome();

			assert sHome instanceof SpaceInstanceHome;

			SpaceInstance space = ((SpaceInstanceHome) sHome).find(requester,
					requesterGroups, ac.getLinkedResourceID());
			if (space == null || space.getOwnerID() == null) {
				return false;
			}
			owner = space.getOwnerID();

		} else if (resourcetype.equals(ResourceType.WEBDAV)) {
			// WEBDAV has no stored owner, so the requesting user becomes the owner.
			owner = requester.getObjectID().getIdentifier();
		}
		ac.setOwner(owner);
		return true;
	}
	
	public Resource find(ObjectID oid) throws DataBackendException {
		throw new UnsupportedOperationException(); 
	}

	public boolean exists(ObjectID oid) throws DataBackendException {
		AcInstance ac = (AcInstance)find(oid);
		if (ac != null) return true;
		return false;
	}

	public List<Resource> find(Collection<ObjectID> oids) {
		throw new UnsupportedOperationException(); 
	}

	
}
