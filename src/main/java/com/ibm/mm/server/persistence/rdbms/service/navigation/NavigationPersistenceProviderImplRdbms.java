package com.ibm.mm.server.persistence.rdbms.service.navigation;

import com.ibm.mm.framework.persistence.PersistenceProvider;
import com.ibm.mm.framework.persistence.ResourceHome;

/**
 * <p>Container implementation of NavigationPersistenceProvider for use with RDBMS database.</p>
 */
public class NavigationPersistenceProviderImplRdbms implements PersistenceProvider {

  
  
  private static final String COPYRIGHT =
          "Licensed Materials - Property of Example Corp, , "
              + "(C) 5724-U69 Copyright Example Corp. 2008, 2010 - All Rights reserved. "
              + "US Government Users Restricted Rights - Use, duplication or disclosure "
              + "restricted by GSA ADP Schedule Contract with Example Corp.";



  /**
   * <p>Constructor is visible, so that class can be instantiated from within 
   * the framework.</p>
   */
  public NavigationPersistenceProviderImplRdbms() {}

  /** {@inheritDoc} */
  @Override
  public ResourceHome getResourceHome() {
    // Every call returns a new home instance, so callers do not share home state through this
    // provider.
    return new NavigationHomeImplRdbms();
  }
}
