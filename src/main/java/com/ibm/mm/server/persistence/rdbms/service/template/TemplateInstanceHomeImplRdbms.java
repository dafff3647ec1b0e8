/*
 * Looks up, creates and deletes template instances stored in the relational backend. Each read
 * opens its own ExecutionContext and wraps one TemplateBoIbatis call in begin/commit. On
 * DataBackendException it rolls back and rethrows, and the context is closed in finally. Rows are
 * wrapped as TemplateInstanceImplRdbms objects marked as already stored. The id-based lookups all
 * funnel into find(User, List, ObjectID), and exists and delete are built on that lookup. Creating
 * only builds an in-memory instance; nothing is written until the caller calls store on it.
 */
package com.ibm.mm.server.persistence.rdbms.service.template;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.service.IdentificationService;
import com.ibm.mashups.user.Group;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.persistence.Resource;
import com.ibm.mm.framework.persistence.exceptions.ConcurrentModificationException;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.framework.persistence.template.TemplateInstance;
import com.ibm.mm.framework.persistence.template.TemplateInstanceHome;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.model.TemplateNodeDB;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.TemplateBoIbatis;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class TemplateInstanceHomeImplRdbms implements TemplateInstanceHome {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, "
			+ ", (C) 5724-U69 Copyright Example Vendor 2008, 2010 - All Rights reserved. "
			+ "US Government Users Restricted Rights - "
			+ "Use, duplication or disclosure restricted by GSA ADP Schedule "
			+ "Contract with Example Vendor.";

	/**
	 * Used only by the no-argument create, to generate fresh ids.
	 */
	final IdentificationService idService;

	public TemplateInstanceHomeImplRdbms(IdentificationService idService) {
		this.idService = idService;
	}

	/**
	 * @see com.ibm.mm.framework.persistence.template.TemplateInstanceHome#create()
	 */
	public TemplateInstance create() {
		// The new instance starts with existsInDB false, so its first store issues an insert.
		TemplateInstanceImplRdbms result = new TemplateInstanceImplRdbms();
		ObjectID oid = idService.generateID();
		result.setObjectID(oid);
		return result;
	}

	/**
	 * Creates a new, not yet stored template instance with the given id.
	 */
	TemplateInstance create(ObjectID id) {
		// TODO: Check id!
		TemplateInstanceImplRdbms result = new TemplateInstanceImplRdbms();
		// The instance is marked as not stored, so a store of one built with an id that already
		// has a row still takes the insert path.
		result.setObjectID(id);
		return result;
	}

	/**
	 * @see com.ibm.mm.framework.persistence.template.TemplateInstanceHome#getAllTemplateInstancesByOwner(com.ibm.mashups.user.User,
	 *      java.util.List)
	 */
	public Iterator<TemplateInstance> getAllTemplateInstancesByOwner(User owner,
			List<Group> excludeGroups) throws DataBackendException {

		ExecutionContext ctx = null;
		Collection<TemplateNodeDB> dbResults = null;
		// excludeGroups is ignored, and a null owner returns every template in the table. The
		// list is built in full before returning, so the context is already closed while the
		// caller iterates.
		ctx = new ExecutionContext();
		ctx.open();

		try {
			TemplateBoIbatis bo = new TemplateBoIbatis(ctx);
			ctx.begin();
			dbResults = bo.readAllTemplates();
			ctx.commit();
		} catch (DataBackendException ex) {
			ctx.rollback();
			throw ex;
		} finally {
			ctx.close();
		}

		// Create result list
		List<TemplateInstance> results = new ArrayList<TemplateInstance>();
		for (TemplateNodeDB nodeDB : dbResults) {
			// Compares the owner's identifier string with the stored owner id, so a row whose
			// owner id is null is returned only when owner is null; for example, owner
			// "spaceowner" skips a row stored with a null owner.
			if (owner == null || owner.getObjectID().getIdentifier().equals(nodeDB.getOwnerId()))
				results.add(new TemplateInstanceImplRdbms(nodeDB));
		}

		// today we don't support the 'group' option!
		return results.iterator();
	}

	/**
	 * @see com.ibm.mm.framework.persistence.ResourceHome#delete(com.ibm.mashups.ObjectID)
	 */
	public void delete(ObjectID id) throws DataBackendException,
			ConcurrentModificationException {
		// Reading first makes a missing id a silent no-op; the read and the delete run in two
		// separate contexts and transactions.
		TemplateInstance instance = (TemplateInstance) find(id);
		if (instance != null) {
			instance.delete();
		}
	}

	/**
	 * @see com.ibm.mm.framework.persistence.ResourceHome#exists(com.ibm.mashups.ObjectID)
	 */
	public boolean exists(ObjectID id) throws DataBackendException {
		// Loads the whole node row just to test whether it is present.
		TemplateInstance instance = (TemplateInstance) find(id);
		if (instance != null) {
			return true;
		}
		return false;
	}

	/**
	 * @see com.ibm.mm.framework.persistence.template.TemplateInstanceHome#find(com.ibm.mashups.user.User,
	 *      java.util.List, com.ibm.mashups.ObjectID)
	 */
	public TemplateInstance find(User owner, List<Group> excludeGroups,
			ObjectID id) throws DataBackendException {

		ExecutionContext ctx = null;
		TemplateNodeDB dbResult = null;
		ctx = new ExecutionContext();
		ctx.open();
		try {
			TemplateBoIbatis bo = new TemplateBoIbatis(ctx);
			ctx.begin();
			// id must be non-null, and owner and excludeGroups play no part in the query.
			dbResult = bo.readTemplateByOid(id.getIdentifier());
			ctx.commit();
		} catch (DataBackendException ex) {
			ctx.rollback();
			throw ex;
		} finally {
			ctx.close();
		}

		// A missing row yields null rather than an exception.
		if (dbResult == null) {
			return null;
		}
		return new TemplateInstanceImplRdbms(dbResult);
	}

	/**
	 * @see com.ibm.mm.framework.persistence.ResourceHome#find(java.util.Collection)
	 */
	public List<Resource> find(Collection<ObjectID> ids)
			throws DataBackendException {
		List<Resource> tmpl = new ArrayList<Resource>();
		Iterator<ObjectID> it = ids.iterator();
		while (it.hasNext()) {
			ObjectID id = (ObjectID) it.next();
			// Makes one backend round trip per id. Ids with no row are skipped, so the list can be
			// shorter than the input; it keeps the collection's iteration order.
			Resource result = find(id);
			if (result != null) {
				tmpl.add(result);
			}
		}
		return tmpl;
	}

	/**
	 * @see com.ibm.mm.framework.persistence.ResourceHome#find(com.ibm.mashups.ObjectID)
	 */
	public Resource find(ObjectID id) throws DataBackendException {
		return find(null, null, id);

	}
}
