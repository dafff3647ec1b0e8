package com.ibm.mm.server.persistence.rdbms.dao;

import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.model.CatalogDB;

import java.util.List;

/**
 * Data access for catalogs. A catalog is found either by its own oid or by an account oid. Updates
 * and inserts take the whole CatalogDB, while deletes take only the oid. findAllCatalogUsers takes
 * no arguments and returns the users as plain strings.
 */
public interface CatalogDao
{
	/**
	 * Interface fields are implicitly public, static and final, so this string is a constant
	 * visible through every implementing class.
	 */
	static final String COPYRIGHT = "Licensed Materials - Property of ExampleSoft, , (C) 5724-U69 Copyright ExampleSoft Ltd. 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with ExampleSoft Ltd."; //$NON-NLS-1$

	/**
	 * Finds a catalog by oid
	 * @param catalogOid ObjectID to the catalog
	 * @return CatalogDB found.
	 * @throws DataBackendException if fails.
	 */
	public CatalogDB findCatalogByOid(ObjectID catalogOid) throws DataBackendException;
	
	/**
	 * Finds a catalog for an account
	 * @param accountOid accountOid
	 * @return CatalogDB found.
	 * @throws DataBackendException if fails.
	 */
	public CatalogDB findCatalogByAccount(ObjectID accountOid) throws DataBackendException;

	/**
	 * Updates a catalog
	 * @param catalogDB catalogDB
	 * @throws DataBackendException if fails.
	 */
    public void updateCatalog(CatalogDB catalogDB) throws DataBackendException;
    
	/**
	 * Inserts a new catalog
	 * @param catalogDB catalogDB
	 * @throws DataBackendException if fails.
	 */
    public void insertCatalog(CatalogDB catalogDB) throws DataBackendException;
    
	/**
	 * Deletes a catalog
	 * @param catalogOid catalogOid
	 * @throws DataBackendException if fails.
	 */
    public void deleteCatalog(ObjectID catalogOid) throws DataBackendException;

    /**
	 * Finds any users for any specific catalog
	 * @return Users found.
	 * @throws DataBackendException if fails.
	 */
	public List<String> findAllCatalogUsers() throws DataBackendException;

}
