/*
 * Reads and writes widget instance rows through iBatis mapped statements, which are looked up by
 * name in SQL map files not shown here. Each method follows the same pattern: it decides once
 * whether to trace at FINER, gets an executor from BaseDao, runs one or two named statements, and
 * returns the result. Any SQLException is logged and then rethrown as a DataBackendException with
 * a message key from the shared resources bundle. Creating and deleting an instance each touch a
 * second table in a fixed order, so related rows are written or removed together in these methods.
 */
package com.ibm.mm.server.persistence.rdbms.dao.widget.ibatis;

import com.ibatis.dao.client.DaoManager;
import com.ibatis.sqlmap.client.SqlMapExecutor;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.dao.ibatis.BaseDao;
import com.ibm.mm.server.persistence.rdbms.dao.widget.WidgetInstanceDao;
import com.ibm.mm.server.persistence.rdbms.model.widget.WidgetInstanceTO;

import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * WidgetInstanceDao iBatis SqlMap implementation.
 * 
 */
public class WidgetInstanceDaoSqlMap extends BaseDao implements
	WidgetInstanceDao {
    
    protected static final String COPYRIGHT = "Licensed Materials - Property of IBM, " + ", (C) 5724-U69 Copyright IBM Corp. 2008, 2010 - All Rights reserved. "
            + "US Government Users Restricted Rights - Use, duplication or disclosure "
            + "restricted by GSA ADP Schedule Contract with IBM Corp.";
	
	/**
	 * The class name is passed both as the source class in entering/exiting traces and to BaseDao
	 * when getting an executor, so all of them report under the same name.
	 */
	private static final String LOG_CLASS = WidgetInstanceDaoSqlMap.class.getName();	// cache className
	
	private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);
    /**
     * entering and exiting log at FINER, so each method checks this level once to skip building
     * trace arguments when tracing is off.
     */
    private static final Level LOG_LEVEL = Level.FINER;

	/**
	 * BaseDao keeps the DaoManager and supplies the SqlMapExecutor used by every method.
	 */
	public WidgetInstanceDaoSqlMap(DaoManager daoManager) {
		super(daoManager);
	}
	
	/**
	 * @param widgetInstanceID
	 * @return WidgetInstanceTO
	 */
	public WidgetInstanceTO findWidgetInstance(String widgetInstanceID) throws DataBackendException {
	    // logger trace
		boolean shouldLog = LOGGER.isLoggable(LOG_LEVEL);
	    // This label identifies the method in traces, in the executor lookup and in the logged
	    // SQLException.
	    String logMeth = "findWidgetInstance(id)";
	    if (shouldLog) LOGGER.entering(LOG_CLASS, logMeth, new Object[]{widgetInstanceID});
        // query
		WidgetInstanceTO widgetInstance = null;
		try {
			// iBatis returns null from queryForObject when no row matches, so callers must handle
			// a null instance.
			widgetInstance = (WidgetInstanceTO) getSqlMapExecutor(logMeth, LOG_CLASS).queryForObject("findWidgetInstance", widgetInstanceID);
        } catch (SQLException exc) {
        	logSqlException(exc, logMeth);
        	// The instance id becomes the message argument, and the original SQLException is kept
        	// as the cause; the bundle name and this class's loader let the message text be
        	// resolved.
        	throw new DataBackendException("RDBMS_WIDGET_FIND_INSTANCE_ERROR_1", new Object[]{ widgetInstanceID }, exc, "com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass().getClassLoader());
        }
	    // logger trace
	    if (shouldLog) LOGGER.exiting(LOG_CLASS, logMeth, widgetInstance);
		return widgetInstance;
	}

	/**
	 * 
	 * @param template
	 * @return WidgetInstanceTO
	 */
	public WidgetInstanceTO getPersonalizedInstance(WidgetInstanceTO template) throws DataBackendException{
	    // logger trace
        boolean shouldLog = LOGGER.isLoggable(LOG_LEVEL);
        String logMeth = "getPersonalizedInstance(template)";
        if (shouldLog) LOGGER.entering(LOG_CLASS, logMeth, new Object[]{template});
        // query
		WidgetInstanceTO personalizedInstance = null;
		String key = new StringBuilder(String.valueOf(template.getParentOid())).append(".").append(template.getUserOid()).toString();
		try {
			// The whole template is the parameter object, so the statement takes whichever
			// template properties it needs, presumably parent and user.
			List personalizedList = getSqlMapExecutor(logMeth, LOG_CLASS).queryForList("getPersonalizedInstance", template);
			// Only the first matching row is used: with two rows the first is returned, and with
			// none the method returns null.
			if (personalizedList != null && personalizedList.size() > 0) {
				personalizedInstance = (WidgetInstanceTO) personalizedList.get(0);
			}
        } catch (SQLException exc) {
        	logSqlException(exc, logMeth);
        	// Only the template's own oid goes into the error message, even though the lookup runs
        	// on the template as a whole.
        	throw new DataBackendException("RDBMS_WIDGET_GET_PERSONALIZEDINSTANCE_ERROR_1", new Object[]{ template.getOid()}, exc, "com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass().getClassLoader());
        }
        // logger trace
        if (shouldLog) LOGGER.exiting(LOG_CLASS, logMeth, personalizedInstance);
		return personalizedInstance;
	}
	
	/**
	 * 
	 * @param widgetInstance
	 * @throws DataBackendException
	 */
	public void insertWidgetInstance(WidgetInstanceTO widgetInstance) throws DataBackendException {
	    // logger trace
	    boolean shouldLog = LOGGER.isLoggable(LOG_LEVEL);
	    String logMeth = "insertWidgetInstance(widgetInstance)";
	    if (shouldLog) LOGGER.entering(LOG_CLASS, logMeth, new Object[]{widgetInstance});
	    // execute
		try {
		    SqlMapExecutor sqlMapExec = getSqlMapExecutor(logMeth, LOG_CLASS);
			// The relation row is written from the bare oid before the instance row, with both
			// inserts on the same executor; the instance row is written only if the relation
			// insert succeeds.
			sqlMapExec.insert("insertWidgetRelation", widgetInstance.getOid());
			sqlMapExec.insert("insertWidgetInstance", widgetInstance);
        } catch (SQLException exc) {
        	logSqlException(exc, logMeth);
        	// The message takes two arguments, the instance oid and its parent oid.
        	throw new DataBackendException("RDBMS_WIDGET_INSERT_INSTANCE_ERROR_2", new Object[]{ widgetInstance.getOid(), widgetInstance.getParentOid() }, exc, "com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass().getClassLoader());
        }
        // logger trace
        if (shouldLog) LOGGER.exiting(LOG_CLASS, logMeth);
	}

	/**
	 * 
	 * @param widgetInstance
	 * @throws DataBackendException
	 */
	public void deleteWidgetInstance(WidgetInstanceTO widgetInstance) throws DataBackendException {
	    // logger trace
	    boolean shouldLog = LOGGER.isLoggable(LOG_LEVEL);
        String logMeth = "deleteWidgetInstance(widgetInstance)";
        if (shouldLog) LOGGER.entering(LOG_CLASS, logMeth, new Object[]{widgetInstance});
        // execute
		try {
		    SqlMapExecutor sqlMapExec = getSqlMapExecutor(logMeth, LOG_CLASS);
			// Window rows tied to this instance id are removed first, so no window remains that
			// names a deleted instance.
			sqlMapExec.delete("deleteWidgetWindowByInstanceId", widgetInstance.getOid());
			sqlMapExec.delete("deleteWidgetInstance", widgetInstance.getOid());
        } catch (SQLException exc) {
        	logSqlException(exc, logMeth);
        	throw new DataBackendException("RDBMS_WIDGET_DELETE_INSTANCE_ERROR_1", new Object[]{ widgetInstance.getOid() }, exc, "com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass().getClassLoader());
        }
        // logger trace
        if (shouldLog) LOGGER.exiting(LOG_CLASS, logMeth);
	}
	
    /**
	 * 
	 * @param widgetInstance
	 * @throws DataBackendException
	 */
	public void updateWidgetInstance(WidgetInstanceTO widgetInstance) throws DataBackendException {
	    // logger trace
        boolean shouldLog = LOGGER.isLoggable(LOG_LEVEL);
        String logMeth = "updateWidgetInstance(widgetInstance)";
        if (shouldLog) LOGGER.entering(LOG_CLASS, logMeth, new Object[]{widgetInstance});
        // execute
		try {
		    // The full transfer object is passed, so the mapped statement decides which columns
		    // are changed and how the row is matched.
		    getSqlMapExecutor(logMeth, LOG_CLASS).update("updateWidgetInstance", widgetInstance);
        } catch (SQLException exc) {
        	logSqlException(exc, logMeth);
        	throw new DataBackendException("RDBMS_WIDGET_UPDATE_INSTANCE_ERROR_1", new Object[]{ widgetInstance.getOid() }, exc, "com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass().getClassLoader());
        }
        // logger trace
        if (shouldLog) LOGGER.exiting(LOG_CLASS, logMeth);
	}
	
	/**
	 * get all personalization instances, only return instance ids.
	 * @param skip The index to start retrieving items from.
	 * @param top The number of items to retrieve. 
	 * @return A list of personalization instance ids.
	 * @throws DataBackendException
	 */
	public List<String> findAllWidgetPersonalizationInstances(int skip, int top) throws DataBackendException {
	    // logger trace
        boolean shouldLog = LOGGER.isLoggable(LOG_LEVEL);
        String logMeth = "findAllWidgetPersonalizationInstances(skip, max)";
        // The paging ints are turned into strings only for the trace record.
        if (shouldLog) LOGGER.entering(LOG_CLASS, logMeth, new Object[]{String.valueOf(skip), String.valueOf(top)});
        // query
		List<String> instlist = null;
		try {
		    // Unlike the other methods, this gets the executor through the no-argument overload.
		    SqlMapExecutor sqlMapExec = getSqlMapExecutor();
		    // iBatis skips the first skip rows and returns at most top: skip 20 with top 10 yields
		    // rows 21 to 30. No parameter object is sent, and each row maps to a String id.
		    instlist = sqlMapExec.queryForList("findAllWidgetPersonalizationInstances", skip, top);
		} catch (SQLException exc) {
			logSqlException(exc, logMeth);
	        // This exception carries no message arguments and no cause, so the details of the
	        // SQLException appear only in the log entry above.
	        throw new DataBackendException("RDBMS_READ_ALL_WIDGET_PERSONALIZATION_INSTANCES_ERROR", new Object[]{}, "com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass().getClassLoader());
		}
		// logger trace
		if (shouldLog) LOGGER.exiting(LOG_CLASS, logMeth, instlist);
		return instlist;
	}
}
