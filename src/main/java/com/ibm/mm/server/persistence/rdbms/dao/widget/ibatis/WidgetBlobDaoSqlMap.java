/*
 * Reads, inserts and deletes the encoded picture blob kept for a parent oid, each method running
 * one named iBATIS mapped statement on the executor inherited from BaseDao. Unlike the item set
 * DAO there is no transaction id or batch here, so each call runs its statement at once rather
 * than queuing it. Every SQLException is logged and rethrown as a DataBackendException.
 */
package com.ibm.mm.server.persistence.rdbms.dao.widget.ibatis;

import com.ibatis.dao.client.DaoManager;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.dao.ibatis.BaseDao;
import com.ibm.mm.server.persistence.rdbms.dao.widget.WidgetBlobDao;
import com.ibm.mm.server.persistence.rdbms.model.widget.WidgetBlobTO;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds no state of its own beyond the logging constants; the executor comes from BaseDao.
 */
public class WidgetBlobDaoSqlMap extends BaseDao implements WidgetBlobDao
{
    /** copyright statement */
    protected static final String COPYRIGHT = "Licensed Materials - Property of IBM, " + ", (C) 5724-U69 Copyright IBM Corp. 2008, 2010 - All Rights reserved."
                                              + " US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * Logger variables for class
     */
    private static final String LOG_CLASS = WidgetBlobDaoSqlMap.class.getName();
    /**
     * log Level
     */
    private static final Level LOG_LEVEL = Level.FINER;
    /**
     * Logging instance for the class
     */
    private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);

    /**
     * constructor
     * 
     * @param daoManager
     */
    public WidgetBlobDaoSqlMap(DaoManager daoManager)
    {
        super(daoManager);
    }

    /**
     * @see com.ibm.mm.server.persistence.rdbms.dao.widget.WidgetBlobDao#getWidgetBlob(java.lang.String)
     */
    public WidgetBlobTO getWidgetBlob(String parentOid) throws DataBackendException
    {
        boolean debug = LOGGER.isLoggable(LOG_LEVEL);
        if (debug)
        {
            LOGGER.entering(LOG_CLASS, "getWidgetBlob(parentOid)", new Object[] { parentOid });
        }
        WidgetBlobTO result = null;
        try
        {
            // queryForObject gives null when no row matches, and the method passes that null on.
            // The cast assumes the mapped statement produces a WidgetBlobTO.
            result = (WidgetBlobTO) getSqlMapExecutor("getWidgetBlob(parentOid)", LOG_CLASS).queryForObject("getWidgetBlob", parentOid);
        }
        catch (SQLException e)
        {
            // log exception
            logSqlException(e, "getWidgetBlob(parentOid)");
            // Failures are reported under RDBMS_ITEMS_GETALL_ERROR_1, the same key that
            // ItemSetDaoSqlMap.getAllItemValues uses, with the parent oid as the argument.
            throw new DataBackendException("RDBMS_ITEMS_GETALL_ERROR_1", new Object[] { parentOid }, e, "com.ibm.mm.server.persistence.rdbms.resources.Messages",
                this.getClass().getClassLoader());
        }

        if (debug)
        {
            LOGGER.exiting(LOG_CLASS, "getWidgetBlob(parentOid)", result);
        }
        return result;
    }

    /**
     * @see com.ibm.mm.server.persistence.rdbms.dao.widget.WidgetBlobDao#deleteWidgetBlob(java.lang.String)
     */
    public void deleteWidgetBlob(String parentOid) throws DataBackendException
    {
        boolean debug = LOGGER.isLoggable(LOG_LEVEL);
        if (debug)
        {
            LOGGER.entering(LOG_CLASS, "deleteWidgetBlob(parentOid)", new Object[] { parentOid });
        }
        try
        {
            // Deletes only the blob for this parent oid, immediately and outside any transaction,
            // so it does not wait for a commit in ItemSetDaoSqlMap.
            getSqlMapExecutor("deleteWidgetBlob(parentOid)", LOG_CLASS).delete("deleteWidgetBlob", parentOid);

        }
        catch (SQLException e)
        {
            // log exception
            logSqlException(e, "deleteWidgetBlob(parentOid)");
            throw new DataBackendException("RDBMS_ITEMS_DELETE_ERROR_1", new Object[] { parentOid }, e, "com.ibm.mm.server.persistence.rdbms.resources.Messages",
                this.getClass().getClassLoader());
        }

        if (debug)
        {
            LOGGER.exiting(LOG_CLASS, "deleteWidgetBlob(parentOid)");
        }
    }

    /**
     * @see com.ibm.mm.server.persistence.rdbms.dao.widget.WidgetBlobDao#deleteAllWidgetBlobs()
     */
    public void deleteAllWidgetBlobs() throws DataBackendException
    {
        boolean debug = LOGGER.isLoggable(LOG_LEVEL);
        if (debug)
        {
            LOGGER.entering(LOG_CLASS, "deleteAllWidgetBlobs()", new Object[] {});
        }
        try
        {
            // Store-wide delete with no parameter object; like deleteAllItemSets, its error has no
            // message arguments.
            getSqlMapExecutor("deleteAllWidgetBlobs()", LOG_CLASS).delete("deleteAllWidgetBlobs");
        }
        catch (SQLException e)
        {
            // log exception
            logSqlException(e, "deleteAllWidgetBlobs()");
            throw new DataBackendException("RDBMS_ITEMS_DELETE_ERROR_1", null, e, "com.ibm.mm.server.persistence.rdbms.resources.Messages",
                this.getClass().getClassLoader());
        }

        if (debug)
        {
            LOGGER.exiting(LOG_CLASS, "deleteAllWidgetBlobs()");
        }
    }

    /**
     * @see com.ibm.mm.server.persistence.rdbms.dao.widget.WidgetBlobDao#insertWidgetBlob(com.ibm.mm.server.persistence.rdbms.model.widget.WidgetBlobTO)
     */
    public void insertWidgetBlob(WidgetBlobTO widgetBlob) throws DataBackendException
    {
        boolean debug = LOGGER.isLoggable(LOG_LEVEL);
        if (debug)
        {
            LOGGER.entering(LOG_CLASS, "insertWidgetBlob(widgetBlob)", new Object[] { widgetBlob });
        }
        try
        {
            // Inserts through the inherited executor straight away, with no batch or transaction
            // id to register first.
            getSqlMapExecutor("insertWidgetBlob(widgetBlob)", LOG_CLASS).insert("insertWidgetBlob", widgetBlob);
        }
        catch (SQLException e)
        {
            logSqlException(e, "insertWidgetBlob(widgetBlob)");
            // Only the blob's parent oid is passed as the message argument for
            // RDBMS_ITEM_INSERT_ERROR_3.
            throw new DataBackendException("RDBMS_ITEM_INSERT_ERROR_3", new Object[] { widgetBlob.getParentOid() }, e,
                "com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass().getClassLoader());
        }

        if (debug)
        {
            LOGGER.exiting(LOG_CLASS, "insertWidgetBlob(widgetBlob)");
        }
    }

}
