/*
 * Provides catalog persistence backed by the relational database, handing out catalog homes that
 * each hold their own lazily created file-store home and their own lock.
 */
package com.ibm.mm.server.persistence.rdbms.service.catalog;

import com.ibm.mm.framework.persistence.PersistenceProvider;
import com.ibm.mm.framework.persistence.ResourceHome;

/**
 * Persisistence provider for catalogs
 */
public class CatalogPersistenceProviderImplRdbms implements PersistenceProvider {

	private static final String COPYRIGHT = "Licensed Materials - Property of Acme, " + 
    ", (C) 5724-U69 Copyright Acme Inc. 2008, 2010 - All Rights reserved. " + 
    "US Government Users Restricted Rights - Use, duplication or disclosure " + 
    "restricted by GSA ADP Schedule Contract with Acme Inc."; 

	public CatalogPersistenceProviderImplRdbms() {
	}

	public ResourceHome getResourceHome() {		
		// A new home is returned on every call, so no state is shared between callers.
		return new CatalogHomeImplRdbms();
	}

}
