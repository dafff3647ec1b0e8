package com.ibm.mm.server.persistence.rdbms.model;

import com.ibm.mashups.ObjectID;
import com.ibm.mm.server.persistence.ObjectIDImpl;

import java.util.Date;

/**
 * <p>
 * Maps the record of an account 
 * <p>
 *
 */
public class AccountDB {
    
    private static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor, , " + 
                                            "(C) 5724-U69 Copyright Sample Vendor 2008, 2010 - All Rights reserved. " + 
                                            "US Government Users Restricted Rights - Use, duplication " + 
                                            "or disclosure restricted by GSA ADP Schedule Contract " + 
                                            "with Sample Vendor.";

    private String  oid;        // the OID
    private String  externalId; 
    private long    created;     // the timestamp for when this object was created
    private long    modified;    // the timestamp for when this object was modified
    /**
     * New accounts start in state 1.
     */
    private int     state =1 ;
    
    /**
     * Kept in step with created by both setCreated and setCreatedDate. The same holds for
     * modifiedDate and modified.
     */
    private Date createdDate;    // the timestamp for when this object was created
    private Date modifiedDate;   // the timestamp for when this object was modified

    /**
     * getObjectID returns this same instance. It reflects later setOid and setExternalId calls.
     */
    private ObjectIDImpl objID = new ObjectIDImpl("NULL__NAME");
    
    /**
     * Get the date when this object was created.
     * @return the created timestamp
     */
    public Date getCreatedDate() {
        return createdDate;
    }
    /**
     * Sets the date when this object was created.
     * @param createdDate
     */
    public void setCreatedDate(Date createdDate) {
        // createdDate must not be null. getTime is called before either field is assigned.
        this.created = createdDate.getTime();
        this.createdDate = createdDate;
    }
    /**
     * Get the date when this object was modified.
     * @return the modified timestamp
     */
    public Date getModifiedDate() {
        return modifiedDate;
    }
    /**
     * Sets the date when this object was modified.
     * @param modifiedDate
     */
    public void setModifiedDate(Date modifiedDate) {
        // modifiedDate must not be null, for the same reason.
        this.modified = modifiedDate.getTime();
        this.modifiedDate = modifiedDate;
    }
    
    
    public ObjectID getObjectID() {
        return objID;
    }
    
    /** Returns the OID (object identifier / primary key) that uniquely identifies the object in the persistence store.
     *  @return the object id
     */
     public final String getOid() {
        return oid;
    }

    public final void setOid( String oid ) {
        this.oid = oid;
        // The oid field is assigned first, so it keeps the new value even if objID rejects it. Any
        // exception from objID is discarded.
        try
        {
            objID.setIdentifier( oid );
        } catch (Exception e)
        {   
        }
    }
    
    /** Returns the external id of this object.
     *  @return the external id
     */
    public final String getExternalId() {
        return externalId;
    }

    public final void setExternalId( String externalId ) {
        this.externalId = externalId;
        // externalId is assigned before objID's unique name, so it holds even if that update
        // throws.
        try
        {
            objID.setUniqueName( externalId );
        } catch (Exception e)
        {   
        }
    }
    /** Returns the creation date.
     *  @return the date the object was created
     */
    public final long getCreated() {
        return created;
    }

    public final void setCreated( long created ) {
        this.created = created;
        // Rebuilds the Date from the millisecond value, so both forms always match.
        this.createdDate = new Date(created);
    }
    /** Returns the last modification date.
     *  @return the date the object was last modified
     */
    public final long getModified() {
        return modified;
    }

    public final void setModified( long modified ) {
        this.modified = modified;
        this.modifiedDate = new Date(modified);
    }

    /** Returns the state value of the object.
     * @return the value of the state property 
     */
    public final int getState() {
        return state;
    }
    
    /** Sets the state value of the object. 
     * @param state  the state to set
     */
    public final void setState(int state) {
        this.state = state;
    }

}
