/*
 * Keeps the events of one widget node in an in-memory map keyed by event name. The constructor
 * turns each WidgetEventTO in the given list into a WidgetEventInstanceRdbmsImpl. Later adds and
 * removals change only that map and never the original list of transfer objects. A null list gives
 * an empty provider. Lookups of unknown names return null, and getWidgetEvents hands out a fresh
 * list, in HashMap order, which callers may change without affecting the provider.
 */
package com.ibm.mm.server.persistence.rdbms.service.widget;

import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.persistence.widget.EventProvider;
import com.ibm.mm.framework.persistence.widget.WidgetEvent;
import com.ibm.mm.framework.persistence.widget.WidgetNodeInstance;
import com.ibm.mm.server.persistence.rdbms.model.widget.WidgetEventTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EventProviderRdbmsImpl implements EventProvider
{
  protected static final String COPYRIGHT =
    "Licensed Materials - Property of Acme Software, , (C) 5724-U69"
        + " Copyright Acme Software 2008, 2010"
        + " - All Rights reserved."
        + " US Government Users Restricted Rights - Use, duplication"
        + " or disclosure restricted by GSA ADP Schedule"
        + " Contract with Acme Software.";

  private static final String LOG_CLASS = EventProviderRdbmsImpl.class
      .getName();
  private static final Level LOG_LEVEL = Level.FINER;
  private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);

  /**
   * These are the source rows as passed in; the map below is built from them once and is not
   * written back to them.
   */
  List<WidgetEventTO> widgetEventTOs;
  Map<String, WidgetEvent> widgetEvents;
  WidgetResourceHomeRdbmsImpl home;
  WidgetNodeInstance parentNode;

  public EventProviderRdbmsImpl (WidgetNodeInstance parentNode,
                                 List<WidgetEventTO> widgetEventTOs,
                                 WidgetResourceHomeRdbmsImpl home)
  {
    this.widgetEventTOs = widgetEventTOs;
    // The map is created before the null check, so every accessor works even when no transfer
    // objects were supplied.
    this.widgetEvents = new HashMap<String, WidgetEvent>();
    this.home = home;
    this.parentNode = parentNode;
    if (widgetEventTOs != null)
    {
      calculateWidgetEvents();
    }
  }

  private void calculateWidgetEvents ()
  {
    boolean traceLoggable = LOGGER.isLoggable(LOG_LEVEL);
    if (traceLoggable)
      LOGGER.entering(LOG_CLASS, "calculateWidgetEvents()", new Object[]
        {});
    if (traceLoggable)
      LOGGER.log(LOG_LEVEL, "This EventProvider has {0} elements", widgetEventTOs.size());
    Iterator<WidgetEventTO> it = widgetEventTOs.iterator();
    while (it.hasNext())
    {
      WidgetEventTO wdTO = (WidgetEventTO) it.next();
      WidgetEventInstanceRdbmsImpl wdInstance = new WidgetEventInstanceRdbmsImpl(wdTO, home);
      // The key is the name the built instance reports, so if two transfer objects carry the same
      // name, the later one in the list replaces the earlier.
      widgetEvents.put(wdInstance.getName(), wdInstance);
    }
    if (traceLoggable)
      LOGGER.exiting(LOG_CLASS, "calculateWidgetEvents()");
  }

  public ObjectID getParentID ()
  {
    return parentNode.getObjectID();
  }

  /**
   * A blank WidgetEventTO backs the new event. Adding a name that already exists silently replaces
   * the previous event under that name.
   */
  public WidgetEvent addWidgetEvent (String name)
  {
    WidgetEvent result = new WidgetEventInstanceRdbmsImpl(
      new WidgetEventTO(),
      home);
    result.setName(name);
    this.widgetEvents.put(name, result);
    return result;
  }

  public WidgetEvent getWidgetEvent (String name)
  {
    return (WidgetEvent) this.widgetEvents.get(name);
  }

  public List<WidgetEvent> getWidgetEvents ()
  {
    boolean traceLoggable = LOGGER.isLoggable(LOG_LEVEL);
    if (traceLoggable)
      LOGGER.entering(LOG_CLASS, "getWidgetEvents()", new Object[]
        {});
    // The result is a new list filled from the map's values, so its order follows HashMap
    // iteration and is not insertion order.
    List<WidgetEvent> result = new ArrayList<WidgetEvent>();
    Iterator<String> it = this.widgetEvents.keySet().iterator();
    while (it.hasNext())
    {
      String name = (String) it.next();
      result.add((WidgetEvent) this.widgetEvents.get(name));
    }
    if (traceLoggable)
      LOGGER.exiting(LOG_CLASS, "getWidgetEvents()", result);
    return result;
  }

  public void removeWidgetEvent (String name)
  {
    // Removing a name that is not present leaves the map unchanged.
    this.widgetEvents.remove(name);
  }

  public void removeWidgetEvents ()
  {
    this.widgetEvents.clear();
  }

}
