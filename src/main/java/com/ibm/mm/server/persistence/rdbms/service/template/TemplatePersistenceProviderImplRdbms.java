/*
 * Supplies the template persistence home to the framework. The first getResourceHome call fetches
 * the identification service from Activator and wraps it in a TemplateInstanceHomeImplRdbms; later
 * calls return that same cached home.
 */
package com.ibm.mm.server.persistence.rdbms.service.template;

import com.ibm.mashups.service.IdentificationService;
import com.ibm.mm.framework.persistence.Activator;
import com.ibm.mm.framework.persistence.PersistenceProvider;
import com.ibm.mm.framework.persistence.ResourceHome;

public class TemplatePersistenceProviderImplRdbms implements
		PersistenceProvider {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, "
			+ ", (C) 5724-U69 Copyright Example Vendor 2008, 2010 - All Rights reserved. "
			+ "US Government Users Restricted Rights - "
			+ "Use, duplication or disclosure restricted by GSA ADP Schedule "
			+ "Contract with Example Vendor.";

	private ResourceHome home = null;
	private IdentificationService idService;

	public TemplatePersistenceProviderImplRdbms() {
	}

	public IdentificationService getIdentificationService() {
		if (idService == null) {
			idService = Activator.getIdentificationService();
		}
		return idService;
	}

	/**
	 * @see com.ibm.mm.framework.persistence.PersistenceProvider#getResourceHome
	 */
	public ResourceHome getResourceHome() {
		if (home == null) {
			// The home keeps this service only to generate ids in its no-argument create, so the
			// service obtained at this first call is used for the provider's lifetime.
			home = new TemplateInstanceHomeImplRdbms(getIdentificationService());
		}
		return home;
	}
}
