/*
 * Serves fragment lookups for the persistence framework. create hands out an empty
 * FragmentInstanceImplRdbms, and loadFragmentInstance reads one FragmentDB row in its own
 * transaction and wraps it. find with an owner delegates to that load. The other lookups, delete,
 * exists and getCurrentExceptions throw UnsupportedOperationException.
 */
package com.ibm.mm.server.persistence.rdbms.service.fragment;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.persistence.Resource;
import com.ibm.mm.framework.persistence.exceptions.ConcurrentModificationException;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.framework.persistence.fragment.FragmentInstance;
import com.ibm.mm.framework.persistence.fragment.FragmentNode;
import com.ibm.mm.framework.persistence.fragment.FragmentResourceHome;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.model.FragmentDB;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.NavigationBoIbatis;

import java.util.Collection;
import java.util.List;

public class FragmentResourceHomeImplRdbms implements FragmentResourceHome {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., , (C) 5724-U69 Copyright Example Corp. 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	final private static LogMgr LOGGER = Log.get(
	   "com.ibm.mm.server.persistence.rdbms.resources.Messages",
	   FragmentResourceHomeImplRdbms.class);

	public FragmentNode create() {
		// The instance builds its own empty FragmentDB. Its oid and owner can then be filled once
		// through setObjectID and setUser, which only fill empty values.
		return new FragmentInstanceImplRdbms(null);
	}

	/**
	 * Loads the requested FragmentInstanceImplRdbms.
	 * 
	 * @param identifier 
	 * @return  The FragmentInstanceImplRdbms
	 */
	public FragmentInstance loadFragmentInstance(ObjectID identifier, User owner) throws DataBackendException {
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceEntry("loadFragmentInstance(ObjectID, User)");
		}
		
		FragmentInstanceImplRdbms fragmentInstance = null;
		ExecutionContext ec = new ExecutionContext();
		ec.open();
		try {
			NavigationBoIbatis pb = new NavigationBoIbatis(ec);
			ec.begin();
			FragmentDB fDB = null;
			// The owner is passed to the lookup only for these two fixed root ids; any other id is
			// looked up by identifier alone and the owner is not used.
			if ("USER_NAVTREE_ROOT_OID000000000000000"
					.equals(identifier.getIdentifier())
					|| "USER_NAVTREE_OPTOUT_NODE_ROOT_OID000"
							.equals(identifier.getIdentifier())) {

				fDB = pb.findPageFragment(identifier.getIdentifier(), owner);
			} else {
				fDB = pb.findPageFragment(identifier.getIdentifier());
			}

			// When no row matches, the result stays null and is returned rather than raising an
			// error.
			if (fDB != null) {
				fragmentInstance = new FragmentInstanceImplRdbms(fDB);
			}
			ec.commit();
		} finally {
			// There is no catch here: a DataBackendException from the lookup propagates to the
			// caller, and the context is still closed.
			ec.close();
		}

		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceExit("loadFragmentInstance(ObjectID, User)");
		}
		return fragmentInstance;
	}

	public void delete(ObjectID objectID) throws DataBackendException,
			ConcurrentModificationException {
		throw new UnsupportedOperationException();
	}

	public boolean exists(ObjectID objectID) throws DataBackendException {
		throw new UnsupportedOperationException();
	}

	public List<Resource> find(Collection<ObjectID> objectIDs) throws DataBackendException {
		throw new UnsupportedOperationException();
	}

	public Resource find(ObjectID objectID) throws DataBackendException {
		throw new UnsupportedOperationException();
	}

	public Resource find(ObjectID objectID, User owner) throws DataBackendException {
		// Returns null when loadFragmentInstance finds no row.
		FragmentInstance fragmentInstance = this.loadFragmentInstance(objectID,
				owner);
		return fragmentInstance;
	}

	public Collection<Exception> getCurrentExceptions() {
		throw new UnsupportedOperationException();
	}
}
