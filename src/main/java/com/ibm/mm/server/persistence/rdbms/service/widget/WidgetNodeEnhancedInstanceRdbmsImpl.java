package com.ibm.mm.server.persistence.rdbms.service.widget;

import com.ibm.mm.framework.persistence.exceptions.ConcurrentModificationException;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.framework.persistence.widget.EventProvider;
import com.ibm.mm.framework.persistence.widget.ItemSetProvider;
import com.ibm.mm.framework.persistence.widget.WidgetEvent;
import com.ibm.mm.framework.persistence.widget.itemset.ItemSet;
import com.ibm.mm.server.persistence.rdbms.model.widget.BaseTO;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base class for ministructure and mashup instances
 * Typically there will be instances of this class
 *
 * @param <E> The Type of TO which should the instance use
 */
public class WidgetNodeEnhancedInstanceRdbmsImpl<E extends BaseTO> extends WidgetNodeInstanceRdbmsImpl<E>
                                                                    implements ItemSetProvider,EventProvider
{
  protected static final String COPYRIGHT =
      "Licensed Materials - Property of IBM, "
      + ", (C) 5724-U69 Copyright IBM Corp. 2008, 2010 - All Rights reserved. "
      + "US Government Users Restricted Rights - Use, duplication or disclosure restricted "
      + "by GSA ADP Schedule Contract with IBM Corp.";

  //logging
  private final static String LOG_CLASS = WidgetNodeEnhancedInstanceRdbmsImpl.class.getName();
  private final static Level LOG_LEVEL = Level.FINER;
  private final static Logger LOGGER = Logger.getLogger(LOG_CLASS);

  //instance data
  private ItemSetProvider itemSetProvider = null;
  /**
   * Both providers stay null until their setter is called. The load methods treat a non-null
   * provider as already loaded.
   */
  private EventProvider eventProvider = null;

 /**
  * Constructor
  *
  * @param transferObject The TO where the instance should persist its state
  * @param home The WidgetResourceHomeRdbmsImpl which was used to create this {@link WidgetNodeEnhancedInstanceRdbmsImpl} instance
  */
  public WidgetNodeEnhancedInstanceRdbmsImpl(final E transferObject, final WidgetResourceHomeRdbmsImpl home)
  {
    super(transferObject, home);
  }

  /**
   * Load the itemset from the persistent store
   */
  public void loadItemSet() throws DataBackendException
  {
    // Skips the backend once a provider is set. This method never sets one itself, so if
    // loadWidgetBlob leaves it null, every later call loads again.
    if(this.itemSetProvider != null)
    {
      return;
    }

    if(LOGGER.isLoggable(LOG_LEVEL))
    {
      LOGGER.entering(LOG_CLASS, "loadItemSet()", new Object[]{});
    }

    try
    {
      // This is the same backend call as loadEvents. Only the provider checked before it differs.
      this.home.loadWidgetBlob(this);
    }
    catch(final DataBackendException e)
    {
      // A backend failure is logged at FINER and rethrown to the item set callers.
      if(LOGGER.isLoggable(LOG_LEVEL))
      {
        LOGGER.log(LOG_LEVEL, "An exception occured while loading the itemset", e);
      }
      throw e;
    }

    if(LOGGER.isLoggable(LOG_LEVEL))
    {
      LOGGER.exiting(LOG_CLASS, "loadItemSet()");
    }
  }

  /**
   * Load the events from the persistent store
   */
  public void loadEvents()
  {
    if(this.eventProvider != null)
    {
      return;
    }

    if(LOGGER.isLoggable(LOG_LEVEL))
    {
      LOGGER.entering(LOG_CLASS, "loadEvents()", new Object[]{});
    }

    try
    {
      this.home.loadWidgetBlob(this);
    }
    catch(final DataBackendException e)
    {
      if(LOGGER.isLoggable(LOG_LEVEL))
      {
        LOGGER.log(LOG_LEVEL, "An exception occured while loading the itemset", e);
      }
    }

    if(LOGGER.isLoggable(LOG_LEVEL))
    {
      LOGGER.exiting(LOG_CLASS, "loadEvents()");
    }
  }

  /**
   * Set the ItemSetProvider the instance should use to persist properties of the itemsets.
   * This is used by the persistence framework and should not be used by components using
   * the persistence framework.
   *
   * @param provider The ItemSetProvider which should be used for itemset persistence
   */
  public void setItemSetProvider(final ItemSetProvider provider)
  {
    // Setting null makes the next item set call try the backend again.
    if(LOGGER.isLoggable(LOG_LEVEL))
    {
      LOGGER.entering(LOG_CLASS, "setItemSetProvider(isProvider)", new Object[]{provider});
    }

    this.itemSetProvider = provider;

    if(LOGGER.isLoggable(LOG_LEVEL))
    {
      LOGGER.exiting(LOG_CLASS, "setItemSetProvider(isProvider)");
    }
  }

  /**
   * Set the EventProvider the instance should use to persist its widget events.
   * This is used by the persistence framework and should not be used by components using
   * the persistence framework.
   *
   * @param evProvider The EventProvider which should be used for event persistence
   */
  public void setEventProvider(final EventProvider evProvider)
  {
    if(LOGGER.isLoggable(LOG_LEVEL))
    {
      LOGGER.entering(LOG_CLASS, "setEventProvider(evProvider)", new Object[]{evProvider});
    }

    this.eventProvider = evProvider;

    if(LOGGER.isLoggable(LOG_LEVEL))
    {
      LOGGER.exiting(LOG_CLASS, "setEventProvider(evProvider)");
    }
  }

  /**
   * {@inheritDoc}
   */
  public ItemSet addItemSet(final String itemsetName)
  {
    if(LOGGER.isLoggable(LOG_LEVEL))
    {
      LOGGER.entering(LOG_CLASS, "addItemSet(title)", new Object[]{itemsetName});
    }

    ItemSet result = null;

    // If no provider could be loaded, nothing is added and null is returned.
    try
    {
      loadItemSet();
    }
    catch(final DataBackendException e)
    {
      // addItemSet declares no backend exception; loadItemSet has logged it
    }
    if(this.itemSetProvider != null)
    {
      result =  this.itemSetProvider.addItemSet(itemsetName);
    }

    if(LOGGER.isLoggable(LOG_LEVEL))
    {
      LOGGER.exiting(LOG_CLASS, "addItemSet(title)", result);
    }

    return result;
  }

  /**
   * {@inheritDoc}
   */
  public ItemSet getItemSet(final String name) throws DataBackendException
  {
    loadItemSet();

    ItemSet result = null;
    if(this.itemSetProvider == null)
    {
      result = null;
    }
    else
    {
      result = this.itemSetProvider.getItemSet(name);
    }

    return result;
  }

  /**
   * {@inheritDoc}
   */
  public List<ItemSet> getItemSets() throws DataBackendException
  {
    loadItemSet();

    List<ItemSet> result = null;
    // Without a provider this returns null, not an empty list.
    if(this.itemSetProvider == null)
    {
      result = null;
    }
    else
    {
      result = this.itemSetProvider.getItemSets();
    }

    return result;
  }

  /**
   * {@inheritDoc}
   */
  public void removeItemSet(final String name) throws DataBackendException
  {
    loadItemSet();
    // Without a provider the removal is skipped with no error.
    if(this.itemSetProvider == null)
    {
      return;
    }
    else
    {
      this.itemSetProvider.removeItemSet(name);
    }
  }

  /**
   * {@inheritDoc}
   */
  public WidgetEvent addWidgetEvent(final String eventName)
  {
    loadEvents();
    if(this.eventProvider == null)
    {
      return null;
    }
    return this.eventProvider.addWidgetEvent(eventName);
  }

  /**
   * {@inheritDoc}
   */
  public WidgetEvent getWidgetEvent(final String eventName)
  {
    loadEvents();
    if(this.eventProvider == null)
    {
      return null;
    }
    return this.eventProvider.getWidgetEvent(eventName);
  }

  /**
   * {@inheritDoc}
   */
  public List<WidgetEvent> getWidgetEvents()
  {
    loadEvents();
    if(this.eventProvider == null)
    {
      return null;
    }
    return this.eventProvider.getWidgetEvents();
  }

  /**
   * {@inheritDoc}
   */
  public void removeWidgetEvent(final String eventName)
  {
    loadEvents();
    if(this.eventProvider == null)
    {
      return;
    }
    this.eventProvider.removeWidgetEvent(eventName);
  }

  /**
   * {@inheritDoc}
   */
  public void removeWidgetEvents()
  {
    loadEvents();
    if(this.eventProvider == null)
    {
      return;
    }
    this.eventProvider.removeWidgetEvents();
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

    if(LOGGER.isLoggable(LOG_LEVEL))
    {
      LOGGER.log(LOG_LEVEL, "Storing node");
    }
    // The node is stored before the widget blob. If storeNode throws, the blob is not written.
    super.store();

    if(LOGGER.isLoggable(LOG_LEVEL))
    {
      LOGGER.log(LOG_LEVEL, "Storing widget BLOB");
    }
    this.home.storeWidgetBlob(this);

    if(LOGGER.isLoggable(LOG_LEVEL))
    {
      LOGGER.exiting(LOG_CLASS, "store()");
    }
  }
}
