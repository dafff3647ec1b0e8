/*
 * Stores and loads catalog records through named iBatis SQL map statements. A catalog can be found
 * by its own OID or by its owning account, and it is written together with its locale and include
 * descriptor rows. Each method takes an executor from the inherited getSqlMapExecutor and runs
 * statements whose string IDs must match the SQL map configuration. Any SQLException is logged and
 * rethrown as a DataBackendException, which carries a message key and arguments resolved against
 * the Messages bundle. Insert and delete queue their statements in one JDBC batch, while update
 * sends each statement as it runs.
 */
package com.ibm.mm.server.persistence.rdbms.dao.ibatis;

import com.ibatis.dao.client.DaoManager;
import com.ibatis.sqlmap.client.SqlMapExecutor;
import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.dao.CatalogDao;
import com.ibm.mm.server.persistence.rdbms.model.CatalogDB;
import com.ibm.mm.server.persistence.rdbms.model.IncludeDescriptorDB;
import com.ibm.mm.server.persistence.rdbms.model.LocaleDescriptorDB;

import java.sql.SQLException;
import java.util.List;

/**
 * This is the implementation of the CatalogDao interface that uses iBatis Java
 * to talk with a RDBMS.
 */
public class CatalogDaoSqlMap extends BaseDao implements CatalogDao {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., , (C) 5724-U69 Copyright Example Corp. 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    /**
     * One logger is shared by every instance, and this class uses it only for guarded entry and
     * exit tracing.
     */
    private static final LogMgr LOGGER = Log.get(CatalogDaoSqlMap.class);
    
    public CatalogDaoSqlMap(DaoManager daoManager) {
        super(daoManager);
    }
    
    /**
     * Reads the catalog with the given OID.
     * 
     * @param catalogId The OID of the catalog
     * @return The catalog with the passed OID
     * @throws DataBackendException
     */
    @Override
    public CatalogDB findCatalogByOid(ObjectID catalogId)
            throws DataBackendException { 

        if (LOGGER.isTraceEntryExitEnabled()) {	
            LOGGER.traceEntry("findCatalogByOid(catalogId)");
        }
        CatalogDB catalog = null;

        try {
            SqlMapExecutor exec = getSqlMapExecutor();
            // The statement ID is looked up in the SQL map, and only the identifier string of the
            // ObjectID is bound. iBatis returns null when no row matches, so callers must handle a
            // null catalog, and it throws an SQLException when more than one row matches.
            catalog = (CatalogDB) exec.queryForObject("getCatalogByOid",
                    catalogId.getIdentifier());
        } catch (SQLException e) {
            logSqlException(e, "findCatalogByOid"); 

            // The raw identifier string, not the ObjectID, fills the single message argument.
            throw new DataBackendException("RDBMS_CATALOG_FINDBYID_ERROR_1", //$NON-NLS-1$
                    new Object[] { catalogId.getIdentifier()},
                    "com.ibm.mm.server.persistence.rdbms.resources.Messages",
                    getClass().getClassLoader());
        }

        if (LOGGER.isTraceEntryExitEnabled()) {
            LOGGER.traceExit("findCatalogByOid(catalogId))");
        }

        return catalog;
    }
    
    /**
     * Reads the catalog for a given account.
     * 
     * @return The catalog of the account.
     * @throws DataBackendException
     */
    @Override
    public CatalogDB findCatalogByAccount(ObjectID userId)
            throws DataBackendException { 

        if (LOGGER.isTraceEntryExitEnabled()) {
            LOGGER.traceEntry( "findCatalogByAccount(userId)");
        }
        CatalogDB catalog = null;

        try {
            SqlMapExecutor exec = getSqlMapExecutor();
            // Returns null when the account has no catalog row, so a caller that creates catalogs
            // on demand has to check for null.
            catalog = (CatalogDB) exec.queryForObject("getCatalogByAccount",
					userId.getIdentifier());
        } catch (SQLException e) {
            logSqlException(e, "findCatalogByAccount");

            throw new DataBackendException("RDBMS_CATALOG_FINDBYACCT_ERROR_1", //$NON-NLS-1$
                    new Object[] { userId.getIdentifier()},
                    "com.ibm.mm.server.persistence.rdbms.resources.Messages",
                    getClass().getClassLoader());
        }

        if (LOGGER.isTraceEntryExitEnabled()) {
            LOGGER.traceExit("findCatalogByAccount(userId)");
        }

        return catalog;
    }
    
    /**
     * Update the catalog in the RDBMS.
     * 
     * @param catalog The new catalog we want to persist
     * @throws DataBackendException
     */
    @Override
    public void updateCatalog(CatalogDB catalog) 
            throws DataBackendException {
        
        if (LOGGER.isTraceEntryExitEnabled()) {
            LOGGER.traceEntry("updateCatalog(CatalogDB)");
        }
        
        try {
            SqlMapExecutor exec = getSqlMapExecutor();

            // update the main catalog record
            exec.update("updateCatalog", catalog); 

            // update the locales. We are going to delete the ones that we already have
            // and readd them to prevent lookups (compare of the sets).
            exec.delete("deleteCatalogLocaleDescriptor", catalog.getOid());
            // The locale delete just above has already run, so a null array leaves the catalog
            // with no locale rows at all. Swapping the order of delete and insert would remove the
            // rows that were just written.
            LocaleDescriptorDB[] newLocales = catalog.getLocales();
            if (newLocales != null) {
                for (int x = 0; x < newLocales.length; x++) {
                    LocaleDescriptorDB ldes = newLocales[x];
                    exec.insert("insertCatalogLocaleDescriptor", ldes);
                }
            }

            // update the links
            IncludeDescriptorDB[] newIncludefLinks = catalog.getIncludes();
            // Unlike locales, include rows are deleted only when the array is non-null. A null
            // array therefore keeps the stored includes, while an empty array clears them; for
            // example, new IncludeDescriptorDB[0] runs the delete and inserts nothing.
            if (newIncludefLinks != null) {
	            exec.delete("deleteAllCatalogIncludes", catalog.getOid());
	
	            for (int x = 0; x < newIncludefLinks.length; x++) {
	                IncludeDescriptorDB ides = newIncludefLinks[x];
	                // Null slots in the include array are skipped, so an array of three with one
	                // null writes two rows.
	                if (ides != null) {
	                    exec.insert("insertCatalogIncludeDescriptor", ides);
	                }
	            }
            }
        } catch (SQLException e) {
            logSqlException(e, "updateCatalog"); 

            // These statements are not batched, so when this is thrown, the statements before the
            // failing one have already been sent. Both the account OID and the catalog OID are
            // passed as message arguments.
            throw new DataBackendException("RDBMS_CATALOG_UPDATE_ERROR_2", //$NON-NLS-1$
                                                        new Object[] { 
                    catalog.getAccountOid(), 
		            catalog.getOid() },
                                                        "com.ibm.mm.server.persistence.rdbms.resources.Messages",
                                                        getClass().getClassLoader());
        }
        if (LOGGER.isTraceEntryExitEnabled()) {
            LOGGER.traceExit("updateCatalog(CatalogDB)");
        }
    }
    
    /**
     * Insert the passed catalog in the RDBMS.
     * 
     * @param catalog The new catalog we want to persist
     * @throws DataBackendException
     */
    @Override
    public void insertCatalog(CatalogDB catalog) 
            throws DataBackendException {
        if (LOGGER.isTraceEntryExitEnabled()) {
            LOGGER.traceEntry("insertCatalog(CatalogDB)");
        }
        try {
            SqlMapExecutor exec = getSqlMapExecutor();
            // From here until executeBatch, each insert is queued rather than sent. An exception
            // thrown before executeBatch means the queued statements are never executed by this
            // method.
            exec.startBatch();
            
            exec.insert("insertCatalog", catalog);
            
            LocaleDescriptorDB[] locs = catalog.getLocales();
            if (locs != null) {
                for (int x = 0; x < locs.length; x++) {
                    LocaleDescriptorDB ldes = locs[x];
                    exec.insert("insertCatalogLocaleDescriptor", ldes);
                }
            }

            // insert the links
            IncludeDescriptorDB[] newIncludeLinks = catalog.getIncludes();
            // A null include array writes no include rows, and null elements are skipped just as
            // they are in updateCatalog.
            if (newIncludeLinks != null) { 
                for (int x = 0; x < newIncludeLinks.length; x++) {
                    IncludeDescriptorDB ides = newIncludeLinks[x];
                    if (ides != null) {
                        exec.insert("insertCatalogIncludeDescriptor", ides);
                    }
                }
            }

            // The queued inserts run here in the order they were added: catalog row, then locales,
            // then includes. A failure in any one of them surfaces here as the SQLException caught
            // below.
            exec.executeBatch();
        } catch (SQLException e) {
            logSqlException(e, "insertCatalog");
            throw new DataBackendException("RDBMS_CATALOG_INSERT_ERROR_2", //$NON-NLS-1$
                                                        new Object[] { 
                    catalog.getAccountOid(), 
		            catalog.getOid() },
                                                        "com.ibm.mm.server.persistence.rdbms.resources.Messages",
                                                        getClass().getClassLoader());
        }
        if (LOGGER.isTraceEntryExitEnabled()) {
            LOGGER.traceExit("insertCatalog(CatalogDB)");
        }
    }
    
    /**
     * Delete the catalog and its locale descriptors from the RDBMS.
     * 
     * Note: the catalog entries which belong to this catalog are not removed.
     * 
     * @param catalogId The OID of the catalog
     * @throws DataBackendException
     */
    @Override
    public void deleteCatalog(ObjectID catalogId) throws DataBackendException {
        
        if (LOGGER.isTraceEntryExitEnabled()) {
            LOGGER.traceEntry("deleteCatalog(catalogId)");
        }
        try {
            SqlMapExecutor exec = getSqlMapExecutor();
            // Locale rows are queued before the catalog row, and both are sent together at
            // executeBatch. Include rows written by insertCatalog and updateCatalog are not
            // deleted by this method.
            exec.startBatch();
            exec.delete("deleteCatalogLocaleDescriptor", catalogId.getIdentifier());
            exec.delete("deleteCatalog", catalogId.getIdentifier());
            exec.executeBatch();
        } catch (SQLException e) {
            logSqlException(e, "deleteCatalog");
            // This message argument is the ObjectID itself, whereas the other methods pass its
            // identifier string.
            throw new
                    DataBackendException("RDBMS_CATALOG_DELETE_ERROR_1", //$NON-NLS-1$
                            new Object[]{catalogId},
                            "com.ibm.mm.server.persistence.rdbms.resources.Messages",
                            getClass().getClassLoader());
        }
        if (LOGGER.isTraceEntryExitEnabled()) {
            LOGGER.traceExit("deleteCatalog(catalogId)");
        }
    }
    
    /**
     * Retrieve all the users who owns (have a) catalog.
     * 
     * @return A List of username strings
     * @throws DataBackendException
     */
    @Override
    public List<String> findAllCatalogUsers() throws DataBackendException {
        if (LOGGER.isTraceEntryExitEnabled()) {
        	LOGGER.traceEntry("findAllCatalogUsers()");
        }

        List<String> userIds = null;

        try {
            SqlMapExecutor exec = getSqlMapExecutor();
            // Yields the whole result list, which iBatis returns empty rather than null when no
            // rows match.
            userIds = exec.queryForList("getAllCatalogUsers");
        } catch (SQLException e) {
            logSqlException(e, "findAllCatalogUsers");

            throw new DataBackendException("RDBMS_PERMISSION_READ_BYCOMMUNITY_ERROR_1", //$NON-NLS-1$
	            new Object[]{},
                "com.ibm.mm.server.persistence.rdbms.resources.Messages",
                getClass().getClassLoader());
        }

        if (LOGGER.isTraceEntryExitEnabled()) {
            LOGGER.traceExit("findAllCatalogUsers()");
        }

        return userIds;
    }
}
