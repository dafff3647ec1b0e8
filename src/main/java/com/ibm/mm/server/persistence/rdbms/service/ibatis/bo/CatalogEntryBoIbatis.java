package com.ibm.mm.server.persistence.rdbms.service.ibatis.bo;

import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.ObjectIDImpl;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.dao.CatalogEntryDao;
import com.ibm.mm.server.persistence.rdbms.model.CatalogEntryDB;

import java.util.List;

public class CatalogEntryBoIbatis extends BaseBoIbatis {
	
	private static final String COPYRIGHT = 
		"Licensed Materials - Property of IBM, , " + //$NON-NLS-1$
		"(C) 5724-U69 " + //$NON-NLS-1$
		"Copyright IBM Corp. 2008, 2010" + //$NON-NLS-1$
		" - All Rights reserved. US Government Users Restricted Rights - " + //$NON-NLS-1$
		"Use, duplication or disclosure restricted by GSA ADP Schedule " + //$NON-NLS-1$
		"Contract with IBM Corp."; //$NON-NLS-1$
	
    /**
     * This variable is a reference to the Catalog Entry data access object.  It is used to access
     * and modify catalog entries at the data layer.
     */
    private CatalogEntryDao _entryDao = null;

    /**
     * Creates the catalog entry business object.
     * 
     * @param executionContext
     * @throws DataBackendException
     */
	public CatalogEntryBoIbatis(ExecutionContext executionContext) throws DataBackendException {
		super(executionContext);
		_entryDao = getDaoFactory().getCatalogEntryDao();
    }

	/**
	 * Find an existing Catalog Entry.
	 * 
	 * @param oid - Identifier for the resource associated with the catalog entry.
	 * @return The Catalog Entry object.
	 * @throws DataBackendException
	 */
	public CatalogEntryDB find(ObjectID oid) throws DataBackendException {
		return _entryDao.findCatalogEntryByOid(oid);
	}

	/**
	 * Get a list of all resources in a category.
	 * 
	 * @param catalogOid - Identifer of the owning catalog.
	 * @param categoryOid - Identifier of the owning category.
	 * @return A list of CatalogEntry objects.
	 * @throws DataBackendException
	 */
	public List<CatalogEntryDB> findByCategory(ObjectID catalogOid, ObjectID categoryOid) throws DataBackendException {
		// Both the catalog oid and the category oid are passed, so the list is scoped to that
		// pair.
		return _entryDao.findCatalogEntriesByCatalogCategory(catalogOid, categoryOid);
	}	
	
	/**
	 * Update a catalog entry.
	 * 
	 * @param entryDB - The CatalogEntry object to persist.
	 * @throws DataBackendException
	 */
	public void update(CatalogEntryDB entryDB) throws DataBackendException {
		// Update doubles as insert by oid: an existing entry is updated and a missing one is
		// inserted. The object passed in is written either way; the one read back only chooses the
		// path.
		ObjectID oid = new ObjectIDImpl(entryDB.getOid());
		CatalogEntryDB edb = _entryDao.findCatalogEntryByOid(oid);
		if (edb != null) {
			_entryDao.updateCatalogEntry(entryDB);
		} else {
			_entryDao.insertCatalogEntry(entryDB);		
		}
	}

	/**
	 * Delete an existing catalog entry from the persistent store.
	 * 
	 * @param oid - Identifier of the catalog entry to delete.
	 * @throws DataBackendException
	 */
	public void delete(ObjectID oid) throws DataBackendException {
		// Deletes by oid, with no check here that the entry exists.
		_entryDao.deleteCatalogEntry(oid);
	}
			
}
