/*
 * Supplies the file-store resource home, which is built on the first getResourceHome call from
 * four collaborators. The identification service comes from the persistence Activator. The user
 * model and access-control model providers are looked up by name from the model Activator. Each
 * getter caches its result in a field after the first successful lookup. The provider registered
 * as "com.ibm.mashups.model.ac" is fetched twice and cast once to each of its two access-control
 * roles. If building the home throws, the trace is printed and null is returned, so a later call
 * tries again.
 */
package com.ibm.mm.server.persistence.rdbms.service.filestore;

import com.ibm.mashups.model.provider.AcModelControllerProvider;
import com.ibm.mashups.model.provider.AcModelProvider;
import com.ibm.mashups.model.provider.ModelProvider;
import com.ibm.mashups.model.provider.UserModelProvider;
import com.ibm.mashups.service.IdentificationService;
import com.ibm.mm.framework.persistence.Activator;
import com.ibm.mm.framework.persistence.PersistenceProvider;
import com.ibm.mm.framework.persistence.ResourceHome;
import com.ibm.mm.framework.persistence.filestore.FileStoreInstanceHome;

public class FileStorePersistenceProviderImplRdbms  implements
PersistenceProvider {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., , (C) 5724-U69 Copyright Example Corp. 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	private FileStoreInstanceHome home;
	private IdentificationService idService;
	private UserModelProvider userModelProvider;
	private AcModelProvider acModelProvider;
	private AcModelControllerProvider acModelControllerProvider;
	
	public IdentificationService getIdentificationService() {
		if( idService == null ) {
			idService = Activator.getIdentificationService();
		}
		return idService;
	}

	protected AcModelProvider getAcModelProvider() {
		if (acModelProvider == null) {
			ModelProvider mp = com.ibm.mm.framework.model.Activator
					.getModelProvider("com.ibm.mashups.model.ac");
			if (mp == null) {
				throw new RuntimeException("No AC Model found.");
			}
			// The assert is checked only when assertions are enabled; otherwise a provider of the
			// wrong type fails at the cast below with ClassCastException.
			assert (mp instanceof AcModelProvider);
			acModelProvider = (AcModelProvider) mp;
		}
		return acModelProvider;
	}
	
	protected AcModelControllerProvider getAcModelControllerProvider() {
		if (acModelControllerProvider == null) {
			ModelProvider mp = com.ibm.mm.framework.model.Activator
					.getModelProvider("com.ibm.mashups.model.ac");
			if (mp == null) {
				throw new RuntimeException("No AC Model found.");
			}
			// The same named provider must also implement the controller interface, or this cast
			// fails.
			assert (mp instanceof AcModelControllerProvider);
			acModelControllerProvider = (AcModelControllerProvider) mp;
		}
		return acModelControllerProvider;
	}
	
	protected UserModelProvider getUserModelProvider() {
		if (userModelProvider == null) {
			ModelProvider mp = com.ibm.mm.framework.model.Activator
					.getModelProvider("com.ibm.mashups.model.user");
			if (mp == null) {
				throw new RuntimeException("No User Model found.");
			}
			assert (mp instanceof UserModelProvider);
			userModelProvider = (UserModelProvider) mp;			
		}
		return userModelProvider;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.mm.framework.persistence.PersistenceProvider#getResourceHome()
	 */
	public ResourceHome getResourceHome() {
		// Once built, the home is reused; a failed build leaves it null, so each later call
		// retries the whole lookup.
		if (home == null) {
			try {
				// The arguments are evaluated left to right, so a missing user model is reported
				// before a missing AC model. Either RuntimeException is caught below.
				home = new FileStoreHomeImplRdbms(getUserModelProvider(),getIdentificationService(),getAcModelProvider(),getAcModelControllerProvider());
			} catch (Exception e) {
				e.printStackTrace();
				home=null;
			}
		}
		return home;

	}

}
