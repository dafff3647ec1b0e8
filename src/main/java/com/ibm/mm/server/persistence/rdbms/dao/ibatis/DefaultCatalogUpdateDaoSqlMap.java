/*
 * Empties every catalog table through a fixed sequence of named iBatis SQL map statements, using
 * the executor that BaseDao supplies for the DaoManager given at construction. When debug tracing
 * is on, row counts are queried and logged before anything is deleted: locale entries, entries,
 * metadata, category locale rows, categories and catalogs. Any SQLException from a count or a
 * delete is logged and rethrown as a DataBackendException, so callers only see the backend
 * exception type.
 */
package com.ibm.mm.server.persistence.rdbms.dao.ibatis;

import com.ibatis.dao.client.DaoManager;
import com.ibatis.sqlmap.client.SqlMapExecutor;
import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.dao.DefaultCatalogUpdateDao;

import java.sql.SQLException;

public class DefaultCatalogUpdateDaoSqlMap extends BaseDao implements DefaultCatalogUpdateDao
{

    /**
     * Constructs a new DefaultCatalogUpdateDaoSqlMap.
     * <p>
     * 
     * @param daoManager The DaoManager to be used to obtain the SqlMapExecutor for this DAO.
     */
    public DefaultCatalogUpdateDaoSqlMap(final DaoManager daoManager)
    {
        // The DaoManager is handed to BaseDao, and deleteAllCatalogEntries later obtains its
        // SqlMapExecutor from there on each call.
        super(daoManager);
    }

    /**
     * This method will remove all Catalog Entries
     * 
     * @throws DataBackendException
     */
    @Override
    public void deleteAllCatalogEntries() throws DataBackendException
    {
        if (LOGGER.isTraceEntryExitEnabled()) LOGGER.traceEntry("deleteAllCatalogEntries");
        // Get SqlMapExecutor
        SqlMapExecutor sqlMapExecutor;
        try
        {
            sqlMapExecutor = this.getSqlMapExecutor();
            // Each count block re-tests debug tracing, so its extra SELECT runs only when the
            // result will be logged. The result is unboxed from Integer, so a null count would
            // throw NullPointerException here instead of being logged. A failing count query also
            // jumps to the catch before any delete has run.
            if (LOGGER.isTraceDebugEnabled())
            {
                int rowCount = (Integer) sqlMapExecutor.queryForObject("getCatalogEntryLocaleCount");
                LOGGER.traceDebug("deleteAllCatalogEntries", "Catalog Entry Lod Count=" + rowCount);
            }
            if (LOGGER.isTraceDebugEnabled())
            {
                int rowCount = (Integer) sqlMapExecutor.queryForObject("getCatalogEntryCount");
                LOGGER.traceDebug("deleteAllCatalogEntries", "Catalog Entry Count=" + rowCount);
            }

            if (LOGGER.isTraceDebugEnabled())
            {
                int rowCount = (Integer) sqlMapExecutor.queryForObject("getCatalogEntryMetadataCount");
                LOGGER.traceDebug("deleteAllCatalogEntries", "Catalog Entry Metadata Count = " + rowCount);
            }
            if (LOGGER.isTraceDebugEnabled())
            {
                int rowCount = (Integer) sqlMapExecutor.queryForObject("getCatalogCategoryLodCount");
                LOGGER.traceDebug("deleteAllCatalogEntries", "Category Lod Count Count = " + rowCount);
            }

            if (LOGGER.isTraceDebugEnabled())
            {
                int rowCount = (Integer) sqlMapExecutor.queryForObject("getCatalogCategoryCount");
                LOGGER.traceDebug("deleteAllCatalogEntries", "Category Count =" + rowCount);
            }

            if (LOGGER.isTraceDebugEnabled())
            {
                int rowCount = (Integer) sqlMapExecutor.queryForObject("getCatalogCount");
                LOGGER.traceDebug("deleteAllCatalogEntries", "Catalog Count =" + rowCount);
            }
            
            // The deletes run one at a time in this fixed order on the same executor. Descriptors
            // and metadata go before catalogs and entries, and category rows go before include
            // rows. If one statement throws, the remaining ones are not executed by this method.
            sqlMapExecutor.delete("deleteAllCatalogEntryLocaleDescriptor");
            sqlMapExecutor.delete("deleteAllCatalogEntryMetadataDescriptor");
            sqlMapExecutor.delete("deleteAllCatalog");
            sqlMapExecutor.delete("deleteAllCatalogEntry");
            sqlMapExecutor.delete("deleteAllCatalogCategoryLocaleDescriptor");
            sqlMapExecutor.delete("deleteAllCatalogCategory");
            sqlMapExecutor.delete("deleteAllCatalogCategoryInclude");
            sqlMapExecutor.delete("deleteAllCatalogInclude");
        }
        catch (SQLException ex)
        {
            // log the exception and throw a DataBackendException
            logSqlException(ex, "deleteCatalogEntry");
            // The message key is resolved against the Messages bundle through this class's own
            // class loader.
            throw new DataBackendException("RDBMS_ENTRY_COUNT_ERROR_1",
                    new Object[1],
                    "com.ibm.mm.server.persistence.rdbms.resources.Messages",
                    this.getClass().getClassLoader());
        }
    }

    public static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, , (C) 5724-U69 Copyright Example Corp. 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    /**
     * This logger is shared by every instance and uses the same bundle named in the exception
     * above. Its debug level decides whether the count queries run at all.
     */
    private static final LogMgr LOGGER = Log.get("com.ibm.mm.server.persistence.rdbms.resources.Messages",
            DefaultCatalogUpdateDaoSqlMap.class);
}
