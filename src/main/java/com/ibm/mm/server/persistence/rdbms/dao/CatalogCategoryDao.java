/*
 * Declares lookup, listing, update, insert and delete of catalog category records keyed by
 * ObjectID. Each method signals failure through DataBackendException.
 */
package com.ibm.mm.server.persistence.rdbms.dao;

import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.model.CatalogCategoryDB;

import java.util.List;

public interface CatalogCategoryDao
{
	static final String COPYRIGHT = "Licensed Materials - Property of ExampleSoft, , (C) 5724-U69 Copyright ExampleSoft Ltd. 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with ExampleSoft Ltd."; //$NON-NLS-1$

    /**
     * A single category is looked up by its own oid together with a catalog oid.
     */
    public CatalogCategoryDB findCatalogCategoryByOid(ObjectID catalogCategoryOid, ObjectID catalogOid) throws DataBackendException;
    public List<CatalogCategoryDB> findCatalogCategoriesByCatalog(ObjectID catalogOid) throws DataBackendException;
    public void updateCatalogCategory(CatalogCategoryDB catalogCategoryDB) throws DataBackendException;
    public void insertCatalogCategory(CatalogCategoryDB catalogCategoryDB) throws DataBackendException;
    /**
     * Deletion takes only the category oid, without the catalog oid that the lookup needs.
     */
    public void deleteCatalogCategory(ObjectID catalogCategoryOid) throws DataBackendException;

}
