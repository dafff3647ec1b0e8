/*
 * Reads, inserts and provisions account rows through AccountBoIbatis and wraps each result in an
 * AccountInstanceImplRdbms. Each of the four working methods opens its own ExecutionContext,
 * begins a transaction, makes one AccountBoIbatis call and commits. On a DataBackendException it
 * rolls back and rethrows, and the finally block always closes the context. When no row comes
 * back, callers get an empty instance whose existsInDB() is false instead of null. The generic
 * ResourceHome operations all throw UnsupportedOperationException.
 */
package com.ibm.mm.server.persistence.rdbms.service.account;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.service.IdentificationService;
import com.ibm.mm.framework.persistence.Resource;
import com.ibm.mm.framework.persistence.account.AccountInstance;
import com.ibm.mm.framework.persistence.account.AccountInstanceHome;
import com.ibm.mm.framework.persistence.exceptions.ConcurrentModificationException;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.model.AccountDB;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.AccountBoIbatis;

import java.util.Collection;
import java.util.List;

/**
 * Account IPF implementation on top of RDBMS
 */
public class AccountInstanceHomeImplRdbms implements AccountInstanceHome {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, " //$NON-NLS-1$
            + ", (C) 5724-U69 Copyright Example Corp. 2008, 2010 - All Rights reserved. US Government Users " //$NON-NLS-1$
            + "Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule " //$NON-NLS-1$
            + "Contract with Example Corp."; //$NON-NLS-1$

    /**
     * Set once from the provider's IdentificationService when the home is built.
     */
    final IdentificationService idService;

    /**
     * constructor
     */
    public AccountInstanceHomeImplRdbms(IdentificationService idService) {
        this.idService = idService;
    }

    public AccountInstance getAccountByExternalId(String externalId)
            throws DataBackendException {

        // Stays null if the lookup finds nothing, which chooses the empty-instance branch below.
        AccountDB accountDB = null;

        ExecutionContext context = new ExecutionContext();
        context.open();

        try {
            AccountBoIbatis accountIbatis = new AccountBoIbatis(context);

            // The transaction covers only this one read, so the context can be closed right after
            // commit.
            context.begin();
            accountDB = accountIbatis.getAccountByExternalId(externalId);
            context.commit();
        } catch (DataBackendException dbe) {
            // Only DataBackendException is rolled back here; any other exception leaves through
            // the finally block alone.
            context.rollback();
            throw dbe;
        } finally {
            context.close();
        }
        // A missing external id gives an empty AccountInstanceImplRdbms with existsInDB() false,
        // so callers must test that flag rather than test for null.
        if (accountDB != null)
            return new AccountInstanceImplRdbms(accountDB);
        else
            return new AccountInstanceImplRdbms();
    }

    public AccountInstance getAccountByOid(String oid)
            throws DataBackendException {

        AccountDB accountDB = null;

        ExecutionContext context = new ExecutionContext();
        context.open();

        try {
            AccountBoIbatis accountIbatis = new AccountBoIbatis(context);

            context.begin();
            accountDB = accountIbatis.getAccountByOid(oid);
            context.commit();
        } catch (DataBackendException dbe) {
            context.rollback();
            throw dbe;
        } finally {
            context.close();
        }
        if (accountDB != null)
            return new AccountInstanceImplRdbms(accountDB);
        else
            return new AccountInstanceImplRdbms();
    }

    /**
     * Precondition: the argument must be an AccountInstanceImplRdbms, because its package-private
     * nodeDB is passed straight to the insert; any other AccountInstance fails with
     * ClassCastException.
     */
    public AccountInstance insertAccount(AccountInstance account)
            throws DataBackendException {

        AccountDB accountDB = null;

        ExecutionContext context = new ExecutionContext();
        context.open();

        try {
            AccountBoIbatis accountIbatis = new AccountBoIbatis(context);

            context.begin();
            accountDB = accountIbatis.insertAccount(((AccountInstanceImplRdbms) account).nodeDB);
            context.commit();
        } catch (DataBackendException dbe) {
            context.rollback();
            throw dbe;
        } finally {
            context.close();
        }
        // Returns a new wrapper around whatever the insert returned, not the instance that was
        // passed in.
        if (accountDB != null)
            return new AccountInstanceImplRdbms(accountDB);
        else
            return new AccountInstanceImplRdbms();
    }

    /**
     * Synchronized on this home, and the provider caches one home, so provisioning calls through
     * that provider run one at a time in this JVM.
     */
    public synchronized AccountInstance provisionAccount(String externalId) throws DataBackendException {

        AccountDB accountDB = null;

        ExecutionContext context = new ExecutionContext();
        context.open();

        try {
            AccountBoIbatis accountIbatis = new AccountBoIbatis(context);

            context.begin();
            accountDB = accountIbatis.provisionAccount(externalId);
            context.commit();
        } catch (DataBackendException dbe) {
            context.rollback();
            throw dbe;
        } finally {
            context.close();
        }
        if (accountDB != null)
            return new AccountInstanceImplRdbms(accountDB);
        else
            return new AccountInstanceImplRdbms();
    }

    /**
     * The generic Resource operations are not backed by this home, so account work has to use the
     * methods above.
     */
    public void delete(ObjectID oid) throws DataBackendException, ConcurrentModificationException {
        throw new UnsupportedOperationException();
    }

    public boolean exists(ObjectID oid) throws DataBackendException {
        throw new UnsupportedOperationException();
    }

    public Resource find(ObjectID oid) throws DataBackendException {
        throw new UnsupportedOperationException();
    }

    public List<Resource> find(Collection<ObjectID> objectIDs)
            throws DataBackendException {
        throw new UnsupportedOperationException();
    }
}
