/*
 * Persistence-side view of a widget definition, exposing its definition URL, widget ID and widget
 * type from a WidgetDefinitionTO. Every setter writes through to the transfer object and records a
 * modification under "n_content" in the inherited NodeState. The widget type is stored in the
 * transfer object as a string and is cached as a WidgetType after the first lookup or set. Unlike
 * the other setters, setWidgetType records a change only when the type actually differs.
 */
package com.ibm.mm.server.persistence.rdbms.service.widget;

import com.ibm.mashups.widget.WidgetType;
import com.ibm.mm.framework.persistence.widget.WidgetDefinitionInstance;
import com.ibm.mm.server.persistence.rdbms.model.widget.WidgetDefinitionTO;

import java.util.logging.Level;
import java.util.logging.Logger;

public class WidgetDefinitionInstanceRdbmsImpl
    extends WidgetNodeEnhancedInstanceRdbmsImpl<WidgetDefinitionTO>
    implements WidgetDefinitionInstance
{
  protected static final String COPYRIGHT =
    "Licensed Materials - Property of Acme Software, , (C) 5724-U69"
        + " Copyright Acme Software 2008, 2010"
        + " - All Rights reserved."
        + " US Government Users Restricted Rights - Use, duplication"
        + " or disclosure restricted by GSA ADP Schedule"
        + " Contract with Acme Software.";

  private static final String LOG_CLASS = WidgetDefinitionInstanceRdbmsImpl.class
      .getName();
  private static final Level LOG_LEVEL = Level.FINER;
  private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);
  /**
   * This cache stays null until first read or set. Every change to the type goes through
   * setWidgetType, which keeps the cache and the transfer object's string in step.
   */
  private WidgetType widgetType = null;

  public WidgetDefinitionInstanceRdbmsImpl (WidgetDefinitionTO dto,
                                            WidgetResourceHomeRdbmsImpl home)
  {
    super(dto, home);
  }

  public String getDefinitionURL ()
  {
    return transferObject.getDefinitionURL();
  }

  public void setDefinitionURL (String definitionURL)
  {
    // The transfer object changes and node state records the modification.
    transferObject.setDefinitionURL(definitionURL);
    this.nodeState.addModification("n_content");
  }

  public String getWidgetID ()
  {
    return transferObject.getWidgetID();
  }

  public void setWidgetID (String widgetID)
  {
    transferObject.setWidgetID(widgetID);
    // The modification is recorded even when the new ID equals the old one.
    this.nodeState.addModification("n_content");
  }

  public WidgetType getWidgetType ()
  {
    // When the lookup yields null, the cache stays null and the lookup runs again on the next
    // call.
    if (widgetType == null)
    {
      widgetType = WidgetType.getWidgetType(transferObject.getWidgetType());
    }
    return widgetType;
  }

  public void setWidgetType (WidgetType widgetType)
  {
    // getWidgetType is called rather than reading the field, so the cache is loaded from the
    // stored string before comparing. The comparison is by reference, and setting the current type
    // again records no modification.
    if (this.getWidgetType() != widgetType)
    {
      this.widgetType = widgetType;

      if (widgetType != null)
      {
        transferObject.setWidgetType(widgetType.toString());
      }
      else
      {
        // A null type is stored as null in the transfer object, and the cache is set to null as
        // well.
        transferObject.setWidgetType(null);
      }

      this.nodeState.addModification("n_content");
    }
  }

}
