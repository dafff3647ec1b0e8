package com.ibm.mm.server.persistence.rdbms.service.layout;

import com.ibm.mm.framework.persistence.PersistenceProvider;
import com.ibm.mm.framework.persistence.ResourceHome;

/**
 * RDBMS implementation of Mash-up Server FW PersistenceProvider.
 *
 */
public class LayoutPersistenceProviderImplRdbms implements PersistenceProvider {

  private final static String COPYRIGHT =
    "Licensed Materials - Property of Sample Vendor, " +
    ", (C) 5724-U69 Copyright Sample Vendor 2008 - " +
    "All Rights reserved. US Government Users Restricted Rights - " +
    "Use, duplication or disclosure restricted by GSA ADP Schedule " +
    "Contract with Sample Vendor.";
  
  /**
   * Get the resource Home for layout resources.
   * @return The resource home for layout resources.
   */
  public ResourceHome getResourceHome() {
    // Returns a new home on every call. The home has no instance fields, so separate instances
    // behave alike.
    return new LayoutResourceHomeImplRdbms();
  }

}
