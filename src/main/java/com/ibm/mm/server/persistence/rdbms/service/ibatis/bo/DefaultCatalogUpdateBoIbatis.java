/*
 * Wraps the DefaultCatalogUpdateDao from the shared DAO factory and exposes a single operation
 * that deletes catalog entries through it, with no filtering, checks or state beyond the DAO
 * reference.
 */
package com.ibm.mm.server.persistence.rdbms.service.ibatis.bo;

import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.dao.DefaultCatalogUpdateDao;

public class DefaultCatalogUpdateBoIbatis extends BaseBoIbatis
{
    private static final String COPYRIGHT = "Licensed Materials - Property of IBM, , "
                    + "(C) 5724-U69 "
                    + "Copyright IBM Corp. 2008, 2010 - All Rights reserved. US Government "
                    + "Users Restricted Rights - Use, duplication or disclosure restricted by "
                    + "GSA ADP Schedule Contract with IBM Corp.";

    /**
     * This variable is a reference to the DefaultCatalogUpdate data access object.
     */
    private DefaultCatalogUpdateDao _defaultCatalogUpdateDao = null;

    /**
     * Creates the defaultCatalogUpdate business object.
     *
     * @param ec
     *            the {@link ExecutionContext}.
     * @throws DataBackendException
     */
    public DefaultCatalogUpdateBoIbatis(ExecutionContext ec) throws DataBackendException
    {
        super(ec);
        // The DAO is fetched once at construction, so deleteAllCatalogsEntries needs no further
        // setup; a DataBackendException from the factory stops construction.
        _defaultCatalogUpdateDao = getDaoFactory().getDefaultCatalogUpdateDao();
    }

    /**
     * Takes no arguments and forwards straight to the DAO, so everything that DAO call covers is
     * deleted in one step.
     */
    public void deleteAllCatalogsEntries() throws DataBackendException
    {
        _defaultCatalogUpdateDao.deleteAllCatalogEntries();
    }
}
