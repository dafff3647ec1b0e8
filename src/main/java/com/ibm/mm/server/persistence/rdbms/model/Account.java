/*
 * Holds one account row: its oid, external id, state and creation and modification times, with
 * each time kept both as epoch milliseconds and as a Date. Each time setter updates both forms, so
 * the long getter and the Date getter agree after any of them is called. The oid and external id
 * are also copied into one object id, which getObjectID returns.
 */
package com.ibm.mm.server.persistence.rdbms.model;

import com.ibm.mashups.ObjectID;
import com.ibm.mm.server.persistence.ObjectIDImpl;

import java.util.Date;

/**
 * Rdbms implementation of Account.
 * <p>
 *
 */
public class Account {

  private final static String COPYRIGHT =
    "Licensed Materials - Property of Sample Vendor, " +
    ", (C) 5724-U69 Copyright Sample Vendor 2008 - " +
    "All Rights reserved. US Government Users Restricted Rights - " +
    "Use, duplication or disclosure restricted by GSA ADP Schedule " +
    "Contract with Sample Vendor.";

  private String oid;
  private String externalId;
  private long created;
  private long modified;
  /**
   * A new account has state 1 until setState changes it.
   */
  private int state = 1;

  //these are extra fields needed by the business logic layer
  private java.util.Date createdDate;
  private java.util.Date modifiedDate;
  /**
   * One object id per account, built with a fixed initial name and changed in place by setOid and
   * setExternalId, so getObjectID returns the same instance every time.
   */
  private ObjectIDImpl objID = new ObjectIDImpl("NULL__NAME");

  public Date getCreatedDate() {
    return createdDate;
  }
  public void setCreatedDate(Date createdDate) {
    // A null date throws NullPointerException here, before either field changes.
    this.created = createdDate.getTime();
    this.createdDate = createdDate;
  }
  public Date getModifiedDate() {
    return modifiedDate;
  }
  public void setModifiedDate(Date modifiedDate) {
    this.modified = modifiedDate.getTime();
    this.modifiedDate = modifiedDate;
  }

  public ObjectID getObjectID() {
    return objID;
  }

  public final String getOid() {
    return oid;
  }

  public final void setOid(String oid) {
    // The field is assigned before the object id is updated, so it keeps the new value even when
    // the object id does not accept it.
    this.oid = oid;
    try{
      objID.setIdentifier(oid);
    }
    catch(Exception e){
      // an identifier rejected by the object id is ignored
    }
  }

  public final String getExternalId() {
    return externalId;
  }

  public final void setExternalId(String externalId) {
    this.externalId = externalId;
    try{
      objID.setUniqueName(externalId);
    }
    catch(Exception e){
      // a unique name rejected by the object id is ignored
    }
  }

  public final long getCreated() {
    return created;
  }

  public final void setCreated(long created) {
    this.created = created;
    this.createdDate = new Date(created);
  }

  public final long getModified() {
    return modified;
  }

  public final void setModified(long modified) {
    this.modified = modified;
    this.modifiedDate = new Date(modified);
  }

  public final int getState() {
    return state;
  }

  public final void setState(int state) {
    this.state = state;
  }
}
