package com.ibm.mm.server.persistence.rdbms.service.widget;

import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.persistence.widget.WidgetInstanceInstance;
import com.ibm.mm.server.persistence.ObjectIDImpl;
import com.ibm.mm.server.persistence.rdbms.model.widget.WidgetInstanceTO;

/**
 * A RDBMS implementation of WidgetInstanceInstance
 */
public class WidgetInstanceInstanceRdbmsImpl extends WidgetNodeEnhancedInstanceRdbmsImpl<WidgetInstanceTO>
                                             implements WidgetInstanceInstance
{
  protected static final String COPYRIGHT =
      "Licensed Materials - Property of IBM, "
      + ", (C) 5724-U69 Copyright IBM Corp. 2008, 2010 - All Rights reserved. "
      + "US Government Users Restricted Rights - Use, duplication or disclosure restricted "
      + "by GSA ADP Schedule Contract with IBM Corp.";

  /**
   * Both IDs are built lazily from the transfer object's oid values and then cached. After the
   * first read, a change made directly on the transfer object is not seen here.
   */
  private ObjectID parentOid = null;
  private ObjectID userID = null;

 /**
  * Constructor
  *
  * @param transferObject The WidgetInstanceTO where the WidgetInstance should persist its state
  * @param home The WidgetResourceHomeRdbmsImpl that was used to create this instance
  */
  public WidgetInstanceInstanceRdbmsImpl(final WidgetInstanceTO transferObject, final WidgetResourceHomeRdbmsImpl home)
  {
    super(transferObject, home);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ObjectID getUser()
  {
    if(this.userID == null && this.transferObject.getUserOid() != null)
    {
      this.userID = new ObjectIDImpl(this.transferObject.getUserOid());
    }

    return this.userID;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setUser(final ObjectID newUser)
  {
    // This is a reference comparison. Passing the same instance, or null when already null,
    // returns without recording a change. An equal but distinct ObjectID is written again and
    // marks "n_content". Null clears the stored user oid.
    if(getUser() == newUser)
    {
      return;
    }

    this.userID = newUser;
    if(newUser != null)
    {
      this.transferObject.setUserOid(newUser.getIdentifier());
    }
    else
    {
      this.transferObject.setUserOid(null);
    }

    this.nodeState.addModification("n_content");
  }

  /**
   * Get the object ID of the widget asset this widget instance is based on.
   *
   * @return The object id of the widget asset. Returns null if this PE doesn't know
   *         of its widget asset yet
   */
  public ObjectID getParentObjectID()
  {
    if(this.parentOid == null && this.transferObject.getParentOid() != null)
    {
      this.parentOid = new ObjectIDImpl(this.transferObject.getParentOid());
    }

    return this.parentOid;
  }

  /**
   * {@inheritDoc}
   */
  public void setParentObjectID(final ObjectID parent)
  {
    // Same rules as setUser: the same reference is a no-op, and null clears the stored parent oid.
    if(getParentObjectID() == parent)
    {
      return;
    }

    this.parentOid = parent;
    if(parent != null)
    {
      this.transferObject.setParentOid(parent.getIdentifier());
    }
    else
    {
      this.transferObject.setParentOid(null);
    }

    this.nodeState.addModification("n_content");
  }

  /**
   * {@inheritDoc}
   */
  public boolean isSandboxed()
  {
    // Only exactly 1 counts as sandboxed. Any other stored value, e.g. 2, reads as false, unlike
    // the non-zero test used for event flags.
    if(this.transferObject.getSandbox() == 1)
    {
      return true;
    }

    return false;
  }

  /**
   * {@inheritDoc}
   */
  public void setSandboxed(final boolean sandboxed)
  {
    final int isSandboxed = sandboxed ? 1 : 0;
    this.transferObject.setSandbox(isSandboxed);

    this.nodeState.addModification("n_content");
  }
}
