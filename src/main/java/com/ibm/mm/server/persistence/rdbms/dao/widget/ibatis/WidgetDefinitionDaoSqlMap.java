/*
 * Reads and writes widget definition records through named iBATIS SQL map statements, one
 * statement name per operation. Each public method first checks whether FINER tracing is on and
 * traces entry if so. It then gets an SqlMapExecutor from the inherited BaseDao helper, runs its
 * statement or statements, traces exit and returns. An SQLException is passed to logSqlException
 * and rethrown as a DataBackendException carrying a message key, the relevant arguments and the
 * Messages bundle name with this class's class loader. The three finders differ only in statement
 * name and argument, and insert is the only method here that runs two statements.
 */
package com.ibm.mm.server.persistence.rdbms.dao.widget.ibatis;

import com.ibatis.dao.client.DaoManager;
import com.ibatis.sqlmap.client.SqlMapExecutor;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.dao.ibatis.BaseDao;
import com.ibm.mm.server.persistence.rdbms.dao.widget.WidgetDefinitionDao;
import com.ibm.mm.server.persistence.rdbms.model.widget.WidgetDefinitionTO;

import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Widget SQL map implementation of the widget definition DAO.
 *
 */

public class WidgetDefinitionDaoSqlMap extends BaseDao implements
        WidgetDefinitionDao {

    /**
     * Passes the DaoManager straight to BaseDao; this class keeps no state of its own beyond the
     * static logging fields.
     */
    public WidgetDefinitionDaoSqlMap(DaoManager daoManager) {
        super(daoManager);
    }

    /* (non-Javadoc)
     * @see com.ibm.mm.server.persistence.rdbms.dao.widget.WidgetDefinitionDao#findWidgetDefinitionByID(java.lang.String)
     */
    public WidgetDefinitionTO findWidgetDefinitionByID(String id) throws DataBackendException {
        // The level check is taken once and reused for the exit trace, so entry and exit are
        // logged as a pair even if the level changes mid-call; with FINER off, neither trace nor
        // its argument array is built.
        final boolean isEntered = LOGGER.isLoggable(LOG_LEVEL);
        if (isEntered){
            LOGGER.entering(LOG_CLASS, "findWidgetDefinitionByID(id)", new Object[] {id});
        }
        WidgetDefinitionTO result = null;
        try {
            // queryForObject yields at most one mapped row cast to WidgetDefinitionTO; when no row
            // matches, the result stays null and is returned as null, so callers must test for
            // absence rather than expect an exception.
            result = (WidgetDefinitionTO)getSqlMapExecutor("findWidgetDefinitionByID(id)", LOG_CLASS).queryForObject("findWidgetDefinitionByID", id);
        } catch (SQLException sqlException) {
	        logSqlException(sqlException, "findWidgetDefinitionByID(id)");
	        // Wraps the driver error with the looked-up id as the single message argument; the
	        // exit trace below is skipped on this path because the throw leaves the method first.
	        throw new DataBackendException("RDBMS_WIDGET_FIND_DEFINITION_BYID_ERROR_1", new Object[] {id}, sqlException, "com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass().getClassLoader());
        }
        // The exit trace records the found object, or null when nothing matched.
        if (isEntered) {
            LOGGER.exiting(LOG_CLASS, "findWidgetDefinitionByID(id)", result);
        }
        return result;
    }

    /* (non-Javadoc)
     * @see com.ibm.mm.server.persistence.rdbms.dao.widget.WidgetDefinitionDao#findWidgetDefinitionByURL(java.lang.String)
     */
    public WidgetDefinitionTO findWidgetDefinitionByURL(String url) throws DataBackendException {
        final boolean isEntered = LOGGER.isLoggable(LOG_LEVEL);
        if (isEntered){
            LOGGER.entering(LOG_CLASS, "findWidgetDefinitionByURL(url)", new Object[] {url});
        }
        WidgetDefinitionTO result = null;
        try {
            // Same pattern as the id lookup, keyed on the definition URL; a null result means no
            // row matched.
            result = (WidgetDefinitionTO)getSqlMapExecutor("findWidgetDefinitionByURL(url)", LOG_CLASS).queryForObject("findWidgetDefinitionByURL", url);
        } catch (SQLException sqlException) {
	        logSqlException(sqlException, "findWidgetDefinitionByURL(url)");
	        throw new DataBackendException("RDBMS_WIDGET_FIND_DEFINITION_BYURL_ERROR_1", new Object[] {url}, sqlException, "com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass().getClassLoader());
        }
        if (isEntered) {
            LOGGER.exiting(LOG_CLASS, "findWidgetDefinitionByURL(url)", result);
        }
        return result;
    }

    /* (non-Javadoc)
     * @see com.ibm.mm.server.persistence.rdbms.dao.widget.WidgetDefinitionDao#findWidgetDefinitionByWidgetID(java.lang.String)
     */
    public WidgetDefinitionTO findWidgetDefinitionByWidgetID(String widgetID) throws DataBackendException {
        final boolean isEntered = LOGGER.isLoggable(LOG_LEVEL);
        if (isEntered){
            LOGGER.entering(LOG_CLASS, "findWidgetDefinitionByWidgetID(id)", new Object[] {widgetID});
        }
        WidgetDefinitionTO result = null;
        try {
            // Keyed on the widget ID, which the transfer object holds separately from the oid used
            // by insert, update and delete.
            result = (WidgetDefinitionTO)getSqlMapExecutor("findWidgetDefinitionByWidgetID(id)", LOG_CLASS).queryForObject("findWidgetDefinitionByWidgetID", widgetID);
        } catch (SQLException sqlException) {
	        logSqlException(sqlException, "findWidgetDefinitionByWidgetID(id)");
	        throw new DataBackendException("RDBMS_WIDGET_FIND_DEFINITION_BYWIDGETID_ERROR_1", new Object[] {widgetID}, sqlException, "com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass().getClassLoader());
        }
        if (isEntered) {
            LOGGER.exiting(LOG_CLASS, "findWidgetDefinitionByWidgetID(id)", result);
        }
        return result;
    }

    /* (non-Javadoc)
     * @see com.ibm.mm.server.persistence.rdbms.dao.widget.WidgetDefinitionDao#insertWidgetDefinition(com.ibm.mm.server.persistence.rdbms.model.widget.WidgetDefinitionTO)
     */
    public void insertWidgetDefinition(WidgetDefinitionTO widgetDefinition)
            throws DataBackendException {
        final boolean isEntered = LOGGER.isLoggable(LOG_LEVEL);
        if (isEntered){
            LOGGER.entering(LOG_CLASS, "insertWidgetDefinition(widgetDefinition)", new Object[] {widgetDefinition});
        }
        try {
            // One executor is fetched and reused for both insert statements.
            SqlMapExecutor _sqlMap = getSqlMapExecutor("insertWidgetDefinition(widgetDefinition)", LOG_CLASS);
            // The relation row is inserted first, keyed only by the definition's oid, and the
            // definition row second; if the first insert throws, the second is never attempted.
            _sqlMap.insert("insertWidgetRelation", widgetDefinition.getOid());
            _sqlMap.insert("insertWidgetDefinition", widgetDefinition);
        } catch (SQLException sqlException) {
	        logSqlException(sqlException, "insertWidgetDefinition(widgetDefinition)");
	        // The error arguments are the oid, widget ID and definition URL read from the object
	        // passed in, so a failed write reports which definition it was.
	        throw new DataBackendException("RDBMS_WIDGET_INSERT_DEFINITION_ERROR_3",
                                           new Object[] { widgetDefinition.getOid(), widgetDefinition.getWidgetID(), widgetDefinition.getDefinitionURL() }, sqlException,
                                           "com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass().getClassLoader());
        }

        // Exit is traced without a result since the method returns nothing.
        if (isEntered) {
            LOGGER.exiting(LOG_CLASS, "insertWidgetDefinition(widgetDefinition)");
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.mm.server.persistence.rdbms.dao.widget.WidgetDefinitionDao#deleteWidgetDefinition(com.ibm.mm.server.persistence.rdbms.model.widget.WidgetDefinitionTO)
     */
    public void deleteWidgetDefinition(WidgetDefinitionTO widgetDefinition)
            throws DataBackendException {
        final boolean isEntered = LOGGER.isLoggable(LOG_LEVEL);
        if (isEntered){
            LOGGER.entering(LOG_CLASS, "deleteWidgetDefinition(widgetDefinition)", new Object[] {widgetDefinition});
        }
        try {
            // Only the oid is given to the delete statement; the widget ID and URL are read only
            // for the error message. Unlike insert, a single statement runs here.
            getSqlMapExecutor("deleteWidgetDefinition(widgetDefinition)", LOG_CLASS).delete("deleteWidgetDefinition", widgetDefinition.getOid());
        } catch (SQLException sqlException) {
	        logSqlException(sqlException, "deleteWidgetDefinition(widgetDefinition)");
	        throw new DataBackendException("RDBMS_WIDGET_DELETE_DEFINITION_ERROR_3",
                                           new Object[] { widgetDefinition.getOid(), widgetDefinition.getWidgetID(), widgetDefinition.getDefinitionURL() }, sqlException,
                                           "com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass().getClassLoader());
        }

        if (isEntered) {
            LOGGER.exiting(LOG_CLASS, "deleteWidgetDefinition(widgetDefinition)");
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.mm.server.persistence.rdbms.dao.widget.WidgetDefinitionDao#updateWidgetDefinition(com.ibm.mm.server.persistence.rdbms.model.widget.WidgetDefinitionTO)
     */
    public void updateWidgetDefinition(WidgetDefinitionTO widgetDefinition)
            throws DataBackendException {
        final boolean isEntered = LOGGER.isLoggable(LOG_LEVEL);
        if (isEntered){
            LOGGER.entering(LOG_CLASS, "updateWidgetDefinition(widgetDefinition)", new Object[] {widgetDefinition});
        }
        try {
            // The whole transfer object is the parameter, so the mapped statement can read any of
            // its properties; the row count that update returns is not used.
            getSqlMapExecutor("updateWidgetDefinition(widgetDefinition)", LOG_CLASS).update("updateWidgetDefinition", widgetDefinition);
        } catch (SQLException sqlException) {
            logSqlException(sqlException, "updateWidgetDefinition(widgetDefinition)");
            throw new DataBackendException("RDBMS_WIDGET_UPDATE_DEFINITION_ERROR_3",
                                           new Object[] { widgetDefinition.getOid(), widgetDefinition.getWidgetID(), widgetDefinition.getDefinitionURL() }, sqlException,
                                           "com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass().getClassLoader());
        }

        if (isEntered) {
            LOGGER.exiting(LOG_CLASS, "updateWidgetDefinition(widgetDefinition)");
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.mm.server.persistence.rdbms.dao.widget.WidgetDefinitionDao#getWidgetDefinitions()
     */
    @SuppressWarnings("unchecked")
	public List<WidgetDefinitionTO> getWidgetDefinitions() throws DataBackendException {
        final boolean isEntered = LOGGER.isLoggable(LOG_LEVEL);
        if (isEntered){
            LOGGER.entering(LOG_CLASS, "getWidgetDefinitions()", new Object[0]);
        }
        List<WidgetDefinitionTO> result = null;
        try {
            // queryForList returns a raw List, hence the unchecked assignment suppressed on the
            // method; a query that matches nothing gives an empty list rather than null.
            result = getSqlMapExecutor("getWidgetDefinitions()", LOG_CLASS).queryForList("getWidgetDefinitions");
        } catch (SQLException sqlException) {
            logSqlException(sqlException, "getWidgetDefinitions()");
            throw new DataBackendException("RDBMS_WIDGET_GET_DEFINITIONS_ERROR_0", new Object[0], sqlException, "com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass().getClassLoader());
        }
        if (isEntered) {
            LOGGER.exiting(LOG_CLASS, "getWidgetDefinitions()", result);
        }
        return result;
    }

    /**
     * LOG_CLASS comes from a method call, so it is not a compile-time constant and the statics
     * initialise in textual order; it must stay above LOGGER, or getLogger would receive null.
     */
    private static final String LOG_CLASS =  WidgetDefinitionDaoSqlMap.class.getName();
    /**
     * FINER is the single level that gates all entry and exit tracing in this class.
     */
    private static final Level LOG_LEVEL = Level.FINER;
    private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);

	protected static final String COPYRIGHT = "Licensed Materials - Property of Sample Software, , (C) 5724-U69 Copyright Sample Software Ltd. 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Software Ltd.";

}
