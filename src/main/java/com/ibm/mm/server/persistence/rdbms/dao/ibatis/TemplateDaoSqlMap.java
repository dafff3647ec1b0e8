package com.ibm.mm.server.persistence.rdbms.dao.ibatis;

import com.ibatis.dao.client.DaoManager;
import com.ibatis.sqlmap.client.SqlMapExecutor;
import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.dao.TemplateDao;
import com.ibm.mm.server.persistence.rdbms.model.LocaleDescriptorDB;
import com.ibm.mm.server.persistence.rdbms.model.TemplateNodeDB;

import java.sql.SQLException;
import java.util.List;

/**
 * Implementation of the data access object pattern for accessing node template
 * data. The actual implementation is done via iBatis. <p>
 * 
 */
public class TemplateDaoSqlMap extends BaseDao implements TemplateDao {

	/** The copyright notice contained also in the binary package. */
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, "
			+ ", (C) 5724-U69 Copyright Example Vendor Corp. 2008, 2010 - All Rights reserved. "
			+ "US Government Users Restricted Rights - Use, duplication or disclosure restricted "
			+ "by GSA ADP Schedule Contract with Example Vendor Corp.";

	/** Reference back to the trace facility. */
	private static final LogMgr LOGGER =
			Log.get("com.ibm.mm.server.persistence.rdbms.resources.Messages", TemplateDaoSqlMap.class);

	/** The constuctor which needs an iBatis DAO manager instance. */
	public TemplateDaoSqlMap(DaoManager daoManager)
	{
		super(daoManager);
	}

	/*
	 * TemplateDao methods
	 */

	@Override
	public void deleteTemplate(TemplateNodeDB nodeDB) throws DataBackendException
	{
		// trace entry
		if (LOGGER.isTraceEntryExitEnabled())
			LOGGER.traceEntry("deleteTemplate(nodeDB)"); //$NON-NLS-1$

		// do the actual job
		try
		{
			// get the executor
			SqlMapExecutor executor = getSqlMapExecutor();
			// execute the delete statements
			executor.delete("deleteTemplateLocales", nodeDB); //$NON-NLS-1$
			// Locale rows are removed before the node row they belong to. Both statements take the
			// whole node as their parameter.
			executor.delete("deleteTemplateNode", nodeDB); //$NON-NLS-1$
		}
		catch (SQLException e)
		{
			// A failure in either delete ends up here. If the locale delete already ran, its
			// effect is not undone in this method.
			logSqlException(e, "deleteTemplate"); //$NON-NLS-1$
			throw new DataBackendException("RDBMS_TEMPLATE_DELETE_ERROR_1", new Object[]{nodeDB},
					"com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader());
		}

		// trace exit
		if (LOGGER.isTraceEntryExitEnabled())
			LOGGER.traceExit("deleteTemplate(nodeDB)"); //$NON-NLS-1$
	}

	/**
	 * Writes only the node row. Locales and content are written by updateTemplateLocales and
	 * updateTemplateContent.
	 */
	@Override
	public void updateTemplateNode(TemplateNodeDB nodeDB) throws DataBackendException
	{
		// trace entry
		if (LOGGER.isTraceEntryExitEnabled())
			LOGGER.traceEntry("updateTemplateNode(nodeDB)"); //$NON-NLS-1$

		// update the node information
		try
		{
			SqlMapExecutor executor = getSqlMapExecutor();
			executor.insert("updateTemplateNode", nodeDB); //$NON-NLS-1$
		}
		catch (SQLException e)
		{
			logSqlException(e, "updateTemplateNode"); //$NON-NLS-1$
			throw new DataBackendException("RDBMS_TEMPLATE_UPDATE_ERROR_1", new Object[]{nodeDB},
					"com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader());
		}

		// trace exit
		if (LOGGER.isTraceEntryExitEnabled())
			LOGGER.traceExit("updateTemplateNode(nodeDB)"); //$NON-NLS-1$
	}

	/**
	 * Replaces the locale set wholesale: every existing locale row of the node is deleted, then
	 * one row is inserted per descriptor in nodeDB.getLocales(). An empty locale array leaves the
	 * template with no locale rows. A null one throws NullPointerException after the delete has
	 * already run. A failure partway through keeps the rows inserted so far.
	 */
	@Override
	public void updateTemplateLocales(TemplateNodeDB nodeDB) throws DataBackendException
	{
		// trace entry
		if (LOGGER.isTraceEntryExitEnabled())
			LOGGER.traceEntry("updateTemplateLocales(nodeDB)"); //$NON-NLS-1$

		// execute the actual delete operations
		try
		{
			// get the executor
			SqlMapExecutor executor = getSqlMapExecutor();

			// delete the template locales
			executor.delete("deleteTemplateLocales", nodeDB); //$NON-NLS-1$

			// now re-insert the template locales
			for (LocaleDescriptorDB localDescrDB : nodeDB.getLocales())
				executor.insert("insertTemplateLocale", localDescrDB); //$NON-NLS-1$
		}
		catch (SQLException e)
		{
			logSqlException(e, "updateTemplateLocales"); //$NON-NLS-1$
			throw new DataBackendException("RDBMS_TEMPLATE_LOCALE_UPDATE_ERROR_1", new Object[]{nodeDB},
					"com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader());
		}

		// trace exit
		if (LOGGER.isTraceEntryExitEnabled())
			LOGGER.traceExit("updateTemplateLocales(nodeDB)"); //$NON-NLS-1$
	}

	/**
	 * Writes only the template content. insertTemplateNode runs the same updateTemplateContent
	 * statement after creating the node row.
	 */
	@Override
	public void updateTemplateContent(TemplateNodeDB nodeDB) throws DataBackendException
	{
		// trace entry
		if (LOGGER.isTraceEntryExitEnabled())
			LOGGER.traceEntry("updateTemplateContent(nodeDB)"); //$NON-NLS-1$

		// do the actual job
		try
		{
			// get the executor
			SqlMapExecutor executor = getSqlMapExecutor();
			// execute the insert
			executor.insert("updateTemplateContent", nodeDB); //$NON-NLS-1$
		}
		catch (SQLException e)
		{
			logSqlException(e, "updateTemplateContent"); //$NON-NLS-1$
			throw new DataBackendException("RDBMS_TEMPLATE_CONTENT_UPDATE_ERROR_1", new Object[]{nodeDB},
					"com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader());
		}

		// trace exit
		if (LOGGER.isTraceEntryExitEnabled())
			LOGGER.traceExit("updateTemplateContent(nodeDB)"); //$NON-NLS-1$
	}

	/**
	 * The order is node row, then content, then one row per locale descriptor. Content and locales
	 * are written only once the node row exists. A failure after the first insert leaves the rows
	 * already written.
	 */
	@Override
	public void insertTemplateNode(TemplateNodeDB nodeDB) throws DataBackendException
	{
		// trace entry
		if (LOGGER.isTraceEntryExitEnabled())
			LOGGER.traceEntry("insertTemplateNode(nodeDB)"); //$NON-NLS-1$

		// insert a new template node with its content and locales
		try
		{
			SqlMapExecutor executor = getSqlMapExecutor();
			executor.insert("insertTemplateNode", nodeDB); //$NON-NLS-1$
			// Content goes through the same statement updateTemplateContent uses, so both paths
			// store content identically.
			executor.insert("updateTemplateContent", nodeDB); //$NON-NLS-1$
			for (LocaleDescriptorDB localeDB : nodeDB.getLocales())
				executor.insert("insertTemplateLocale", localeDB); //$NON-NLS-1$
		}
		catch (SQLException e)
		{
			logSqlException(e, "insertTemplateNode"); //$NON-NLS-1$
			throw new DataBackendException("RDBMS_TEMPLATE_METADATA_UPDATE_ERROR_1", new Object[]{nodeDB},
					"com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader());
		}

		// trace exit
		if (LOGGER.isTraceEntryExitEnabled())
			LOGGER.traceExit("insertTemplateNode(nodeDB)"); //$NON-NLS-1$
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<TemplateNodeDB> readAllTemplates() throws DataBackendException
	{
		// trace entry
		if (LOGGER.isTraceEntryExitEnabled())
			LOGGER.traceEntry("readAllTemplates()"); //$NON-NLS-1$

		// Runs one locale query per template returned, so the cost grows with the number of
		// templates.
		List<TemplateNodeDB> templates = null;

		// execute the actual queries
		try
		{
			// get the executor
			SqlMapExecutor executor = getSqlMapExecutor();

			// fire the query
			templates = (List<TemplateNodeDB>)executor.queryForList("readAllTemplates"); //$NON-NLS-1$

			// check the result
			if (templates == null)
				return null;

			// go through all matching nodes
			for(TemplateNodeDB template : templates)
			{
				// read all locales aggregated
				List<LocaleDescriptorDB> locales = (List<LocaleDescriptorDB>)
						executor.queryForList("readTemplateLocales", template);
				// Copies the locale list into an array of exact size. For example, 3 rows give a
				// LocaleDescriptorDB[3], and an empty result gives a zero-length array.
				template.setLocales(locales.toArray(new LocaleDescriptorDB[locales.size()]));
			}
		}
		catch (SQLException e)
		{
			logSqlException(e, "readAllTemplates"); //$NON-NLS-1$
			throw new DataBackendException("RDBMS_TEMPLATE_READ_ERROR_0", new Object[0],
					"com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader());
		}

		// trace exit
		if (LOGGER.isTraceEntryExitEnabled())
			LOGGER.traceExit("readAllTemplates()"); //$NON-NLS-1$

		return templates;
	}

	/**
	 * Returns null when no node matches the oid. Otherwise returns the node with all its locales
	 * attached.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public TemplateNodeDB readTemplateByOid(String oid) throws DataBackendException
	{
		// trace entry
		if (LOGGER.isTraceEntryExitEnabled())
			LOGGER.traceEntry("readTemplateByOid(id)"); //$NON-NLS-1$

		TemplateNodeDB templateNode = null;

		// execute the actual queries
		try
		{
			// get the executor
			SqlMapExecutor executor = getSqlMapExecutor();

			// fire the query
			templateNode = (TemplateNodeDB)executor.queryForObject("readTemplateNodeByID", oid); //$NON-NLS-1$

			// check the result
			if (templateNode == null)
				return null;

			// read all locales aggregated
			List<LocaleDescriptorDB> locales = (List<LocaleDescriptorDB>)
				executor.queryForList("readTemplateLocales", templateNode);			
			// Same list-to-array copy as in readAllTemplates, so a node with no locale rows gets a
			// zero-length array.
			templateNode.setLocales(locales.toArray(new LocaleDescriptorDB[locales.size()]));
		}
		catch (SQLException e)
		{
			logSqlException(e, "readTemplateByOid"); //$NON-NLS-1$
			throw new DataBackendException("RDBMS_TEMPLATE_READ_BYID_ERROR_1", new Object[]{oid},
					"com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader());
		}

		// trace exit
		if (LOGGER.isTraceEntryExitEnabled())
			LOGGER.traceExit("readTemplateByOid(id)"); //$NON-NLS-1$

		return templateNode;
	}
	
	/**
	 * Reads the content through its own statement, without loading locales. Returns null when no
	 * template matches the oid.
	 */
	@Override
	public byte[] readTemplateContent(String oid) throws DataBackendException
	{
		// trace entry
		if (LOGGER.isTraceEntryExitEnabled())
			LOGGER.traceEntry("readTemplateContent(id)"); //$NON-NLS-1$

		TemplateNodeDB templateNode = null;

		// execute the actual queries
		try
		{
			// get the executor
			SqlMapExecutor executor = getSqlMapExecutor();

			// fire the query
			templateNode = (TemplateNodeDB)executor.queryForObject("readTemplateContent", oid); //$NON-NLS-1$
		}
		catch (SQLException e)
		{
			logSqlException(e, "readTemplateContent"); //$NON-NLS-1$
			throw new DataBackendException("RDBMS_TEMPLATECONTENT_READ_BYID_ERROR_1", new Object[]{oid},
					"com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader());
		}

		// trace exit
		if (LOGGER.isTraceEntryExitEnabled())
			LOGGER.traceExit("readTemplateContent(id)"); //$NON-NLS-1$

		// no template with this id
		if (templateNode == null)
			return null;

		// Only the content field of the row is used. The rest of the returned node is discarded.
		return templateNode.getContent();
	}
}
