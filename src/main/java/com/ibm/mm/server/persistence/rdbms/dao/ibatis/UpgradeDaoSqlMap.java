/*
 * Upgrade-time database operations run through iBatis SQL maps: counting navigation nodes, listing
 * pages that have content, building a widget-to-icon lookup, re-keying catalog entries per
 * category, reading all communities and permissions, and deleting or updating resources and node
 * content. Each operation takes a SqlMapExecutor from the inherited getSqlMapExecutor, runs one or
 * more named mapped statements, and on SQLException calls logSqlException before throwing a
 * DataBackendException with a message key from the shared Messages bundle. Trace entry and exit
 * calls bracket each operation only when entry/exit tracing is enabled. updateCategoryKeys is the
 * only method that reads first and writes afterwards, in two separate phases.
 */
package com.ibm.mm.server.persistence.rdbms.dao.ibatis;

import com.ibatis.dao.client.DaoManager;
import com.ibatis.sqlmap.client.SqlMapExecutor;
import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.dao.UpgradeDao;
import com.ibm.mm.server.persistence.rdbms.model.CatalogCategoryDB;
import com.ibm.mm.server.persistence.rdbms.model.CatalogEntryDB;
import com.ibm.mm.server.persistence.rdbms.model.CatalogEntryNameMapDB;
import com.ibm.mm.server.persistence.rdbms.model.CommunityDefinitionDB;
import com.ibm.mm.server.persistence.rdbms.model.NavNodeContentDB;
import com.ibm.mm.server.persistence.rdbms.model.PermissionDB;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpgradeDaoSqlMap
         extends BaseDao
         implements UpgradeDao 
{

	/** The copyright notice contained also in the binary package. */
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, " + //$NON-NLS-1$
			", (C) 5724-U69 Copyright Example Vendor Corp. 2008, 2010 - All Rights reserved. " +  //$NON-NLS-1$
			"US Government Users Restricted Rights - Use, duplication or disclosure restricted " +  //$NON-NLS-1$
			"by GSA ADP Schedule Contract with Example Vendor Corp."; //$NON-NLS-1$

	/** Reference back to the trace facility. */
	private static final LogMgr LOGGER =
			Log.get("com.ibm.mm.server.persistence.rdbms.resources.Messages", UpgradeDaoSqlMap.class); //$NON-NLS-1$

	/**
	 * The DAO manager is handed to BaseDao; executors are obtained later through the inherited
	 * getSqlMapExecutor rather than stored here.
	 */
	public UpgradeDaoSqlMap(DaoManager daoManager)
    {
        super(daoManager);
    }
	
	@Override
	public void upgradeAll() throws DataBackendException
	{
		if( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceEntry( "upgradeAll()" ); //$NON-NLS-1$
        }
		
		System.out.println("Test upgradeAll()"); //$NON-NLS-1$
		try
		{
			// The executor is switched into batch mode before the count query runs.
			SqlMapExecutor sqlMapExecutor = getSqlMapExecutor();
			//Begin Batch Execution
			sqlMapExecutor.startBatch(); 
			
			//Query the NavNode Count
			Object newObj = sqlMapExecutor.queryForObject("getNavNodeCount");
			// The count is unboxed from the query result, so a null result raises
			// NullPointerException and a non-Integer result raises ClassCastException; neither is
			// a SQLException, so both escape the catch block below.
			int rowCount = ((Integer)newObj).intValue();
			System.out.println("rowcount: " + rowCount); //$NON-NLS-1$
		}
		catch (SQLException e)
		{
			logSqlException(e, "upgradeAll"); //$NON-NLS-1$
			// The message arguments are a one-element array whose single element is null.
			throw new DataBackendException("RDBMS_ENTRY_COUNT_ERROR_1", new Object[1],
					"com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader());
		}
		
		if (LOGGER.isTraceEntryExitEnabled())
            LOGGER.traceExit("upgradeAll()"); //$NON-NLS-1$
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public List<String> getAllPagesWithContent() throws DataBackendException
	{
		List<String> symrefs = null;
		
		if( LOGGER.isTraceEntryExitEnabled() )
		{
			LOGGER.traceEntry( "getAllPagesWithContent()" ); //$NON-NLS-1$
		}
		
		try
		{
			SqlMapExecutor sqlMapExecutor = getSqlMapExecutor();
			// The list from the mapped statement is returned unchanged, so callers see exactly
			// what the SQL map produced.
			symrefs = (List<String>)sqlMapExecutor.queryForList("getAllPagesWithContent");
		}
		catch (SQLException e)
		{
			logSqlException(e, "upgradeAll"); //$NON-NLS-1$
			throw new DataBackendException("RDBMS_ENTRY_COUNT_ERROR_1", new Object[1],
					"com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader());
		}
		
		if (LOGGER.isTraceEntryExitEnabled())
            LOGGER.traceExit("getAllPagesWithContent()"); //$NON-NLS-1$

		return symrefs;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Map<String, String> getWidgetUrlToIcon() throws DataBackendException
	{
		if( LOGGER.isTraceEntryExitEnabled() )
            LOGGER.traceEntry( "getWidgetUrlToIcon" ); //$NON-NLS-1$
		
		// Two kinds of key share this map: widget oids and the last path segment of definition
		// URLs. When one entry's segment equals another entry's oid or segment, the entry that
		// comes later in query order overwrites the icon stored by the earlier one.
		Map<String, String> widgetIcons = new HashMap<String, String>();
		
		try
		{
			SqlMapExecutor sqlMapExecutor = getSqlMapExecutor();
			
			// execute the query
			List<CatalogEntryDB> entries = (List<CatalogEntryDB>)sqlMapExecutor.queryForList("getWidgetUrlToIcon"); //$NON-NLS-1$
			
			for (CatalogEntryDB entry : entries) 
			{
				String icon = entry.getIconUrl();
				// An entry with a null icon adds no key at all, even when its oid or URL is set.
				if (icon == null) {
					// widgets without an icon are skipped
				} else {
					String widgetOid = entry.getOid();
					// A null oid is skipped, but the URL key below is still added for the same
					// entry.
					if (widgetOid != null) {
						widgetIcons.put(widgetOid, icon);
					}
					String url = entry.getDefinitionUrl();
					// We strip the url down to its last path segment
					if (url != null)
					{
						// Only text after the last slash is kept: "widgets/clock.xml" has its
						// slash at 7, giving "clock.xml". A URL with no slash (-1) or with its
						// only slash at index 0 fails idx > 0 and is stored unchanged, leading
						// slash included.
						int idx = url.lastIndexOf('/');
						if (idx > 0)
							url = url.substring(idx+1);
					}
					if (url != null)
						widgetIcons.put(url, icon);
				}
			}
		}
		catch (SQLException e)
		{
			logSqlException(e, "getWidgetUrlToIcon"); //$NON-NLS-1$
			throw new DataBackendException("RDBMS_ENTRY_COUNT_ERROR_1", new Object[1],
					"com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader());
		}
		
		if (LOGGER.isTraceEntryExitEnabled())
            LOGGER.traceExit("getWidgetUrlToIcon"); //$NON-NLS-1$
		
		return widgetIcons;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void updateCategoryKeys() throws DataBackendException
	{
		if( LOGGER.isTraceEntryExitEnabled() )
            LOGGER.traceEntry( "updateCategoryKeys" ); //$NON-NLS-1$
		// All categories are gathered here before any update is sent, so the query result is fully
		// consumed before the write phase starts.
		List<CatalogEntryNameMapDB> catList = new ArrayList<CatalogEntryNameMapDB>();
		try 
		{
			SqlMapExecutor sqlMapExecutor = getSqlMapExecutor();
			
			// execute the query
			List<CatalogCategoryDB> entries = (List<CatalogCategoryDB>)sqlMapExecutor.queryForList("getCategoryNames"); //$NON-NLS-1$
	
			for (CatalogCategoryDB entry : entries) 
			{
				// get the category key and name
				String catKey = entry.getDbOid();
				// The getters decide the mapping: getDbOid supplies the value set as category OID
				// and getOid supplies the value set as category name.
				String catName = entry.getOid();
	
				CatalogEntryNameMapDB cat = new CatalogEntryNameMapDB();
				
				cat.setCategoryName(catName);
				cat.setCategoryOID(catKey);
				
				// One name-map object per category row; duplicate rows produce duplicate objects
				// and so repeat the same update.
				catList.add(cat);
			} // for catalog loop
		}
		catch (SQLException e)
		{
			logSqlException(e, "getCategoryNames"); //$NON-NLS-1$
			throw new DataBackendException("RDBMS_ENTRY_COUNT_ERROR_1", new Object[1],
					"com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader());
		}
		
		// update the catalog entry keys for each category
		for(CatalogEntryNameMapDB cat : catList)
		{
			// Each category gets its own update call; an SQLException on one category throws at
			// once, so the loop stops and later categories are not updated.
			try {
				// A fresh executor is fetched for every category instead of reusing one across the
				// loop.
				getSqlMapExecutor().update("updateCatalogEntryKeys", cat); //$NON-NLS-1$				
			}
			catch (SQLException e) {
				logSqlException(e, "updateCatalogEntryKeys"); //$NON-NLS-1$
				// This constructor form carries no message arguments, unlike the read failures
				// above.
				throw new DataBackendException("RDBMS_PAGESET_FIND_ERROR_0", "com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader());
			}
		}
		
		if (LOGGER.isTraceEntryExitEnabled())
            LOGGER.traceExit("updateCategoryKeys"); //$NON-NLS-1$
	}

	@Override
	public void deleteLikeCatalogEntry(String name) throws DataBackendException
	{
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceEntry( "deleteLikeCatalogEntry()" ); //$NON-NLS-1$

		try {
			SqlMapExecutor executor = getSqlMapExecutor();
			// The name is the sole parameter of the "deleteLikeCatalogEntry" mapped statement;
			// which rows it matches is defined in the SQL map.
			executor.delete("deleteLikeCatalogEntry", name); //$NON-NLS-1$
		}
		catch (SQLException e) {
			logSqlException(e, "deleteLikeCatalogEntry"); //$NON-NLS-1$
			throw new DataBackendException("RDBMS_PAGESET_FIND_ERROR_0", "com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader());
		}
		
		if (LOGGER.isTraceEntryExitEnabled())
			LOGGER.traceExit("deleteLikeCatalogEntry()"); //$NON-NLS-1$
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public List<CommunityDefinitionDB> getAllCommunityDefinitions() throws DataBackendException 
	{
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceEntry( "getAllCommunityDefinitions()" ); //$NON-NLS-1$
		
		List<CommunityDefinitionDB> dbCommunities = null;
		
		try
		{
			// The executor enters batch mode before the read; the list returned by
			// "readAllCommunities" is handed back without further processing.
			SqlMapExecutor sqlMapExecutor = getSqlMapExecutor();
			
			//Begin Batch Execution
			sqlMapExecutor.startBatch(); 
			
			//Read all communities
			dbCommunities = (List<CommunityDefinitionDB>)sqlMapExecutor.queryForList("readAllCommunities");
		}
		catch (SQLException e)
		{
			logSqlException(e, "getAllCommunityDefinitions"); //$NON-NLS-1$
			throw new DataBackendException("RDBMS_ENTRY_COUNT_ERROR_1", new Object[1],
					"com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader());
		}

		if (LOGGER.isTraceEntryExitEnabled())
			LOGGER.traceExit("getAllCommunityDefinitions()"); //$NON-NLS-1$

		return dbCommunities;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<PermissionDB> getAllPermissions() throws DataBackendException
	{
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceEntry( "getAllPermissions()" ); //$NON-NLS-1$
		
		List<PermissionDB> dbPerms = null;
		
		try
		{
			// Same pattern as the community read: batch mode is started, then "readAllPermissions"
			// supplies the list that is returned unchanged.
			SqlMapExecutor sqlMapExecutor = getSqlMapExecutor();
			
			//Begin Batch Execution
			sqlMapExecutor.startBatch(); 
			
			//Read all permissions
			dbPerms = (List<PermissionDB>)sqlMapExecutor.queryForList("readAllPermissions");
		}
		catch (SQLException e)
		{
			logSqlException(e, "getAllPermissions"); //$NON-NLS-1$
			throw new DataBackendException("RDBMS_ENTRY_COUNT_ERROR_1", new Object[1],
					"com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader());
		}

		if (LOGGER.isTraceEntryExitEnabled())
			LOGGER.traceExit("getAllPermissions()"); //$NON-NLS-1$

		return dbPerms;
	}
	
	@Override
	public void deleteAllResources() throws DataBackendException
	{
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceEntry( "deleteAllResources()" ); //$NON-NLS-1$

		try {
			SqlMapExecutor executor = getSqlMapExecutor();
			// The statement is called without a parameter object, so the rows it removes are fixed
			// entirely by the mapped "deleteResources" statement.
			executor.delete("deleteResources");
		}
		catch (SQLException e) {
			logSqlException(e, "deleteResources"); //$NON-NLS-1$
			throw new DataBackendException("RDBMS_PAGESET_FIND_ERROR_0", "com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader());
		}
		
		if (LOGGER.isTraceEntryExitEnabled())
			LOGGER.traceExit("deleteAllResources()"); //$NON-NLS-1$
	}

	@Override
	public void updateNodeContent(NavNodeContentDB nodeContent) throws DataBackendException
	{
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceEntry( "updateNodeContent()" ); //$NON-NLS-1$

		try {
			SqlMapExecutor executor = getSqlMapExecutor();
			// The whole NavNodeContentDB is the parameter object, and its properties supply the
			// values that the mapped "updateNodeContent" statement binds.
			executor.update("updateNodeContent",nodeContent);
		}
		catch (SQLException e) {
			logSqlException(e, "updateNodeContent"); //$NON-NLS-1$
			// Every write failure in this class uses this one message key with no arguments, so
			// the log entry from logSqlException is what identifies which statement failed.
			throw new DataBackendException("RDBMS_PAGESET_FIND_ERROR_0", "com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader());
		}
		
		if (LOGGER.isTraceEntryExitEnabled())
			LOGGER.traceExit("updateNodeContent()"); //$NON-NLS-1$
	}
	
}
