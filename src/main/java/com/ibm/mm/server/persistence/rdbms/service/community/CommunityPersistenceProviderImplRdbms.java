/*
 * Supplies the community ResourceHome to the persistence framework, building it lazily with the
 * identification service taken from Activator.
 */
package com.ibm.mm.server.persistence.rdbms.service.community;

import com.ibm.mashups.service.IdentificationService;
import com.ibm.mm.framework.persistence.Activator;
import com.ibm.mm.framework.persistence.PersistenceProvider;
import com.ibm.mm.framework.persistence.ResourceHome;

public class CommunityPersistenceProviderImplRdbms implements PersistenceProvider {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., , (C) 5724-U69 Copyright Example Corp. 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	private IdentificationService idService;
	private ResourceHome home;

	/**
	 * Fetched on first use and cached for later calls.
	 */
	public IdentificationService getIdentificationService() {
		if (idService == null) {
			idService = Activator.getIdentificationService();
		}
		return idService;
	}

	@Override
	public ResourceHome getResourceHome() {
		if (home == null) {
			home = new CommunityInstanceHomeImplRdbms(getIdentificationService());
		}

		return home;
	}
}
