/*
 * Exposes a WidgetEventTO transfer object as a WidgetEvent: every getter reads straight from the
 * TO, and every supported setter writes into it and then records a modification category on
 * nodeState. Scalar fields and the OID are recorded as "n_content", while localized title,
 * description and locale changes are recorded as "n_locale". The ObjectID is built once from the
 * TO's oid and cached; setObjectID replaces both the cached ID and the TO's oid, but only while
 * nodeState says the node is not yet persisted. The boolean flags are stored in the TO as the ints
 * 1 and 0, and they read back as true for any nonzero value.
 */
package com.ibm.mm.server.persistence.rdbms.service.widget;

import com.ibm.mashups.Localized;
import com.ibm.mashups.ObjectID;
import com.ibm.mashups.exceptions.CannotModifyPropertyException;
import com.ibm.mm.framework.persistence.widget.WidgetEvent;
import com.ibm.mm.server.persistence.ObjectIDImpl;
import com.ibm.mm.server.persistence.rdbms.model.NodeState;
import com.ibm.mm.server.persistence.rdbms.model.widget.WidgetEventTO;

import java.util.Collection;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A RDBMS implementation of WidgetEvent
 */
public class WidgetEventInstanceRdbmsImpl implements WidgetEvent
{
  protected static final String COPYRIGHT =
      "Licensed Materials - Property of IBM, "
      + ", (C) 5724-U69 Copyright IBM Corp. 2008, 2010 - All Rights reserved. "
      + "US Government Users Restricted Rights - Use, duplication or disclosure restricted "
      + "by GSA ADP Schedule Contract with IBM Corp.";

  //logging
  private final static String LOG_CLASS = WidgetEventInstanceRdbmsImpl.class.getName();
  /**
   * Every entry, exit and trace message in this class uses FINER, so the logger named after this
   * class must be set to FINER or finer to show them.
   */
  private final static Level LOG_LEVEL = Level.FINER;
  private final static Logger LOGGER = Logger.getLogger(LOG_CLASS);

  /**
   * Holds all of the event's persisted state and is never replaced, so a value set through a
   * setter is returned at once by the matching getter.
   */
  private final WidgetEventTO transferObject;
  WidgetResourceHomeRdbmsImpl home;
  /**
   * Collects the modification categories ("n_content", "n_locale") recorded by the setters, and
   * decides whether setObjectID may still change the OID.
   */
  protected NodeState nodeState;

  /**
   * Cached wrapper around the TO's oid, kept in step with it by setObjectID so that getObjectID
   * does not rebuild it on each call.
   */
  protected ObjectID objectID;


  /**
   * @param widgetEvent The transfer object this event should use to store its state.
   * @param home The WidgetResourceHomeRdbmsImpl which created this WidgetEvent
   */
  public WidgetEventInstanceRdbmsImpl(final WidgetEventTO widgetEvent, final WidgetResourceHomeRdbmsImpl home)
  {
    this.transferObject = widgetEvent;
    // The ID is derived from the TO once at construction, so a null transfer object fails here
    // with a NullPointerException, before any other call.
    this.objectID = new ObjectIDImpl(widgetEvent.getOid());
    this.home=home;
    // Each instance starts with its own fresh NodeState, so the modifications it records belong to
    // this wrapper alone.
    this.nodeState = new NodeState();
  }

  /**
   * {@inheritDoc}
   */
  public ObjectID getObjectID()
  {
    return this.objectID;
  }

  /**
   * {@inheritDoc}
   */
  public void setObjectID(final ObjectID oid)
  {
    // The isLoggable guard keeps the argument array from being allocated when FINER logging is
    // off.
    if(LOGGER.isLoggable(LOG_LEVEL))
    {
      LOGGER.entering(LOG_CLASS, "setObjectID(objectID)", new Object[]{oid});
    }

    // Once the node is persisted its OID is fixed: the call is then ignored apart from a log
    // message, and neither the cached ID nor the TO changes.
    if(!this.nodeState.isNodePersisted())
    {
      if(LOGGER.isLoggable(LOG_LEVEL))
      {
        LOGGER.log(LOG_LEVEL, "Setting OID on node");
      }

      this.objectID = oid;
      // The TO and the cached field are both updated, so the persisted oid and the one getObjectID
      // returns stay equal; a null oid throws a NullPointerException at this call.
      this.transferObject.setOid(oid.getIdentifier());
      // An OID change is tracked as a content change, like name or alias.
      this.nodeState.addModification("n_content");
    }
    else if(LOGGER.isLoggable(LOG_LEVEL))
    {
      LOGGER.log(LOG_LEVEL, "Node already persisted, not setting OID");
    }

    if(LOGGER.isLoggable(LOG_LEVEL))
    {
      LOGGER.exiting(LOG_CLASS, "setObjectID(objectID)");
    }
  }

  /**
   * {@inheritDoc}
   */
  public String getDescription(final Locale locale)
  {
    return this.transferObject.getDescription(locale);
  }

  /**
   * {@inheritDoc}
   */
  public Collection<Locale> getLocales()
  {
    return this.transferObject.getLocaleSet();
  }

  /**
   * {@inheritDoc}
   */
  public String getTitle(final Locale locale)
  {
    return this.transferObject.getTitle(locale);
  }

  /**
   * {@inheritDoc}
   */
  public void removeLocale(final Locale l)
  {
    if(LOGGER.isLoggable(LOG_LEVEL))
    {
      LOGGER.entering(LOG_CLASS, "removeLocale(aLocale)", new Object[]{l});
    }

    this.transferObject.removeLocale(l);

    // Locale removals are recorded under "n_locale" rather than "n_content", so localized data is
    // tracked apart from the scalar fields.
    this.nodeState.addModification("n_locale");

    if(LOGGER.isLoggable(LOG_LEVEL))
    {
      LOGGER.exiting(LOG_CLASS, "removeLocale(aLocale)");
    }
  }

  /**
   * {@inheritDoc}
   */
  public void removeLocales()
  {
    if(LOGGER.isLoggable(LOG_LEVEL))
    {
      LOGGER.entering(LOG_CLASS, "removeLocales()", new Object[]{});
    }

    this.transferObject.removeLocales();

    // Removing all locales marks the same "n_locale" category as removing a single one.
    this.nodeState.addModification("n_locale");

    if(LOGGER.isLoggable(LOG_LEVEL))
    {
      LOGGER.exiting(LOG_CLASS, "removeLocales()");
    }
  }

  /**
   * {@inheritDoc}
   */
  public void setDescription(final Locale locale, final String desc)
  {
    if(LOGGER.isLoggable(LOG_LEVEL))
    {
      LOGGER.entering(LOG_CLASS, "setDescription(aLocale, aDescription)", new Object[]{locale, desc});
    }

    this.transferObject.setDescription(locale, desc);

    // Description edits count as locale changes, so they mark "n_locale" even though the TO is
    // changed for just one locale.
    this.nodeState.addModification("n_locale");

    if(LOGGER.isLoggable(LOG_LEVEL))
    {
      LOGGER.exiting(LOG_CLASS, "setDescription(aLocale, aDescription)");
    }
  }

  /**
   * {@inheritDoc}
   */
  public void setTitle(final Locale locale, final String title)
  {
    if(LOGGER.isLoggable(LOG_LEVEL))
    {
      LOGGER.entering(LOG_CLASS, "setTitle(aLocale, aTitle)", new Object[]{locale, title});
    }

    this.transferObject.setTitle(locale, title);

    // Title edits are tracked the same way as description edits.
    this.nodeState.addModification("n_locale");

    if(LOGGER.isLoggable(LOG_LEVEL))
    {
      LOGGER.exiting(LOG_CLASS, "setTitle(aLocale, aTitle)");
    }
  }

  /**
   * {@inheritDoc}
   */
  public String removeDescription(final Locale aLocale) throws CannotModifyPropertyException
  {
    throw new IllegalStateException("This method is not supported.");
  }

  /**
   * {@inheritDoc}
   */
  public boolean removeDescriptions() throws CannotModifyPropertyException
  {
    throw new IllegalStateException("This method is not supported.");
  }

  /**
   * {@inheritDoc}
   */
  public boolean removeDescriptions(final Collection<Locale> locales) throws CannotModifyPropertyException
  {
    throw new IllegalStateException("This method isn't supported");
  }

  /**
   * {@inheritDoc}
   */
  public String removeTitle(final Locale aLocale) throws CannotModifyPropertyException
  {
    throw new IllegalStateException("This method is not supported.");
  }

  /**
   * {@inheritDoc}
   */
  public boolean removeTitles() throws CannotModifyPropertyException
  {
    throw new IllegalStateException("This method is not supported.");
  }

  /**
   * {@inheritDoc}
   */
  public boolean removeTitles(final Collection<Locale> locales) throws CannotModifyPropertyException
  {
    throw new IllegalStateException("This method is not supported.");
  }

  /**
   * {@inheritDoc}
   */
  public boolean setDescriptions(final Localized descriptions) throws CannotModifyPropertyException
  {
    throw new IllegalStateException("This method is not supported.");
  }

  /**
   * {@inheritDoc}
   */
  public boolean setTitles(final Localized titles) throws CannotModifyPropertyException
  {
    throw new IllegalStateException("This method is not supported.");
  }

  /**
   * {@inheritDoc}
   */
  public String getName()
  {
    return this.transferObject.getName();
  }

  /**
   * {@inheritDoc}
   */
  public void setName(final String name)
  {
    if(LOGGER.isLoggable(LOG_LEVEL))
    {
      LOGGER.entering(LOG_CLASS, "setName(name)", new Object[]{name});
    }
    
    this.transferObject.setName(name);

    // The name, alias, payload type, both flags and the three handler strings all mark "n_content"
    // when set.
    this.nodeState.addModification("n_content");

    if(LOGGER.isLoggable(LOG_LEVEL))
    {
      LOGGER.exiting(LOG_CLASS, "setName(name)");
    }
  }

  /**
   * {@inheritDoc}
   */
  public String getAlias()
  {
    return this.transferObject.getAlias();
  }

  /**
   * {@inheritDoc}
   */
  public void setAlias(final String alias)
  {
    if(LOGGER.isLoggable(LOG_LEVEL))
    {
      LOGGER.entering(LOG_CLASS, "setAlias(alias)", new Object[]{alias});
    }
    
    this.transferObject.setAlias(alias);

    this.nodeState.addModification("n_content");

    if(LOGGER.isLoggable(LOG_LEVEL))
    {
      LOGGER.exiting(LOG_CLASS, "setAlias(alias)");
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getPayloadType()
  {
    return this.transferObject.getPayloadType();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setPayloadType(final String payloadType)
  {
    if(LOGGER.isLoggable(LOG_LEVEL))
    {
      LOGGER.entering(LOG_CLASS, "setPayloadType(payloadType)", new Object[]{payloadType});
    }

    this.transferObject.setPayloadType(payloadType);

    this.nodeState.addModification("n_content");

    if(LOGGER.isLoggable(LOG_LEVEL))
    {
      LOGGER.exiting(LOG_CLASS, "setPayloadType(payloadType)");
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isPublished()
  {
    // Published is held as an int, so any nonzero value reads as true: 1 gives true and 0 gives
    // false.
    return this.transferObject.getPublished() != 0;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setPublished(final boolean isPublished)
  {
    if(LOGGER.isLoggable(LOG_LEVEL))
    {
      LOGGER.entering(LOG_CLASS, "setPublished(published)", new Object[]{isPublished});
    }

    // Writing 1 or 0 means a value set here reads back unchanged through isPublished.
    this.transferObject.setPublished(isPublished ? 1 : 0);

    this.nodeState.addModification("n_content");

    if(LOGGER.isLoggable(LOG_LEVEL))
    {
      LOGGER.exiting(LOG_CLASS, "setPublished(published)");
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isHandled()
  {
    // Handled uses the same int encoding as published, so a stored 2 would also read as true.
    return this.transferObject.getHandled() != 0;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setHandled(final boolean handled)
  {
    if(LOGGER.isLoggable(LOG_LEVEL))
    {
      LOGGER.entering(LOG_CLASS, "setHandled(handled)", new Object[]{handled});
    }

    // Stores 1 for true and 0 for false, matching the check in isHandled.
    this.transferObject.setHandled(handled ? 1 : 0);

    this.nodeState.addModification("n_content");

    if(LOGGER.isLoggable(LOG_LEVEL))
    {
      LOGGER.exiting(LOG_CLASS, "setHandled(handled)");
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getOnEventHandler()
  {
    return this.transferObject.getOnEventHandler();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setOnEventHandler(final String onEventHandler)
  {
    if(LOGGER.isLoggable(LOG_LEVEL))
    {
      LOGGER.entering(LOG_CLASS, "setOnEventHandler(onEventHandler)", new Object[]{onEventHandler});
    }

    // The handler string goes to the TO unchanged; nothing here checks it or rejects null.
    this.transferObject.setOnEventHandler(onEventHandler);

    this.nodeState.addModification("n_content");

    if(LOGGER.isLoggable(LOG_LEVEL))
    {
      LOGGER.exiting(LOG_CLASS, "setOnEventHandler(onEventHandler)");
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getOnNewWireHandler()
  {
    return this.transferObject.getOnNewWireHandler();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setOnNewWireHandler(final String onNewWireHandler)
  {
    if(LOGGER.isLoggable(LOG_LEVEL))
    {
      LOGGER.entering(LOG_CLASS, "setOnNewWireHandler(onNewWireHandler)", new Object[]{onNewWireHandler});
    }

    this.transferObject.setOnNewWireHandler(onNewWireHandler);

    this.nodeState.addModification("n_content");

    if(LOGGER.isLoggable(LOG_LEVEL))
    {
      LOGGER.exiting(LOG_CLASS, "setOnNewWireHandler(onNewWireHandler)");
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getOnRemoveWireHandler()
  {
    return this.transferObject.getOnRemoveWireHandler();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setOnRemoveWireHandler(final String onRemoveWireHandler)
  {
    if(LOGGER.isLoggable(LOG_LEVEL))
    {
      LOGGER.entering(LOG_CLASS, "setOnRemoveWireHandler(onRemoveWireHandler)", new Object[]{onRemoveWireHandler});
    }

    this.transferObject.setOnRemoveWireHandler(onRemoveWireHandler);

    this.nodeState.addModification("n_content");

    if(LOGGER.isLoggable(LOG_LEVEL))
    {
      LOGGER.exiting(LOG_CLASS, "setOnRemoveWireHandler(onRemoveWireHandler)");
    }
  }
}
