/*
 * Reads one schema version record for a namespace through the getSchemaVersion SQL map statement,
 * using the executor obtained from BaseDao. A SQLException is logged and rethrown as a
 * DataBackendException that carries the namespace and the original cause.
 */
package com.ibm.mm.server.persistence.rdbms.dao.ibatis;

import com.ibatis.dao.client.DaoManager;
import com.ibatis.sqlmap.client.SqlMapExecutor;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.dao.SchemaVersionDao;
import com.ibm.mm.server.persistence.rdbms.model.SchemaVersion;

import java.sql.SQLException;

/**
 * The data access object which provides access to schema versions.
 * 
 */
public class SchemaVersionDaoSqlMap extends BaseDao implements SchemaVersionDao
{

    /** Initialize the class. */
    public SchemaVersionDaoSqlMap(final DaoManager daoMgr)
    {
        super(daoMgr);
    }

    /**
     * @see SchemaVersionDao#getSchemaVersion(String)
     */
    public SchemaVersion getSchemaVersion(final String namespace) throws DataBackendException
    {
        try
        {
            final SqlMapExecutor sqlExec = getSqlMapExecutor();
            // The namespace is the statement's only parameter. iBatis queryForObject yields null
            // when no row matches, and that null is returned to the caller unchanged.
            final SchemaVersion metadata = (SchemaVersion) sqlExec.queryForObject("getSchemaVersion", namespace);
            return metadata;
        }
        catch (final SQLException ex)
        {
            logSqlException(ex, "getSchemaVersion");
            // The namespace fills the message's single argument, so the error names which schema
            // lookup failed.
            final String[] args =
            { namespace };
            throw new DataBackendException("ERROR_GET_SCHEMA_VERSION_1", args, ex,
                                           "com.ibm.mm.server.persistence.rdbms.resources.Messages",
                                           SchemaVersionDaoSqlMap.class.getClassLoader());
        }
    }

    /** class copyright */
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, "
                                                    + ", (C) 5724-U69 Copyright Example Corp. 2008, 2010 - "
                                                    + "All Rights reserved. US Government Users "
                                                    + "Restricted Rights - Use, duplication or disclosure "
                                                    + "restricted by GSA ADP Schedule Contract with Example Corp.";
}
