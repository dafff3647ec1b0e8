/*
 * Supplies the AC persistence home and builds its parts lazily, caching them per provider
 * instance. getResourceHome fetches the ID service first, so the single AcInstanceHomeImplRdbms is
 * always built with a non-null service.
 */
package com.ibm.mm.server.persistence.rdbms.service.ac;

import com.ibm.mashups.service.IdentificationService;
import com.ibm.mm.framework.persistence.Activator;
import com.ibm.mm.framework.persistence.PersistenceProvider;
import com.ibm.mm.framework.persistence.ResourceHome;
import com.ibm.mm.server.persistence.PersistenceIdentificationServiceImpl;

public class AcPersistenceProviderImplRdbms implements PersistenceProvider {

	private static final String COPYRIGHT 
			= "Licensed Materials - Property of Example Corp, , (C) 5724-U69 Copyright Example Corp. 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	private IdentificationService idService;
	
	public IdentificationService getIdentificationService() {
		if (idService == null) {
			// normal way of getting an OSGi service (via Activator)
			idService = Activator.getIdentificationService();
			// When Activator has no service registered, a local
			// PersistenceIdentificationServiceImpl is created and cached instead, so later calls
			// return the same instance.
			if (idService == null) {
				// no service available: just create one
				idService = new PersistenceIdentificationServiceImpl();
			}
		}
		return idService;
	}

	private ResourceHome home;

	public ResourceHome getResourceHome() {
		if (home == null) {
			home = new AcInstanceHomeImplRdbms(getIdentificationService());
		}
		return home;
	}
}
