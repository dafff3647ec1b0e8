/*
 * Supplies the RDBMS ResourceHome for the widget persistence layer: each call to getResourceHome
 * builds a new WidgetResourceHomeRdbmsImpl and returns it, logging entry and exit at FINER.
 */
package com.ibm.mm.server.persistence.rdbms.service.widget;

import com.ibm.mm.framework.persistence.PersistenceProvider;
import com.ibm.mm.framework.persistence.ResourceHome;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The RDBMS implementation of the {@link PersistenceProvider} interface
 *
 */
public class WidgetPersistenceProviderRdbmsImpl implements PersistenceProvider
{
  protected static final String COPYRIGHT =
      "Licensed Materials - Property of IBM, "
      + ", (C) 5724-U69 Copyright IBM Corp. 2008, 2010 - All Rights reserved. "
      + "US Government Users Restricted Rights - Use, duplication or disclosure restricted "
      + "by GSA ADP Schedule Contract with IBM Corp.";

  //logging
  private final static String LOG_CLASS = WidgetPersistenceProviderRdbmsImpl.class.getName();
  private final static Level LOG_LEVEL = Level.FINER;
  private final static Logger LOGGER = Logger.getLogger(LOG_CLASS);

  /**
   * {@inheritDoc}
   */
  public ResourceHome getResourceHome()
  {
    if(LOGGER.isLoggable(LOG_LEVEL))
    {
      LOGGER.entering(LOG_CLASS, "getResourceHome()", new Object[]{});
    }

    // Nothing is cached, so two calls return two separate home objects and no state is shared
    // between them through this provider.
    final WidgetResourceHomeRdbmsImpl result = new WidgetResourceHomeRdbmsImpl();

    if(LOGGER.isLoggable(LOG_LEVEL))
    {
      LOGGER.exiting(LOG_CLASS, "getResourceHome()", result);
    }

    return (ResourceHome) result;
  }
}
