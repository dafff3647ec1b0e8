package com.ibm.mm.server.persistence.rdbms.dao;

import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.model.CatalogEntryDB;

import java.util.List;

/**
 * Data access for catalog entries. Listing needs both a catalog oid and a category oid. Single
 * lookups, updates and deletes work by entry oid alone.
 */
public interface CatalogEntryDao
{
	static final String COPYRIGHT = "Licensed Materials - Property of ExampleSoft, , (C) 5724-U69 Copyright ExampleSoft Ltd. 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with ExampleSoft Ltd."; //$NON-NLS-1$

	/**
	 * Find the catalog entry by ObjectID
	 * @param catalogEntryOid ObjectID object catalog id
	 * @return CatalogEntryDB found
	 * @throws DataBackendException if fails.
	 */
	public CatalogEntryDB findCatalogEntryByOid(ObjectID catalogEntryOid) throws DataBackendException;
	
	/**
	 * Finds catalog entries by catalog and category
	 * @param catalogOid catalogOid
	 * @param categoryOid categoryOid
	 * @return CatalogEntryDB's found.
	 * @throws DataBackendException if fails.
	 */
	public List<CatalogEntryDB> findCatalogEntriesByCatalogCategory(ObjectID catalogOid, ObjectID categoryOid) throws DataBackendException;

	/**
	 * Updates a catalog entry
	 * @param catalogEntryDB catalogEntryDB
	 * @throws DataBackendException if fails.
	 */
    public void updateCatalogEntry(CatalogEntryDB catalogEntryDB) throws DataBackendException;
    
	/**
	 * Inserts a new catalog entry
	 * @param catalogEntryDB catalogEntryDB
	 * @throws DataBackendException if fails.
	 */
    public void insertCatalogEntry(CatalogEntryDB catalogEntryDB) throws DataBackendException;
    
	/**
	 * Deletes a catalog entry
	 * @param catalogEntryOid catalog entry id
	 * @throws DataBackendException if fails.
	 */
    public void deleteCatalogEntry(ObjectID catalogEntryOid) throws DataBackendException;

}
