package com.ibm.mm.server.persistence.rdbms.dao.ibatis;

import com.ibatis.dao.client.DaoManager;
import com.ibatis.sqlmap.client.SqlMapExecutor;
import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.dao.CatalogEntryDao;
import com.ibm.mm.server.persistence.rdbms.model.CatalogEntryDB;
import com.ibm.mm.server.persistence.rdbms.model.LocaleDescriptorDB;
import com.ibm.mm.server.persistence.rdbms.model.MetadataDescriptorDB;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is the implementation of the CatalogEntryDao interface that uses iBatis Java
 * to talk with a RDBMS.
 */
public class CatalogEntryDaoSqlMap extends BaseDao implements CatalogEntryDao {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., , (C) 5724-U69 Copyright Example Corp. 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    /**
     * Unlike the catalog DAO, this logger is bound to the Messages resource bundle as well as the
     * class.
     */
    private static final LogMgr LOGGER =
    	Log.get("com.ibm.mm.server.persistence.rdbms.resources.Messages", //$NON-NLS-1$
    			CatalogEntryDaoSqlMap.class);
    
    public CatalogEntryDaoSqlMap(DaoManager daoManager) {
        super(daoManager);
    }
    
    /**
     * Searches the database for a specific entry.
     * 
     * @param entryId The entry's ID
     * @return The entry with the passed id (if any)
     * @throws DataBackendException
     */
    @Override
    public CatalogEntryDB findCatalogEntryByOid(ObjectID entryId)
            throws DataBackendException {
        if (LOGGER.isTraceEntryExitEnabled()) {
            LOGGER.traceEntry("findCatalogEntryByOid(oid)");
        }
        CatalogEntryDB entry = null;
        try  {
            SqlMapExecutor exec = getSqlMapExecutor();
            entry = (CatalogEntryDB) exec.queryForObject("getCatalogEntryByOid", 
                    entryId.getIdentifier());
        } catch (SQLException e) {
            logSqlException(e, "findCatalogEntryByOid");
            throw new DataBackendException("RDBMS_ENTRY_FIND_ERROR_1", //$NON-NLS-1$
                    new Object[] { entryId.getIdentifier() },
                    "com.ibm.mm.server.persistence.rdbms.resources.Messages",
                    getClass().getClassLoader());
        }
        if (LOGGER.isTraceEntryExitEnabled()) {
            LOGGER.traceExit("findCatalogEntryByOid(oid)");
        }
        return entry;
    }
    
    
    /**
     * Searches the database for all the catalog entries (from a catalog) that belong 
     * to a given catalog category. 
     * 
     * For each entry in the set, retrieve the following:
     * <ul>
     *   <li>The basic record for the entry in the table</li>
     *   <li>The metadata for the entity (if any)</li>
     *   <li>Any translations for the primaryname/description</li>
     * </ul>
     * 
     * @param categoryId The database id of the category
     * @param catalogId The database id of the catalog
     * @return A list of catalog entries
     * @throws DataBackendException
     */
    @Override
    public List<CatalogEntryDB> findCatalogEntriesByCatalogCategory(ObjectID categoryId,
            ObjectID catalogId) 
            throws DataBackendException {
        if (LOGGER.isTraceEntryExitEnabled()) {
            LOGGER.traceEntry("findCatalogEntriesByCatalogCategory(oid)");
        }
        List<CatalogEntryDB> entries = null;
        try {
            SqlMapExecutor exec = getSqlMapExecutor();
            // These map keys must match the parameter names referenced by the
            // getCatalogEntriesByCatalogCategory statement.
            Map<String, String> params = new HashMap<String, String>(2);
            params.put("oid", categoryId.getIdentifier()); //$NON-NLS-1$
            params.put("catalog_oid", catalogId.getIdentifier()); //$NON-NLS-1$
            entries = exec.queryForList("getCatalogEntriesByCatalogCategory", params);

            // A null or empty result is returned at once. This skips the two batch reads, so they
            // never run with an empty id list, and it also skips the exit trace.
            if (entries == null || entries.size() == 0)  {
                return entries;
            }

            // Now we need to get the locales and metadata for each catalog in the
            // array. We are going to do this one query by grabbing all of 
            // the translations and metadata that was linked to each of the OIDs
            // in the entry array
            Map<String, List<String>> batchIDs = new HashMap<String, List<String>>(1);
            // Every entry OID is collected so that locales and metadata come back in two queries
            // in total. For example, 40 entries cost 3 queries instead of the 81 that per-entry
            // reads would need.
            List<String> entryOids = new ArrayList<String>(entries.size());
            for (CatalogEntryDB e : entries) {
                entryOids.add(e.getOid());
            }
            batchIDs.put("catalogEntryIdList", entryOids); //$NON-NLS-1$

            List<LocaleDescriptorDB> translations = exec.queryForList("batchReadCatalogEntryLocales", batchIDs); 
            List<MetadataDescriptorDB> metadata = exec.queryForList("batchReadCatalogEntryMetadata", batchIDs); 
            
            // Matching is a nested scan in which every entry checks every translation and every
            // metadata row. For example, 40 entries with 120 translations make 4,800 comparisons.
            // A descriptor whose resource OID matches no entry is dropped.
            for (CatalogEntryDB e : entries) {
                // add the translations for each of the catalog entry
                for (LocaleDescriptorDB loc : translations) {
                    if (loc.getResourceOid().equals(e.getOid())) {
                        e.addLocale(loc);
                    }
                }

                // add the metadata values for each of the catalog entry
                for (MetadataDescriptorDB mdb : metadata) {
                    if (mdb.getResourceOid().equals(e.getOid())) {
                        // restore blank string value
                        if ("_BLANK_".equals(mdb.getValue())) {
                            mdb.setValue("");
                        }

                        e.addMetaData(mdb);
                    }
                }

                // reset the metadata and locale arrays, so we make sure that these
                // are always available when we want to get them.
                e.resetMetaDataAndLocaleArrarys();
            }
        } catch (SQLException e) {
            logSqlException(e, "findCatalogEntriesByCatalogCategory");
            throw new DataBackendException("RDBMS_ENTRIES_BYCATEGORY_ERROR_1", //$NON-NLS-1$
                    new Object[] { categoryId.getIdentifier() },
                    "com.ibm.mm.server.persistence.rdbms.resources.Messages",
                    getClass().getClassLoader());
        }
        if (LOGGER.isTraceEntryExitEnabled()) {
            LOGGER.traceExit("findCatalogEntriesByCatalogCategory(oid)");
        }
        return entries;
    }
    
    /**
     * Updates the database with the new information for a catalog entry.
     * 
     * If no new entry metadata are passed, then we clear them.
     * If no new entry translations are passed, then we clear them.
     * 
     * @param entryToUpdate The new catalog to persist.
     * @throws DataBackendException
     */
    @Override
    public void updateCatalogEntry(CatalogEntryDB entryToUpdate) 
            throws DataBackendException {
        if (LOGGER.isTraceEntryExitEnabled()) {
            LOGGER.traceEntry("updateCatalogEntry(CatalogEntryDB)");
        }

        try {
            // Unlike insertCatalogEntry, no batch is used here, so each statement is sent as soon
            // as it is called.
            SqlMapExecutor exec = getSqlMapExecutor();

            // update the entry 
            exec.update("updateCatalogEntry", entryToUpdate);

            // delete the metadata so we can simply insert the current values again
            exec.delete("deleteCatalogEntryMetadataDescriptor", entryToUpdate.getOid());
            MetadataDescriptorDB[] metaDataArray = entryToUpdate.getMetadata();
            if (metaDataArray != null) {
                for (MetadataDescriptorDB mdb : metaDataArray) {
                    // handle blank strings
                    if ("".equals(mdb.getValue())) {
                        mdb.setValue("_BLANK_");
                    }
                    
                    exec.insert("insertCatalogEntryMetadataDescriptor", mdb);
                }
            }

            // cleanup old locales and insert the current ones
            exec.delete("deleteCatalogEntryLocaleDescriptor", entryToUpdate.getOid());
            // Locale rows were deleted above whatever this array holds, so a null array leaves the
            // entry without translations.
            LocaleDescriptorDB[] localeDesArray = entryToUpdate.getLocales();
			if (localeDesArray != null) {
                for (int x = 0; x < localeDesArray.length; x++) {
                    LocaleDescriptorDB descr = localeDesArray[x];
     
                    exec.insert("insertCatalogEntryLocaleDescriptor", descr);
                }
            }
        } catch (SQLException e) {
            logSqlException(e, "updateCatalogEntry");
            throw new DataBackendException("RDBMS_ENTRY_UPDATE_ERROR_1", //$NON-NLS-1$
                    new Object[] { entryToUpdate.getOid()},
                    "com.ibm.mm.server.persistence.rdbms.resources.Messages",
                    getClass().getClassLoader());
        }
        
        if (LOGGER.isTraceEntryExitEnabled()) {
            LOGGER.traceExit("updateCatalogEntry(CatalogEntryDB)");
        }
    }
    
    /**
     * Insert a new entry ro the RDBMS. Insert also the metadata and any translations if any.
     * Catalog entries that do not have any values for their metadata (null) are ignored.
     * 
     * @param entryToInsert The entry object to insert.
     * @throws DataBackendException
     */
    @Override
    public void insertCatalogEntry(CatalogEntryDB entryToInsert) 
            throws DataBackendException {
        if (LOGGER.isTraceEntryExitEnabled()) {
            LOGGER.traceEntry("insertCatalogEntry(CatalogEntryDB)");
        }
        try {
            SqlMapExecutor exec = getSqlMapExecutor();
            // Statements up to executeBatch are queued and sent together. An SQLException before
            // then means the queued rows are not executed by this method.
            exec.startBatch();

            // The entry row is queued before its metadata and locale rows.
            exec.insert("insertCatalogEntry", entryToInsert);

            // many catalog entries rows do not have metadata (null)
            // because the record did not contain any. We do not write
            // these IDs to the table, so we will ignore inserting them here
            MetadataDescriptorDB[] mdd = entryToInsert.getMetadata();
            if (mdd != null) {
                for (MetadataDescriptorDB mdb : mdd) {
                    
                    // handle blank strings
                    if ("".equals(mdb.getValue())) {
                        mdb.setValue("_BLANK_");
                    }
                    
                    exec.insert("insertCatalogEntryMetadataDescriptor", mdb);
                }
            }

            LocaleDescriptorDB[] locs = entryToInsert.getLocales();
            if (locs != null) {
                for (int x = 0; x < locs.length; x++) {
                    LocaleDescriptorDB loc = locs[x];
                    exec.insert("insertCatalogEntryLocaleDescriptor", loc);
                }
            }

        	exec.executeBatch();
        } catch (SQLException e) {
            logSqlException(e, "insertCatalogEntry");
            throw new DataBackendException("RDBMS_ENTRY_INSERT_ERROR_1", //$NON-NLS-1$
                    new Object[] { entryToInsert.getOid() },
                    "com.ibm.mm.server.persistence.rdbms.resources.Messages",
                    getClass().getClassLoader());
        }
        if (LOGGER.isTraceEntryExitEnabled()) {
            LOGGER.traceExit("insertCatalogEntry(CatalogEntryDB)");
        }
    }
    
    /**
     * Delete an entry together with its metadata and locale descriptors
     * from the RDBMS.
     * 
     * @param oid The database oid of the entry
     * @throws DataBackendException
     */
    @Override
    public void deleteCatalogEntry(ObjectID oid) throws DataBackendException {
        if (LOGGER.isTraceEntryExitEnabled()) {	
            LOGGER.traceEntry("deleteCatalogEntry(oid)");
        }
        try {
            SqlMapExecutor exec = getSqlMapExecutor();
            exec.startBatch();

            // Metadata and locale rows are queued for deletion before the entry row. All three use
            // the identifier string and are sent together at executeBatch.
            exec.delete("deleteCatalogEntryMetadataDescriptor", oid.getIdentifier());
            exec.delete("deleteCatalogEntryLocaleDescriptor", oid.getIdentifier());
            exec.delete("deleteCatalogEntry", oid.getIdentifier());

            exec.executeBatch();
        } catch (SQLException e) {
            logSqlException(e, "deleteCatalogEntry");	

            throw new DataBackendException("RDBMS_ENTRY_DELETE_ERROR_1", //$NON-NLS-1$
                    new Object[] { oid.getIdentifier() },
                    "com.ibm.mm.server.persistence.rdbms.resources.Messages",
                    getClass().getClassLoader());
        }
        if (LOGGER.isTraceEntryExitEnabled()) {
            LOGGER.traceExit("deleteCatalogEntry(oid)");
        }
    }
}
