/*
 * Maps widget windows to and from database rows through iBatis mapped statements, each of which is
 * looked up by name. Every method traces entry and exit at FINER when that level is on. It runs a
 * single named statement on an executor from BaseDao, then logs any SQLException and wraps it in a
 * DataBackendException keyed to the shared resources bundle. The bulk deletes put their id list in
 * a one-entry map under the "idList" key, because the mapped statements read the list from there.
 * The single-row deletes match on the window oid alone.
 */
package com.ibm.mm.server.persistence.rdbms.dao.widget.ibatis;

import com.ibatis.dao.client.DaoManager;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.dao.ibatis.BaseDao;
import com.ibm.mm.server.persistence.rdbms.dao.widget.WidgetWindowDao;
import com.ibm.mm.server.persistence.rdbms.model.widget.WidgetWindowTO;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * WidgetWindowDao iBatis SqlMap implementation.
 * 
 */
public class WidgetWindowDaoSqlMap extends BaseDao implements WidgetWindowDao {
    
    protected static final String COPYRIGHT = "Licensed Materials - Property of IBM, " + ", (C) 5724-U69 Copyright IBM Corp. 2008, 2010 - All Rights reserved. "
            + "US Government Users Restricted Rights - Use, duplication or disclosure "
            + "restricted by GSA ADP Schedule Contract with IBM Corp.";
	
	/**
	 * The class name is used as the source class in traces and is passed to BaseDao with each
	 * executor request.
	 */
	private static final String LOG_CLASS = WidgetWindowDaoSqlMap.class.getName();	// cache className
	
	private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);
    /**
     * This matches the level of entering/exiting, so the guard skips building trace argument
     * arrays when FINER is disabled.
     */
    private static final Level LOG_LEVEL = Level.FINER;

	/**
	 * The DaoManager goes to BaseDao, which hands out the executors used here.
	 */
	public WidgetWindowDaoSqlMap(DaoManager daoManager) {
		super(daoManager);
	}
	
	/**
	 * 
	 * @param widgetWindowID
	 * @return WidgetWindowTO
	 */
	public WidgetWindowTO findWidgetWindow(String widgetWindowID) throws DataBackendException {
	    // logger trace
		boolean shouldLog = LOGGER.isLoggable(LOG_LEVEL);
        String logMeth = "findWidgetWindow(id)";
        if (shouldLog) LOGGER.entering(LOG_CLASS, logMeth, new Object[]{widgetWindowID});
        // query
		WidgetWindowTO widgetWindow = null;
		try {
			// This lookup is keyed by the window's own id; null comes back when no row matches.
			widgetWindow = (WidgetWindowTO) getSqlMapExecutor(logMeth, LOG_CLASS).queryForObject("findWidgetWindow", widgetWindowID);
        } catch (SQLException exc) {
        	logSqlException(exc, logMeth);
        	throw new DataBackendException("RDBMS_WIDGET_FIND_WINDOW_ERROR_1", new Object[]{ widgetWindowID }, exc, "com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass().getClassLoader());
        }
        // logger trace
        if (shouldLog) LOGGER.exiting(LOG_CLASS, logMeth, widgetWindow);
		return widgetWindow;
	}
	
	/**
     * 
     * @param widgetInstanceID
     * @return WidgetWindowTO
     */
    public WidgetWindowTO getWidgetWindow(String widgetInstanceID) throws DataBackendException {
        // logger trace
        boolean shouldLog = LOGGER.isLoggable(LOG_LEVEL);
        String logMeth = "getWidgetWindow(instanceID)";
        if (shouldLog) LOGGER.entering(LOG_CLASS, logMeth, new Object[]{widgetInstanceID});
        // query
        WidgetWindowTO widgetWindow = null;
        try {
            // This looks the window up by its instance id rather than its own id; queryForObject
            // expects at most one window for each instance.
            widgetWindow = (WidgetWindowTO) getSqlMapExecutor(logMeth, LOG_CLASS).queryForObject("getWidgetWindow", widgetInstanceID);
        } catch (SQLException exc) {
            logSqlException(exc, logMeth);
            throw new DataBackendException("RDBMS_WIDGET_GET_WINDOW_ERROR_1", new Object[]{ widgetInstanceID }, exc, "com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass().getClassLoader());
        }
        // logger trace
        if (shouldLog) LOGGER.exiting(LOG_CLASS, logMeth, widgetWindow);
        return widgetWindow;
    }

	/**
	 * @param widgetWindow
	 * @throws DataBackendException
	 */
	public void insertWidgetWindow(WidgetWindowTO widgetWindow) throws DataBackendException {
	    // logger trace
	    boolean shouldLog = LOGGER.isLoggable(LOG_LEVEL);
        String logMeth = "insertWidgetWindow(widgetWindow)";
        if (shouldLog) LOGGER.entering(LOG_CLASS, logMeth, new Object[]{widgetWindow});
        // execute
        try {
		    // The full transfer object is the parameter, so the mapped statement reads the window,
		    // instance, page and definition ids from it.
		    getSqlMapExecutor(logMeth, LOG_CLASS).insert("insertWidgetWindow", widgetWindow);
		} catch (SQLException exc) {
       		logSqlException(exc, logMeth);
        	// The four ids fill the four arguments of the _4 message, so reading them needs a
        	// non-null widgetWindow.
        	throw new DataBackendException("RDBMS_WIDGET_INSERT_WINDOW_ERROR_4", new Object[]{ widgetWindow.getOid(), widgetWindow.getInstanceOid(), widgetWindow.getPageOid(), widgetWindow.getDefinitionOid() }, exc, "com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass().getClassLoader());
		}
		// logger trace
		if (shouldLog) LOGGER.exiting(LOG_CLASS, logMeth);
	}

	/**
	 * @param widgetWindow
	 * @throws DataBackendException
	 */
	public void deleteWidgetWindow(WidgetWindowTO widgetWindow) throws DataBackendException {
	    // logger trace
	    boolean shouldLog = LOGGER.isLoggable(LOG_LEVEL);
        String logMeth = "deleteWidgetWindow(widgetWindow)";
        if (shouldLog) LOGGER.entering(LOG_CLASS, logMeth, new Object[]{widgetWindow});
        // execute
		try {
			// Only the oid selects the row to delete; the instance, page and definition ids appear
			// only in the error message.
			getSqlMapExecutor(logMeth, LOG_CLASS).delete("deleteWidgetWindow", widgetWindow.getOid());
        } catch (SQLException exc) {
        	logSqlException(exc, logMeth);
        	throw new DataBackendException("RDBMS_WIDGET_DELETE_WINDOW_ERROR_4", new Object[]{ widgetWindow.getOid(), widgetWindow.getInstanceOid(), widgetWindow.getPageOid(), widgetWindow.getDefinitionOid() }, exc, "com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass().getClassLoader());
        }
        // logger trace
        if (shouldLog) LOGGER.exiting(LOG_CLASS, logMeth);
	}
	
	/**
     * 
     * @param widgetWindow
     * @throws DataBackendException
     */
    public void updateWidgetWindow(WidgetWindowTO widgetWindow) throws DataBackendException {
        // logger trace
        boolean shouldLog = LOGGER.isLoggable(LOG_LEVEL);
        String logMeth = "updateWidgetWindow(widgetWindow)";
        if (shouldLog) LOGGER.entering(LOG_CLASS, logMeth, new Object[]{widgetWindow});
        // execute
        try {
            // The mapped statement decides from the whole object which columns change and which
            // row matches.
            getSqlMapExecutor(logMeth, LOG_CLASS).update("updateWidgetWindow", widgetWindow);
        } catch (SQLException exc) {
            logSqlException(exc, logMeth);
            throw new DataBackendException("RDBMS_WIDGET_UPDATE_WINDOW_ERROR_4", new Object[]{ widgetWindow.getOid(), widgetWindow.getInstanceOid(), widgetWindow.getPageOid(), widgetWindow.getDefinitionOid() }, exc, "com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass().getClassLoader());
        }
        // logger trace
        if (shouldLog) LOGGER.exiting(LOG_CLASS, logMeth);
    }

	/**
	 * @param widgetPageID the parent page of the window
	 * @return List of WidgetWindowTO
	 */
	public List<WidgetWindowTO> findWidgetWindowsByPage(String widgetPageID) throws DataBackendException {
	    // logger trace
		boolean shouldLog = LOGGER.isLoggable(LOG_LEVEL);
        String logMeth = "findWidgetWindowsByPage(pageId)";
        if (shouldLog) LOGGER.entering(LOG_CLASS, logMeth, new Object[]{widgetPageID});
        // query
		List<WidgetWindowTO> widgetWindowList = null;
		try {
			// queryForList returns an untyped list, which is assigned here as WidgetWindowTO
			// elements; when no window is on the page, iBatis gives an empty list, not null.
			widgetWindowList = getSqlMapExecutor(logMeth, LOG_CLASS).queryForList("findWidgetWindowsByPage", widgetPageID);
        } catch (SQLException exc) {
        	logSqlException(exc, logMeth);
        	// This reuses the single-window lookup message key, with the page id as its argument.
        	throw new DataBackendException("RDBMS_WIDGET_FIND_WINDOW_ERROR_1", new Object[]{ widgetPageID }, exc, "com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass().getClassLoader());
        }
        // logger trace 
        if (shouldLog) LOGGER.exiting(LOG_CLASS, logMeth, widgetWindowList);
		return widgetWindowList;
	}

	/**
	 * 
	 * @param list
	 * @throws DataBackendException
	 */
	public void deleteWidgetRelationByIdList(List<String> list) throws DataBackendException {
	    // logger trace
	    boolean shouldLog = LOGGER.isLoggable(LOG_LEVEL);
	    String logMeth = "deleteWidgetRelationByIdList(idList)";
	    if (shouldLog) LOGGER.entering(LOG_CLASS, logMeth, new Object[]{list});
	    // execute
		try {
		    // The list is wrapped under the "idList" key because the mapped statement reads it as
		    // a property of a map; a capacity of 1 fits the single entry.
		    Map<String, List<String>> paramMap = new HashMap<String, List<String>>(1);
			paramMap.put("idList", list);
			// This removes relation rows, the kind that insertWidgetRelation in the instance DAO
			// creates, for every id in the list; the count of deleted rows is discarded.
			getSqlMapExecutor(logMeth, LOG_CLASS).delete("deleteWidgetRelationByIdList", paramMap);
		} catch (SQLException exc) {
			logSqlException(exc, logMeth);
			// This reuses the four-argument delete message key but passes only the list as an
			// argument.
			throw new DataBackendException("RDBMS_WIDGET_DELETE_WINDOW_ERROR_4", new Object[]{ list }, exc, "com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass().getClassLoader());
		}
		// logger trace
        if (shouldLog) LOGGER.exiting(LOG_CLASS, logMeth);
	}

    /**
     * @param widgetDefinitionOID
     * @return List<String> pageOIDs
     */
    public List<String> findPagesByWidgetDefinition(String widgetDefinitionOID) throws DataBackendException {
        // logger trace
        boolean shouldLog = LOGGER.isLoggable(LOG_LEVEL);
        String logMeth = "findPagesByWidgetDefinition(definitionId)";
        if (shouldLog) LOGGER.entering(LOG_CLASS, logMeth, new Object[]{widgetDefinitionOID});
        // query
        List<String> pageOIDs = null;
        try {
            // The result holds page oid strings, not window objects; whether a page can repeat
            // depends on the mapped statement.
            pageOIDs = getSqlMapExecutor(logMeth, LOG_CLASS).queryForList("findPagesByWidgetDefinition", widgetDefinitionOID);
        } catch (SQLException exc) {
            logSqlException(exc, logMeth);
            // Lookup failures here share the window-find message key, with the definition id as
            // its argument.
            throw new DataBackendException("RDBMS_WIDGET_FIND_WINDOW_ERROR_1", new Object[]{ widgetDefinitionOID }, exc, "com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass().getClassLoader());
        }
        // logger trace
        if (shouldLog) LOGGER.exiting(LOG_CLASS, logMeth, pageOIDs);
        return pageOIDs;
    }

    /**
     * 
     * @param list
     * @throws DataBackendException
     */
    public void deleteWidgetWindowByInstanceIdList(List<String> list) throws DataBackendException {
        // logger trace
        boolean shouldLog = LOGGER.isLoggable(LOG_LEVEL);
        String logMeth = "deleteWidgetWindowByInstanceIdList(idList)";
        if (shouldLog) LOGGER.entering(LOG_CLASS, logMeth, new Object[]{list});
        // execute
        try {
            // This uses the same "idList" wrapping as the relation delete, so the mapped statement
            // can loop over the instance ids.
            Map<String, List<String>> paramMap = new HashMap<String, List<String>>(1);
            paramMap.put("idList", list);
            // This is the bulk form of the per-instance window delete that WidgetInstanceDaoSqlMap
            // runs before removing an instance.
            getSqlMapExecutor(logMeth, LOG_CLASS).delete("deleteWidgetWindowByInstanceIdList", paramMap);
        } catch (SQLException exc) {
            logSqlException(exc, logMeth);
            // The whole id list is reported as the single message argument.
            throw new DataBackendException("RDBMS_WIDGET_DELETE_WINDOW_ERROR_4", new Object[]{ list }, exc, "com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass().getClassLoader());
        }
        // logger trace
        if (shouldLog) LOGGER.exiting(LOG_CLASS, logMeth);
    }
}
