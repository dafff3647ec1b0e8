/*
 * Exposes one AccountDB row through the AccountInstance interface, with each getter and setter
 * delegating to the wrapped nodeDB. The existsInDB flag records which constructor was used: true
 * for a row loaded by the home, false for an empty stand-alone object. Setters only change the
 * in-memory AccountDB, since store and delete throw UnsupportedOperationException. Changes reach
 * the database only when the home's insertAccount reads nodeDB directly.
 */
package com.ibm.mm.server.persistence.rdbms.service.account;

import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.persistence.account.AccountInstance;
import com.ibm.mm.framework.persistence.exceptions.ConcurrentModificationException;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.model.AccountDB;

import java.util.Date;

/**
 * Account IPF instance
 */
public class AccountInstanceImplRdbms implements AccountInstance {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, " //$NON-NLS-1$
            + ", (C) 5724-U69 Copyright Example Corp. 2008, 2010 - All Rights reserved. US Government Users " //$NON-NLS-1$
            + "Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule " //$NON-NLS-1$
            + "Contract with Example Corp."; //$NON-NLS-1$

    /**
     * Package-private so AccountInstanceHomeImplRdbms can hand it to
     * AccountBoIbatis.insertAccount; setters change this object in place.
     */
    AccountDB nodeDB;
    /**
     * Set only by the constructors; no setter changes it, so editing the fields of an empty
     * instance keeps it false.
     */
    private boolean existsInDB = false;

    /**
     * constructor
     */
    public AccountInstanceImplRdbms() {
        // A fresh AccountDB lets the getters run on a not-found result without a null check.
        this.nodeDB = new AccountDB();
        this.existsInDB = false;
    }

    /**
     * constructor
     */
    public AccountInstanceImplRdbms(AccountDB nodeDB) {
        // No null check, so a null argument makes every delegating getter fail; the home calls
        // this only with a non-null row.
        this.nodeDB = nodeDB;
        this.existsInDB = true;
    }

    public Date getCreatedDate() {
        return nodeDB.getCreatedDate();
    }

    public String getExternalId() {
        return nodeDB.getExternalId();
    }

    public long getModified() {
        return nodeDB.getModified();
    }

    public Date getModifiedDate() {
        return nodeDB.getModifiedDate();
    }

    public ObjectID getObjectID() {
        return nodeDB.getObjectID();
    }

    public String getOid() {
        return nodeDB.getOid();
    }

    public int getState() {
        return nodeDB.getState();
    }

    public void setCreated(long created) {
        nodeDB.setCreated(created);
    }

    public void setCreatedDate(Date createdDate) {
        nodeDB.setCreatedDate(createdDate);
    }

    public void setExternalId(String externalId) {
        nodeDB.setExternalId(externalId);
    }

    public void setModified(long modified) {
        nodeDB.setModified(modified);
    }

    public void setModifiedDate(Date modifiedDate) {
        nodeDB.setModifiedDate(modifiedDate);
    }

    public void setOid(String oid) {
        nodeDB.setOid(oid);
    }

    public void setState(int state) {
        nodeDB.setState(state);
    }

    public boolean existsInDB() {
        return existsInDB;
    }

    /**
     * Unlike getCreatedDate, which reads nodeDB, this and getLastModified throw; use
     * getCreatedDate and getModifiedDate for the stored times.
     */
    public Date getCreated() {
        throw new UnsupportedOperationException();
    }

    public Date getLastModified() {
        throw new UnsupportedOperationException();
    }

    /**
     * The object id can't be replaced here; only the string oid can be changed, through setOid.
     */
    public void setObjectID(ObjectID id) {
        throw new UnsupportedOperationException();
    }

    public ObjectID getUser() {
        throw new UnsupportedOperationException();
    }

    public void setUser(ObjectID userID) {
        throw new UnsupportedOperationException();
    }

    public void store() throws DataBackendException, ConcurrentModificationException {
        throw new UnsupportedOperationException();
    }

    public void delete() throws DataBackendException, ConcurrentModificationException {
        throw new UnsupportedOperationException();
    }
}
