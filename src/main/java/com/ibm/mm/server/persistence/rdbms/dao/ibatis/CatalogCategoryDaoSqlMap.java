/*
 * Persists catalog categories together with their locale descriptor rows and include descriptor
 * rows through iBATIS SQL map statements. A single category is read by its own oid plus its
 * catalog oid. Listing a catalog takes three queries: one for the categories, then one batch query
 * each for locales and includes over an IN list of the category ids. The returned rows are then
 * assigned to their categories in memory. An update replaces the locale rows by deleting and
 * re-inserting them, while insert and delete queue their statements in a JDBC batch. On any
 * SQLException the chain is logged and a DataBackendException is thrown. That exception is built
 * from a message key, the category id and the Messages bundle.
 */
package com.ibm.mm.server.persistence.rdbms.dao.ibatis;

import com.ibatis.dao.client.DaoManager;
import com.ibatis.sqlmap.client.SqlMapExecutor;
import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.dao.CatalogCategoryDao;
import com.ibm.mm.server.persistence.rdbms.model.CatalogCategoryDB;
import com.ibm.mm.server.persistence.rdbms.model.IncludeDescriptorDB;
import com.ibm.mm.server.persistence.rdbms.model.LocaleDescriptorDB;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CatalogCategoryDaoSqlMap extends BaseDao implements CatalogCategoryDao
{
    // Copyright
    private static final String COPYRIGHT = "Licensed Materials - Property of IBM, , (C) 5724-U69 Copyright IBM Corp. 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * This logger is used only for trace entry and exit; SQL errors go through
     * BaseDao.logSqlException.
     */
    private static final LogMgr LOGGER = Log.get("com.ibm.mm.server.persistence.rdbms.resources.Messages",
        CatalogCategoryDaoSqlMap.class);
    
    /**
     * Constructor.
     * 
     * @param mgr The DaoManager for this object
     */
    public CatalogCategoryDaoSqlMap(DaoManager mgr)
    {
        super(mgr);
    }

    /**
     * Both ids are required, because the statement is keyed on the category oid and the owning
     * catalog oid; the result is null when no row matches.
     */
    public CatalogCategoryDB findCatalogCategoryByOid(ObjectID oid, ObjectID parentOid)
        throws DataBackendException
    {
        if (LOGGER.isTraceEntryExitEnabled())
        {
            LOGGER.traceEntry("findCatalogCategoryByOid(oid)");
        }
        CatalogCategoryDB category = null;
        try
        {
            SqlMapExecutor sqlMapExec = getSqlMapExecutor();
            // The map keys "oid" and "catalog_oid" must match the parameter names used by the
            // "getCatalogCategoryByOid" statement.
            Map<String, String> map = new HashMap<String, String>(2);
            map.put("oid", oid.getIdentifier());
            map.put("catalog_oid", parentOid.getIdentifier());
            category = (CatalogCategoryDB) sqlMapExec.queryForObject("getCatalogCategoryByOid", map);
        }
        catch (SQLException ex)
        {
            this.logSqlException(ex, "findCatalogCategoryByOid");
            throw new DataBackendException(
                "RDBMS_CATEGORY_READ_ERROR_1",
                new Object[]{oid.getIdentifier()}, "com.ibm.mm.server.persistence.rdbms.resources.Messages",
                this.getClass().getClassLoader());
        }
        if (LOGGER.isTraceEntryExitEnabled())
        {
            LOGGER.traceExit("findCatalogCategoryByOid(oid)");
        }
        return category;
    }

    @SuppressWarnings("unchecked")
    public List<CatalogCategoryDB> findCatalogCategoriesByCatalog(ObjectID oid)
        throws DataBackendException
    {
        if (LOGGER.isTraceEntryExitEnabled())
        {
            LOGGER.traceEntry("findCatalogCategoriesByCatalog(oid)");
        }
        // If the first query yields nothing, the method skips the related-row queries and returns
        // whatever that query produced.
        List<CatalogCategoryDB> categories = null;
        try
        {
            SqlMapExecutor sqlMapExec = getSqlMapExecutor();

            // STEP 1: Retrieve top-level category objects...            
            categories = (List<CatalogCategoryDB>)
                sqlMapExec.queryForList("getCatalogCategoriesByCatalog", oid.getIdentifier());

            // Related rows are only fetched when there are categories
            if (categories != null && categories.size() > 0)
            {
                // STEP 2: Build IN-LIST of category IDs to use for fetching related rows...
                Map<String, Object> params = new HashMap<String, Object>(1);
                // Example: 3 categories produce an id list of 3, so the whole graph is loaded with
                // 3 queries rather than 1 + 2×3 = 7.
                List<Object> categoryIds = new ArrayList<Object>(categories.size());
                for (CatalogCategoryDB c : categories)
                {
                    categoryIds.add(c.getDbOid());
                }
                params.put("catalogCategoryIdList", categoryIds);

                // STEP 3: Retrieve ALL localized properties for related categories as a single
                // list, filter later (see below)...
                List<LocaleDescriptorDB> locales = (List<LocaleDescriptorDB>)
                    sqlMapExec.queryForList("batchReadCatalogCategoryLocales", params);

                // STEP 4: Retrieve ALL includes for related categories as a single
                // list, filter later (see below)...
                List<IncludeDescriptorDB> includes = (List<IncludeDescriptorDB>)
                    sqlMapExec.queryForList("batchReadCatalogCategoryIncludes", params);

                // STEP 5: Filter related object retrievals and set results on this object's graph...
                for (CatalogCategoryDB category : categories)
                {
                    // Filter out LocaleDescriptor objects and place into this category's graph...
                    for (LocaleDescriptorDB l : locales)
                    {
                        // Rows are matched by comparing the descriptor's resource oid with the
                        // category's database oid. This costs categories × rows comparisons, and a
                        // row that matches no category is dropped.
                        if (l.getResourceOid().equals(category.getDbOid()))
                        {
                            category.addLocale(l);
                        }
                    }

                    // Filter out IncludeDescriptor objects and place into this category's graph...
                    for (IncludeDescriptorDB i : includes)
                    {
                        // Includes are matched the same way, through their category oid.
                        if (i.getCategoryOid().equals(category.getDbOid()))
                        {
                            category.addInclude(i);
                        }
                    }
                }
            }
        }
        catch (SQLException ex)
        {
            this.logSqlException(ex, "findCatalogCategoriesByCatalog");
            throw new DataBackendException(
                "RDBMS_CATEGORY_BYCATALOG_READ_ERROR_1",
                new Object[]{oid.getIdentifier()},
                "com.ibm.mm.server.persistence.rdbms.resources.Messages",
                this.getClass().getClassLoader());
        }
        if (LOGGER.isTraceEntryExitEnabled())
        {
            LOGGER.traceExit("findCatalogCategoriesByCatalog(oid)");
        }
        // The categories come back with their locales and includes already attached.
        return categories;
    }

    /**
     * No batch is started here, so each statement runs as soon as it is issued, in the order
     * shown.
     */
    public void updateCatalogCategory(CatalogCategoryDB category)
        throws DataBackendException
    {
        if (LOGGER.isTraceEntryExitEnabled())
        {
            LOGGER.traceEntry("updateCatalogCategory(CatalogCategoryDB)");
        }
        try
        {
            SqlMapExecutor sqlMapExec = getSqlMapExecutor();

            // STEP 1: Update the catalog category row(s)...
            sqlMapExec.update("updateCatalogCategory", category);

            // STEP 2a: Delete this category's LocaleDescriptor rows...
            sqlMapExec.delete("deleteCatalogCategoryLocaleDescriptor", category.getDbOid());

            // STEP 2b: Insert updated category's LocaleDescriptor rows...
            LocaleDescriptorDB[] locales = category.getLocales();
            // The old locale rows are already gone, so a null locales array leaves the category
            // with no locale rows at all.
            if (locales != null)
            {
                for (int i = 0; i < locales.length; i++)
                {
                    sqlMapExec.insert("insertCatalogCategoryLocaleDescriptor", locales[i]);
                }
            }

            // STEP 3: Update the category's include relationships...
            IncludeDescriptorDB[] includes = category.getIncludes();
            // Include rows are not deleted first; each non-null entry goes through
            // "updateCatalogCategoryInclude", null entries are skipped, and a null array leaves
            // the includes as they were.
            if (includes != null)
            {
                for (int i = 0; i < includes.length; i++)
                {
                    IncludeDescriptorDB include = includes[i];
                    if (include != null)
                    {
                        sqlMapExec.insert("updateCatalogCategoryInclude", include);
                    }
                }
            }
        }
        catch (SQLException ex)
        {
            this.logSqlException(ex, "updateCatalogCategory");
            throw new DataBackendException(
                "RDBMS_CATEGORY_UPDATE_ERROR_1",
                new Object[]{category.getOid()},
                "com.ibm.mm.server.persistence.rdbms.resources.Messages",
                this.getClass().getClassLoader());
        }
        if (LOGGER.isTraceEntryExitEnabled())
        {
            LOGGER.traceExit("updateCatalogCategory(CatalogCategoryDB)");
        }
    }

    public void insertCatalogCategory(CatalogCategoryDB category)
        throws DataBackendException
    {
        if (LOGGER.isTraceEntryExitEnabled())
        {
            LOGGER.traceEntry("insertCatalogCategory(CatalogCategoryDB)");
        }
        try
        {
            SqlMapExecutor sqlMapExec = getSqlMapExecutor();
            // From here on, statements are queued and only sent to the database by executeBatch
            // below.
            sqlMapExec.startBatch();

            // STEP 1: Insert the category row(s)...
            sqlMapExec.insert("insertCatalogCategory", category);

            // STEP 2: Insert LocaleDescriptor rows...
            LocaleDescriptorDB[] locales = category.getLocales();
            if (locales != null)
            {
                for (int i = 0; i < locales.length; i++)
                {
                    // The locale inserts are queued after the category row, so they run after it
                    // inside the batch.
                    sqlMapExec.insert("insertCatalogCategoryLocaleDescriptor", locales[i]);
                }
            }

            // STEP 3: Insert the category's include relationships...
            IncludeDescriptorDB[] includes = category.getIncludes();
            if (includes != null)
            {
                for (int i = 0; i < includes.length; i++)
                {
                    IncludeDescriptorDB include = includes[i];
                    if (include != null)
                    {
                        sqlMapExec.insert("insertCatalogCategoryInclude", include);
                    }
                }
            }

            // This call sends the queued category, locale and include inserts in the order they
            // were added.
            sqlMapExec.executeBatch();
        }
        catch (SQLException ex)
        {
            this.logSqlException(ex, "insertCatalogCategory");
            throw new DataBackendException(
                "RDBMS_CATEGORY_INSERT_ERROR_1",
                new Object[]{category.getOid()},
                "com.ibm.mm.server.persistence.rdbms.resources.Messages",
                this.getClass().getClassLoader());
        }
        if (LOGGER.isTraceEntryExitEnabled())
        {
            LOGGER.traceExit("insertCatalogCategory(CatalogCategoryDB)");
        }
    }

    public void deleteCatalogCategory(ObjectID oid)
        throws DataBackendException
    {
        if (LOGGER.isTraceEntryExitEnabled())
        {
            LOGGER.traceEntry("deleteCatalogCategory(oid)");
        }
        try
        {
            SqlMapExecutor sqlMapExec = getSqlMapExecutor();
            // The locale rows are queued for deletion before the category row, so the rows that
            // point at the category are removed first; include rows are not touched here.
            sqlMapExec.startBatch();

            // STEP 1: Delete the related locales row(s)...
            sqlMapExec.delete("deleteCatalogCategoryLocaleDescriptor", oid.getIdentifier());

            // STEP 2: Delete the matching category row(s)...
            sqlMapExec.delete("deleteCatalogCategory", oid.getIdentifier());

            // Both deletes are only sent when this call runs.
            sqlMapExec.executeBatch();
        }
        catch (SQLException ex)
        {
            this.logSqlException(ex, "deleteCatalogCategory");
            throw new DataBackendException(
                "RDBMS_CATEGORY_DELETE_ERROR_1",
                new Object[]{oid.getIdentifier()},
                "com.ibm.mm.server.persistence.rdbms.resources.Messages",
                this.getClass().getClassLoader());
        }
        if (LOGGER.isTraceEntryExitEnabled())
        {
            LOGGER.traceExit("deleteCatalogCategory(oid)");
        }
    }
}
