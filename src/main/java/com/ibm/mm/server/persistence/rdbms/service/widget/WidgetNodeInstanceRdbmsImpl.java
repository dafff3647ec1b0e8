package com.ibm.mm.server.persistence.rdbms.service.widget;

import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.persistence.exceptions.ConcurrentModificationException;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.framework.persistence.widget.WidgetNodeInstance;
import com.ibm.mm.server.persistence.rdbms.model.widget.BaseTO;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base implementation of an WidgetNodeInstance backed by a RDBMS.
 *
 * @param <E> The Type of TO which should the instance use
 */
public abstract class WidgetNodeInstanceRdbmsImpl<E extends BaseTO> extends BaseInstance<E>
                                                                    implements WidgetNodeInstance
{
  protected static final String COPYRIGHT =
      "Licensed Materials - Property of IBM, "
      + ", (C) 5724-U69 Copyright IBM Corp. 2008, 2010 - All Rights reserved. "
      + "US Government Users Restricted Rights - Use, duplication or disclosure restricted "
      + "by GSA ADP Schedule Contract with IBM Corp.";

  //logging
  private final static String LOG_CLASS = WidgetNodeInstanceRdbmsImpl.class.getName();
  private final static Level LOG_LEVEL = Level.FINER;
  private final static Logger LOGGER = Logger.getLogger(LOG_CLASS);

  /**
   * All backend work for this node goes through the home. store and delete only delegate to it, so
   * their exceptions come straight from the home.
   */
  protected final WidgetResourceHomeRdbmsImpl home;

  /**
   * Constructor
   *
   * @param transferObject The TO where the instance should persist its state
   * @param home The WidgetResourceHomeRdbmsImpl which was used to create this {@link WidgetNodeInstanceRdbmsImpl} instance
   */
  public WidgetNodeInstanceRdbmsImpl(final E transferObject,
                                     final WidgetResourceHomeRdbmsImpl home)
  {
    super(transferObject);
    this.home = home;
  }

  /**
   * {@inheritDoc}
   */
  public void delete() throws DataBackendException, ConcurrentModificationException
  {
    if(LOGGER.isLoggable(LOG_LEVEL))
    {
      LOGGER.entering(LOG_CLASS, "delete()", new Object[]{});
    }

    // Exceptions from the home propagate unchanged, and the exiting log line is then skipped.
    this.home.deleteNode(this);

    if(LOGGER.isLoggable(LOG_LEVEL))
    {
      LOGGER.exiting(LOG_CLASS, "delete()");
    }
  }

  /**
   * Same value as isNodePersisted() from the base class.
   */
  public boolean existsInDB()
  {
    return this.isNodePersisted();
  }

  /**
   * This base implementation always returns null. However we leave it up
   * to the child classes to overwrite this method with a meaningful return
   * value (or the IllegalStateException)
   *
   * {@inheritDoc}
  */
  public ObjectID getUser()
  {
    return null;
  }

  /**
   * This base implementation always throws an IllegalStateException. Child
   * classes supporting user specific info overwrite this method.
   *
   * {@inheritDoc}
  */
  public void setUser(final ObjectID newUser)
  {
    throw new IllegalStateException("This object doesn't support user specific info");
  }

  /**
   * {@inheritDoc}
   */
  public void store() throws DataBackendException, ConcurrentModificationException
  {
    if(LOGGER.isLoggable(LOG_LEVEL))
    {
      LOGGER.entering(LOG_CLASS, "store()", new Object[]{});
    }

    // The enhanced subclass calls this first and writes its widget blob only after it returns.
    this.home.storeNode(this);

    if(LOGGER.isLoggable(LOG_LEVEL))
    {
      LOGGER.exiting(LOG_CLASS, "store()");
    }
  }

}
