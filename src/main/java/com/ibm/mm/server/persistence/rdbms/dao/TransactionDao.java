package com.ibm.mm.server.persistence.rdbms.dao;

import com.ibm.mm.framework.persistence.exceptions.DataBackendException;

/**
 * The transaction data access object interface that defines the different types of operations on database transactions.
 * 
 */
public interface TransactionDao
{

    /**
     * Starts a database transaction.
     * 
     * @return the String that identifies the new database transaction
     */
    String startTransaction();

    /**
     * Cancels the database transaction.
     * 
     * @param transactionId
     *            identifies the database transaction
     */
    void cancelTransaction( String transactionId );

    /**
     * Commits the database transaction.
     * 
     * @param transactionId
     *            identifies the database transaction
     * @throws DataBackendException
     *             if an error occurs during the commit operation
     */
    void commitTransaction( String transactionId ) throws DataBackendException;

}
