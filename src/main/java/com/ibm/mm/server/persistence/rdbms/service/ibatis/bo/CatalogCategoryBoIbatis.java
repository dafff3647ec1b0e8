package com.ibm.mm.server.persistence.rdbms.service.ibatis.bo;

import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.ObjectIDImpl;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.dao.CatalogCategoryDao;
import com.ibm.mm.server.persistence.rdbms.model.CatalogCategoryDB;

import java.util.List;

public class CatalogCategoryBoIbatis extends BaseBoIbatis {
	
	private static final String COPYRIGHT = 
		"Licensed Materials - Property of IBM, , " + //$NON-NLS-1$
		"(C) 5724-U69 " + //$NON-NLS-1$
		"Copyright IBM Corp. 2008, 2010" + //$NON-NLS-1$
		" - All Rights reserved. US Government Users Restricted Rights - " + //$NON-NLS-1$
		"Use, duplication or disclosure restricted by GSA ADP Schedule " + //$NON-NLS-1$
		"Contract with IBM Corp."; //$NON-NLS-1$
	
    /**
     * This variable is a reference to the Catalog Category data access object.  It is used to access
     * and modify catalog categories at the data layer.
     */
    private CatalogCategoryDao _categoryDao = null;

    /**
     * Creates the catalog category business object.
     * 
     * @param executionContext
     * @throws DataBackendException
     */
	public CatalogCategoryBoIbatis(ExecutionContext executionContext) throws DataBackendException {
		super(executionContext);
		_categoryDao = getDaoFactory().getCatalogCategoryDao();
    }

	/**
	 * Find an existing Catalog Category.
	 * 
	 * @param oid - Identifier for the catalog category to retrieve.
	 * @param catalogOid - Identifer of the owning catalog.
	 * @return The Catalog Category object.
	 * @throws DataBackendException
	 */
	public CatalogCategoryDB find(ObjectID oid, ObjectID catalogOid) throws DataBackendException {
		// Both identifiers go to the lookup, so a category is located within its owning catalog.
		return _categoryDao.findCatalogCategoryByOid(oid, catalogOid);
	}

	/**
	 * Get a list of CatalogCategory objects owned by a Catalog.
	 * 
	 * @param catalogOid - Identifer of the owning catalog.
	 * @return A list of CatalogCategory objects.
	 * @throws DataBackendException
	 */
	public List<CatalogCategoryDB> findByCatalog(ObjectID catalogOid) throws DataBackendException {
		return _categoryDao.findCatalogCategoriesByCatalog(catalogOid);
	}	
	
	/**
	 * Persist changes to a catalog category.
	 * 
	 * @param categoryDB - The CatalogCategory object to persist.
	 * @throws DataBackendException
	 */
	public void update(CatalogCategoryDB categoryDB) throws DataBackendException {
		ObjectID oid = new ObjectIDImpl(categoryDB.getOid());
		// The existence check uses both the category oid and its catalog oid. Which path runs
		// therefore depends on that pair, not on the category oid alone.
		ObjectID catalogOid = new ObjectIDImpl(categoryDB.getCatalogOid());	
		CatalogCategoryDB cdb = _categoryDao.findCatalogCategoryByOid(oid, catalogOid);
		// Found means update and not found means insert. The found copy is never written; only the
		// object passed in is.
		if (cdb != null) {
			_categoryDao.updateCatalogCategory(categoryDB);
		} else {
			_categoryDao.insertCatalogCategory(categoryDB);		
		}
	}

	/**
	 * Delete an existing catalog category from the persistent store.
	 * 
	 * @param oid - Identifer of the catalog category to delete.
	 * @throws DataBackendException
	 */
	public void delete(ObjectID oid) throws DataBackendException {
		// Unlike find and update, delete takes only the category oid.
		_categoryDao.deleteCatalogCategory(oid);
	}
	
}
