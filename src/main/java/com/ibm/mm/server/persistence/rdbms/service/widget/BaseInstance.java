/*
 * Base for persistence-side widget nodes that wrap a transfer object together with an ObjectID and
 * a NodeState. The ObjectID is built from the transfer object's oid when the instance is
 * constructed. setObjectID keeps the ID and the transfer object's oid in step, but only while the
 * node is not yet persisted; after that the ID is fixed. Each accepted ID change is recorded in
 * NodeState under "n_content". The persisted flag itself lives in NodeState and is read and set
 * through this class. Creation and modification dates are read from the transfer object on every
 * call.
 */
package com.ibm.mm.server.persistence.rdbms.service.widget;

import com.ibm.mashups.ObjectID;
import com.ibm.mm.server.persistence.ObjectIDImpl;
import com.ibm.mm.server.persistence.rdbms.model.NodeState;
import com.ibm.mm.server.persistence.rdbms.model.widget.BaseTO;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class BaseInstance<E extends BaseTO>
{
  protected static final String COPYRIGHT =
    "Licensed Materials - Property of Acme Software, , (C) 5724-U69"
        + " Copyright Acme Software 2008, 2010"
        + " - All Rights reserved."
        + " US Government Users Restricted Rights - Use, duplication"
        + " or disclosure restricted by GSA ADP Schedule"
        + " Contract with Acme Software.";

  private static final String LOG_CLASS = BaseInstance.class.getName();
  private static final Level LOG_LEVEL = Level.FINER;
  private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);

  protected E transferObject;
  protected NodeState nodeState;
  protected ObjectID objectID;

  /**
   * The transfer object must be non-null here, since its oid is read at once to build the
   * ObjectID.
   */
  public BaseInstance (E dl)
  {
    this.transferObject = dl;
    this.objectID = new ObjectIDImpl(this.transferObject.getOid());
    this.nodeState = new NodeState();
  }

  public E getTransferObject ()
  {
    return transferObject;
  }

  public NodeState getNodeState ()
  {
    return nodeState;
  }

  public ObjectID getObjectID ()
  {
    return objectID;
  }

  public void setObjectID (ObjectID objectID)
  {
    boolean traceLoggable = LOGGER.isLoggable(LOG_LEVEL);
    if (traceLoggable)
      LOGGER.entering(LOG_CLASS, "setObjectID(objectID)", new Object[]
        { objectID });
    // Once the node is persisted its OID is frozen, and the call does nothing except log.
    if (!nodeState.isNodePersisted())
    {
      if (traceLoggable)
        LOGGER.log(LOG_LEVEL, "Setting OID on node");
      this.objectID = objectID;
      // Writes the new identifier through to the transfer object, so the stored oid and the
      // objectID field never drift apart.
      transferObject.setOid(objectID.getIdentifier());
      nodeState.addModification("n_content");
    }
    else 
    {
      if (traceLoggable)
        LOGGER.log(LOG_LEVEL, "Node already persisted, not setting OID");
    }
    if (traceLoggable)
      LOGGER.exiting(LOG_CLASS, "setObjectID(objectID)");
  }

  public Date getLastModified ()
  {
    // A new Date is built on each call from the transfer object's value, so callers who change the
    // returned Date do not touch the stored timestamp.
    return new Date(transferObject.getModified());
  }

  public Date getCreated ()
  {
    return new Date(transferObject.getCreated());
  }

  public boolean isNodePersisted ()
  {
    return nodeState.isNodePersisted();
  }

  public void setNodePersisted (boolean persisted)
  {
    nodeState.setNodePersisted(persisted);
  }
}
