/*
 * Loads a page's stored wires into a WireInstanceImplRdbms and reports whether a page has stored
 * wires. findWireInstance opens its own ExecutionContext for each call. It reads the wire row
 * inside one transaction, commits it or rolls it back, and always closes the context. The instance
 * is built only after the context has closed. exists goes through findWireInstance and reads the
 * instance's existsInDB flag, so both methods take the same database path. The delete and both
 * find methods throw UnsupportedOperationException.
 */
package com.ibm.mm.server.persistence.rdbms.service.wire;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.service.IdentificationService;
import com.ibm.mm.framework.persistence.Resource;
import com.ibm.mm.framework.persistence.exceptions.ConcurrentModificationException;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.framework.persistence.wire.WireInstance;
import com.ibm.mm.framework.persistence.wire.WireInstanceHome;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.ObjectIDImplRdbms;
import com.ibm.mm.server.persistence.rdbms.model.WireInstanceDB;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.WireBoIbatis;

import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * ResourceHome implementation for the WireInstances
 */
public class WireInstanceHomeImplRdbms implements WireInstanceHome {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, "
                                            + ", (C) 5724-U69 Copyright Example Vendor Corp. 2008, 2010 - All Rights reserved. " + //$NON-NLS-1$
                                            "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp."; //$NON-NLS-1$

    private static final String LOG_CLASS = WireInstanceHomeImplRdbms.class.getName();

    private static final Level LOG_LEVEL = Level.FINER;

    private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);

    /**
     * Supplied by the provider at construction and kept for the life of this home.
     */
    final IdentificationService idService;

    public WireInstanceHomeImplRdbms(IdentificationService idService) {
        super();
        this.idService = idService;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.mm.framework.persistence.wire.WireInstanceHome#findWireInstance(com.ibm.mashups.ObjectID, java.lang.String)
     */
    public WireInstance findWireInstance(ObjectID page, String ownerID) throws DataBackendException {
        if (LOGGER.isLoggable(LOG_LEVEL)) {
            LOGGER.entering(LOG_CLASS, "findWireInstance(page, ownerID)", new Object[] { page, ownerID }); //$NON-NLS-1$
        }

        // Stays null when the read finds no row for the page; the branch after the finally block
        // checks for that.
        WireInstanceDB nodeDB = null;
        WireInstanceImplRdbms instance = null;

        // create new connection
        ExecutionContext context = new ExecutionContext();
        // The context is opened before the try block, so a failure while opening skips both the
        // rollback and the close.
        context.open();
        try {
            WireBoIbatis wbo = new WireBoIbatis(context);
            // start transaction
            context.begin();

            nodeDB = wbo.readWireInstanceByOid(page.getIdentifier());

            context.commit();
        } catch (DataBackendException e) {
            context.rollback();

            // reThrow
            throw e;
        } finally {
            context.close();
        }

        // With no row, the one-argument constructor builds an unsaved instance whose existsInDB is
        // false. That is why the existing comment in exists can rely on a non-null result.
        if (nodeDB != null) {
            instance = new WireInstanceImplRdbms(this, nodeDB);
        } else {
            instance = new WireInstanceImplRdbms(this);
        }

        // Runs on both branches, so the ownerID argument replaces any user the constructor copied
        // from a stored row. exists passes null here.
        instance.setUser(new ObjectIDImplRdbms(ownerID));

        if (LOGGER.isLoggable(LOG_LEVEL)) {
            LOGGER.exiting(LOG_CLASS, "findWireInstance(page, ownerID)"); //$NON-NLS-1$
        }
        return instance;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.mm.framework.persistence.wire.WireInstanceHome#delete(com.ibm.mashups.ObjectID)
     */
    public void delete(ObjectID objectID) throws DataBackendException, ConcurrentModificationException {
        throw new UnsupportedOperationException();
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.mm.framework.persistence.wire.WireInstanceHome#exists(com.ibm.mashups.ObjectID)
     */
    public boolean exists(ObjectID objectID) throws DataBackendException {
        if (LOGGER.isLoggable(LOG_LEVEL)) {
            LOGGER.entering(LOG_CLASS, "exists(objectID)", new Object[] { objectID }); //$NON-NLS-1$
        }

        boolean exists = false;

        // Passes null as the owner because exists only reads the database flag, not the user.
        WireInstance resource = findWireInstance(objectID, null);

        if (LOGGER.isLoggable(LOG_LEVEL)) {
            LOGGER.exiting(LOG_CLASS, "exists(objectID)"); //$NON-NLS-1$
        }

        // findWireInstance never returns null: a page without wires gives an instance not in the DB.
        if (((WireInstanceImplRdbms) resource).existsInDB()) {
            exists = true;
        }

        return exists;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.mm.framework.persistence.ResourceHome#find(java.util.Collection)
     */
    public List<Resource> find(Collection<ObjectID> objectIDs) throws DataBackendException {
        throw new UnsupportedOperationException();
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.mm.framework.persistence.ResourceHome#find(com.ibm.mashups.ObjectID)
     */
    public Resource find(ObjectID objectID) throws DataBackendException {
        throw new UnsupportedOperationException();
    }

}
