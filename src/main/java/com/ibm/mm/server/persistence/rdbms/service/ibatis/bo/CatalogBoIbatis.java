package com.ibm.mm.server.persistence.rdbms.service.ibatis.bo;

import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.ObjectIDImpl;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.dao.CatalogDao;
import com.ibm.mm.server.persistence.rdbms.model.CatalogDB;

import java.util.List;

public class CatalogBoIbatis extends BaseBoIbatis {
	
	private static final String COPYRIGHT = 
		"Licensed Materials - Property of IBM, , " + //$NON-NLS-1$
		"(C) 5724-U69 " + //$NON-NLS-1$
		"Copyright IBM Corp. 2008, 2010" + //$NON-NLS-1$
		" - All Rights reserved. US Government Users Restricted Rights - " + //$NON-NLS-1$
		"Use, duplication or disclosure restricted by GSA ADP Schedule " + //$NON-NLS-1$
		"Contract with IBM Corp."; //$NON-NLS-1$
	
    /**
     * This variable is a reference to the Catalog data access object.  It is used to access
     * and modify catalogs at the data layer.
     */
    private CatalogDao _catalogDao = null;

    /**
     * Creates the catalog business object.
     * 
     * @param executionContext
     * @throws DataBackendException
     */
	public CatalogBoIbatis(ExecutionContext executionContext) throws DataBackendException {
		super(executionContext);
		_catalogDao = getDaoFactory().getCatalogDao();
    }

	/**
	 * Find an existing Catalog.
	 * 
	 * @param oid - Identifier of the catalog to retrieve.
	 * @return The Catalog object.
	 * @throws DataBackendException
	 */
	public CatalogDB find(ObjectID oid) throws DataBackendException {
		return _catalogDao.findCatalogByOid(oid);
	}

	/**
	 * Find the catalog for the specified account.
	 * 
	 * @param accountOid - Identifer of the owning account.
	 * @return The Catalog object.
	 * @throws DataBackendException
	 */
	public CatalogDB findByAccount(ObjectID accountOid) throws DataBackendException {
		return _catalogDao.findCatalogByAccount(accountOid);
	}
	
	/**
	 * Persist changes to a catalog.
	 * 
	 * @param catalogDB - Catalog object containing the changes.
	 * @throws DataBackendException
	 */
	public void update(CatalogDB catalogDB) throws DataBackendException {
		// Update doubles as insert: the catalog is looked up by its oid, then updated when found
		// and inserted otherwise. The found copy only chooses the path; the object passed in is
		// what gets written.
		ObjectID oid = new ObjectIDImpl(catalogDB.getOid());
		CatalogDB cdb = _catalogDao.findCatalogByOid(oid);
		if (cdb != null) {
			_catalogDao.updateCatalog(catalogDB);
		} else {
			_catalogDao.insertCatalog(catalogDB);		
		}
	}

	/**
	 * Delete an existing catalog from the persistent store.
	 * 
	 * @param oid - identifer of the catalog to delete.
	 * @throws DataBackendException
	 */
	public void delete(ObjectID oid) throws DataBackendException {
		// Deletes by oid alone, with no existence check here.
		_catalogDao.deleteCatalog(oid);
	}

	/**
	 * Get a list of every user with a catalog.
	 * 
	 * @return List of user identifiers.
	 * @throws DataBackendException
	 */
	public List<String> findAllCatalogUsers() throws DataBackendException {
		// Returns user identifiers, not catalog objects.
		return _catalogDao.findAllCatalogUsers();
	}	
	

}
