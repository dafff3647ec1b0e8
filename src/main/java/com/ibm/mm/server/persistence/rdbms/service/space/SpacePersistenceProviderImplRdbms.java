/*
 * Supplies the space persistence home to the framework. The first getResourceHome call builds a
 * SpaceInstanceHomeImplRdbms around the identification service, which is itself fetched from
 * Activator on first use. Later calls return those same cached objects, and neither is reset, so
 * the service present at the first call is kept for the provider's lifetime.
 */
package com.ibm.mm.server.persistence.rdbms.service.space;

import com.ibm.mashups.service.IdentificationService;
import com.ibm.mm.framework.persistence.Activator;
import com.ibm.mm.framework.persistence.PersistenceProvider;
import com.ibm.mm.framework.persistence.ResourceHome;

public class SpacePersistenceProviderImplRdbms implements PersistenceProvider {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, "
			+ ", (C) 5724-U69 Copyright Example Vendor 2008, 2010 - All Rights reserved. "
			+ "US Government Users Restricted Rights - "
			+ "Use, duplication or disclosure restricted by GSA ADP Schedule "
			+ "Contract with Example Vendor.";

	private ResourceHome home = null;
	private IdentificationService idService;

	public SpacePersistenceProviderImplRdbms() {
	}

	public IdentificationService getIdentificationService() {
		if (idService == null) {
			idService = Activator.getIdentificationService();
		}
		return idService;
	}

	public ResourceHome getResourceHome() {
		if (home == null) {
			home = new SpaceInstanceHomeImplRdbms(getIdentificationService());
		}
		return home;
	}
}
