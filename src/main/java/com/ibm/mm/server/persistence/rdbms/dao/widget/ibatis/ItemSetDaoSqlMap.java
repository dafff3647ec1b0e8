/*
 * Stores and reads the item sets, items and item values attached to a parent oid, each method
 * running one named iBATIS mapped statement. Deletes and inserts for a single parent run inside a
 * transaction that the caller manages through an id. startTransaction opens a batch on a
 * SqlMapExecutor and files it under a new id in taExecutors. deleteItemSets and the insert methods
 * look that executor up by id and queue their statements on it, and commitTransaction runs the
 * batch and drops the id. getAllItemValues and deleteAllItemSets take no id and use the inherited
 * executor straight away.
 */
package com.ibm.mm.server.persistence.rdbms.dao.widget.ibatis;

import com.ibatis.dao.client.DaoManager;
import com.ibatis.sqlmap.client.SqlMapExecutor;
import com.ibm.mm.framework.persistence.Activator;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.dao.ibatis.BaseDao;
import com.ibm.mm.server.persistence.rdbms.dao.widget.ItemSetDao;
import com.ibm.mm.server.persistence.rdbms.model.widget.itemset.ItemSetTO;
import com.ibm.mm.server.persistence.rdbms.model.widget.itemset.ItemTO;
import com.ibm.mm.server.persistence.rdbms.model.widget.itemset.ItemValueTO;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Item set database access implementation.
 */
public class ItemSetDaoSqlMap extends BaseDao implements ItemSetDao
{
    /** copyright statement */
    protected static final String COPYRIGHT = "Licensed Materials - Property of IBM, " + ", (C) 5724-U69 Copyright IBM Corp. 2008, 2010 - All Rights reserved."
                                              + " US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * Logger variables for class
     */
    private static final String LOG_CLASS = ItemSetDaoSqlMap.class.getName();
    /**
     * log Level
     */
    private static final Level LOG_LEVEL = Level.FINER;
    /**
     * Logging instance for the class
     */
    private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);

    /** SqlExecutor for transactional execution. */
    private final Map<String, SqlMapExecutor> taExecutors = Collections.synchronizedMap(new HashMap<String, SqlMapExecutor>());

    /**
     * The DaoManager goes straight to BaseDao; the only other state this class keeps is the map of
     * open transactions.
     */
    public ItemSetDaoSqlMap(DaoManager daoManager)
    {
        super(daoManager);
    }

    /**
     * @see ItemSetDao#startTransaction()
     */
    public String startTransaction()
    {
        if (LOGGER.isLoggable(LOG_LEVEL))
        {
            LOGGER.entering(LOG_CLASS, "startTransaction()", new Object[] {});
        }

        // The id comes from the identification service before any database work, but it is only
        // stored and returned once the batch has started.
        String taId = null;

        // generate new TransactionId
        taId = Activator.getIdentificationService().generateID().getIdentifier();

        // If startBatch fails, the method logs and returns null without storing anything, so a
        // later call with that null id fails the lookup in the three-argument getSqlMapExecutor.
        SqlMapExecutor sqlMapExecutor = getSqlMapExecutor();
        try
        {
            sqlMapExecutor.startBatch();
        }
        catch (SQLException e)
        {
            logSqlException(e, "startTransaction()");
            return null;
        }

        // Registering the batching executor under the new id is what lets every transactional
        // write and commitTransaction find it later.
        taExecutors.put(taId, sqlMapExecutor);
        return taId;
    }

    /**
     * @see ItemSetDao#cancelTransaction(String)
     */
    public void cancelTransaction(String ta)
    {
        // check if cancellation is needed
        if (taExecutors.containsKey(ta))
        {
            // The entry is dropped without calling executeBatch, so statements queued under this
            // id are never executed by this class; an unknown id is ignored.
            taExecutors.remove(ta);
        }
    }

    /**
     * @see ItemSetDao#commitTransaction(String)
     * @throws DataBackendException
     */
    public void commitTransaction(String ta) throws DataBackendException
    {
        boolean debug = LOGGER.isLoggable(LOG_LEVEL);
        if (debug)
        {
            LOGGER.entering(LOG_CLASS, "commitTransaction(id)", new Object[] { ta });
        }

        // An id that was never registered, or was already committed or cancelled, makes this
        // method do nothing rather than fail.
        if (taExecutors.containsKey(ta))
        {
            SqlMapExecutor sqlMapExecutor = taExecutors.get(ta);

            try
            {
                if (debug)
                {
                    LOGGER.log(LOG_LEVEL, "Running batch execution");
                }
                // Runs the statements queued by deleteItemSets and the insert methods since
                // startTransaction was called with this id.
                sqlMapExecutor.executeBatch();
            }
            catch (SQLException e)
            {
                // log exception
                logSqlException(e, "commitTransaction(id)");
                // A failed batch reaches the caller as a DataBackendException with the
                // SQLException as its cause.
                throw new DataBackendException("Error while executing batch commit", (Object[]) null, e, "com.ibm.mm.server.persistence.rdbms.resources.Messages",
                    this.getClass().getClassLoader());
            }
            finally
            {
                if (debug)
                {
                    LOGGER.log(LOG_LEVEL, "Cleaning up the transaction");
                }
                // Removal sits in finally, so the id is gone whether the batch succeeded or threw.
                // A failed commit cannot be retried with the same id; a new startTransaction is
                // needed.
                taExecutors.remove(ta);
            }
        }

        if (debug)
        {
            LOGGER.exiting(LOG_CLASS, "commitTransaction(id)");
        }
    }

    /**
     * Overription of getSqlMapExecutor for transactional executions.
     * 
     * @param logMethod
     *            name of the middleware server method (for error logging)
     * @param logClass
     *            name of the calling class (for error logging)
     * @param ta
     *            transaction id
     * @return the SqlMapExecutor
     * @throws SQLException
     *             indicates that there is no transaction running for the given transaction id
     */
    public SqlMapExecutor getSqlMapExecutor(String logMethod, String logClass, String ta) throws SQLException
    {
        // Every transactional method does its lookup here. A missing id, including null or one
        // already committed or cancelled, becomes a SQLException, which the caller's catch block
        // turns into its own DataBackendException.
        if (taExecutors.containsKey(ta))
        {
            // retrieve stored executor for the transaction
            return taExecutors.get(ta);
        }
        else
        {
            // transaction is no longer running
            throw new SQLException("No transaction found for the transaction ID '" + ta + "'");
        }
    }

    /**
     * @see ItemSetDao#getAllItemValues(String)
     */
    @SuppressWarnings("unchecked")
    public List<ItemValueTO> getAllItemValues(String parentOid) throws DataBackendException
    {
        boolean debug = LOGGER.isLoggable(LOG_LEVEL);
        if (debug)
        {
            LOGGER.entering(LOG_CLASS, "getAllItemValues(parentOid)", new Object[] { parentOid });
        }
        // result stays null only on the exception path, which leaves through the throw, so callers
        // get whatever list queryForList returns.
        List<ItemValueTO> result = null;
        try
        {
            // Reads through the inherited executor rather than a transaction id, so this query
            // takes no part in the batch protocol.
            result = getSqlMapExecutor("getAllItemValues(parentOid)", LOG_CLASS).queryForList("getAllItemValues", parentOid);
        }
        catch (SQLException e)
        {
            // log exception
            logSqlException(e, "getAllItemValues(parentOid)");
            throw new DataBackendException("RDBMS_ITEMS_GETALL_ERROR_1", new Object[] { parentOid }, e, "com.ibm.mm.server.persistence.rdbms.resources.Messages",
                this.getClass().getClassLoader());
        }

        if (debug)
        {
            LOGGER.exiting(LOG_CLASS, "getAllItemValues(parentOid)", result);
        }
        return result;
    }

    /**
     * @see ItemSetDao#deleteItemSets(String, String)
     */
    public void deleteItemSets(String parentOid, String ta) throws DataBackendException
    {
        boolean debug = LOGGER.isLoggable(LOG_LEVEL);
        if (debug)
        {
            LOGGER.entering(LOG_CLASS, "deleteItemSets(parentOid, transactionID)", new Object[] { parentOid, ta });
        }
        try
        {
            // Queued on the transaction's batch rather than run now, so the rows for parentOid are
            // only deleted when commitTransaction executes the batch.
            getSqlMapExecutor("deleteItemSets(parentOid, transactionID)", LOG_CLASS, ta).delete("deleteItemSets", parentOid);

        }
        catch (SQLException e)
        {
            // log exception
            logSqlException(e, "deleteItemSets(parentOid, transactionID)");
            throw new DataBackendException("RDBMS_ITEMS_DELETE_ERROR_1", new Object[] { parentOid }, e, "com.ibm.mm.server.persistence.rdbms.resources.Messages",
                this.getClass().getClassLoader());
        }

        if (debug)
        {
            LOGGER.exiting(LOG_CLASS, "deleteItemSets(parentOid, transactionID)");
        }
    }

    /**
     * @see ItemSetDao#deleteAllItemSets()
     */
    public void deleteAllItemSets() throws DataBackendException
    {
        boolean debug = LOGGER.isLoggable(LOG_LEVEL);
        if (debug)
        {
            LOGGER.entering(LOG_CLASS, "deleteAllItemSets()", new Object[] {});
        }
        try
        {
            // Runs at once on the inherited executor and needs no transaction id. Its error
            // carries no message arguments, unlike deleteItemSets.
            getSqlMapExecutor("deleteAllItemSets()", LOG_CLASS).delete("deleteAllItemSets");
        }
        catch (SQLException e)
        {
            // log exception
            logSqlException(e, "deleteAllItemSets()");
            throw new DataBackendException("RDBMS_ITEMS_DELETE_ERROR_1", null, e, "com.ibm.mm.server.persistence.rdbms.resources.Messages",
                this.getClass().getClassLoader());
        }

        if (debug)
        {
            LOGGER.exiting(LOG_CLASS, "deleteAllItemSets()");
        }
    }

    /**
     * @see ItemSetDao#insertItem(ItemTO, String)
     */
    public void insertItem(ItemTO item, String ta) throws DataBackendException
    {
        boolean debug = LOGGER.isLoggable(LOG_LEVEL);
        if (debug)
        {
            LOGGER.entering(LOG_CLASS, "insertItem(item, transactionID)", new Object[] { item, ta });
        }
        try
        {
            // Fails with the "No transaction found" SQLException if startTransaction was not
            // called first, or if the id was already committed or cancelled.
            getSqlMapExecutor("insertItem(item, transactionID)", LOG_CLASS, ta).insert("insertItem", item);
        }
        catch (SQLException e)
        {
            logSqlException(e, "insertItem(item, transactionID)");
            // The message arguments are the item name, the parent oid and the read-only flag
            // passed through Integer.valueOf.
            throw new DataBackendException("RDBMS_ITEM_INSERT_ERROR_3", new Object[] { item.getItemName(), item.getParentOid(),
                                                                                      Integer.valueOf(item.getReadOnly()) }, e,
                "com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass().getClassLoader());
        }

        if (debug)
        {
            LOGGER.exiting(LOG_CLASS, "insertItem(item, transactionID)");
        }
    }

    /**
     * @see ItemSetDao#insertItemSet(ItemSetTO, String)
     */
    public void insertItemSet(ItemSetTO itemSet, String ta) throws DataBackendException
    {
        boolean debug = LOGGER.isLoggable(LOG_LEVEL);
        if (debug)
        {
            LOGGER.entering(LOG_CLASS, "insertItemSet(itemSet, transactionID)", new Object[] { itemSet, ta });
        }
        try
        {
            // Like insertItem, this is queued on the transaction's batch; the set's title and
            // parent oid go into the error message.
            getSqlMapExecutor("insertItemSet(itemSet, transactionID)", LOG_CLASS, ta).insert("insertItemSet", itemSet);
        }
        catch (SQLException e)
        {
            logSqlException(e, "insertItemSet(itemSet, transactionID)");
            throw new DataBackendException("RDBMS_ITEMSET_INSERT_ERROR_2", new Object[] { itemSet.getItemSetTitle(), itemSet.getParentOid() }, e,
                "com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass().getClassLoader());
        }

        if (debug)
        {
            LOGGER.exiting(LOG_CLASS, "insertItemSet(itemSet, transactionID)");
        }
    }

    /**
     * @see ItemSetDao#insertItemValues(List, String)
     */
    public void insertItemValues(List<ItemValueTO> itemValues, String ta) throws DataBackendException
    {
        boolean debug = LOGGER.isLoggable(LOG_LEVEL);
        if (debug)
        {
            LOGGER.entering(LOG_CLASS, "insertItemValues(values, transactionID)", new Object[] { itemValues, ta });
        }
        try
        {
            // The executor is resolved once before the loop, so a bad id fails before any value is
            // queued.
            SqlMapExecutor sqlMapExecutor = getSqlMapExecutor("insertItemValues(values, transactionID)", LOG_CLASS, ta);
            // An empty list queues nothing and returns normally; a null list ends in a
            // NullPointerException rather than a DataBackendException.
            for (ItemValueTO iv : itemValues)
            {
                sqlMapExecutor.insert("insertItemValue", iv);
            }

        }
        catch (SQLException e)
        {
            logSqlException(e, "insertItemValues(values, transactionID)");
            // The values are joined with commas for the message: values a, b and c give "a,b,c".
            // The list is walked even when the failure came from the transaction lookup.
            StringBuilder values = new StringBuilder();
            Iterator<ItemValueTO> iterator = itemValues.iterator();
            while (iterator.hasNext())
            {
                ItemValueTO itemValueTO = iterator.next();
                values.append(itemValueTO.getValue());
                if (iterator.hasNext())
                {
                    values.append(",");
                }
            }
            throw new DataBackendException("RDBMS_ITEMVALUES_INSERT_ERROR_1", new Object[] { values.toString() }, e,
                "com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass().getClassLoader());
        }

        if (debug)
        {
            LOGGER.exiting(LOG_CLASS, "insertItemValues(values, transactionID)");
        }
    }

}
