/*
 * Hands out one cached AccountInstanceHomeImplRdbms, built the first time getResourceHome runs.
 * The home gets the IdentificationService, which is fetched from Activator once and then reused.
 */
package com.ibm.mm.server.persistence.rdbms.service.account;

import com.ibm.mashups.service.IdentificationService;
import com.ibm.mm.framework.persistence.Activator;
import com.ibm.mm.framework.persistence.PersistenceProvider;
import com.ibm.mm.framework.persistence.ResourceHome;

/**
 * Account IPF persistance provider
 */
public class AccountPersistenceProviderImplRdbms implements PersistenceProvider {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, " //$NON-NLS-1$
            + ", (C) 5724-U69 Copyright Example Corp. 2008, 2010 - All Rights reserved. US Government Users " //$NON-NLS-1$
            + "Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule " //$NON-NLS-1$
            + "Contract with Example Corp."; //$NON-NLS-1$

    private ResourceHome home = null;
    private IdentificationService idService;
    
    /**
     * Fetched lazily from Activator and cached; this method is not synchronized itself and is
     * guarded only when it is reached through getResourceHome.
     */
    public IdentificationService getIdentificationService() {
        if (idService == null){
            idService = Activator.getIdentificationService();
        }
        return idService;
    }

    /**
     * Synchronized so concurrent first calls build only one home, keeping provisionAccount's lock
     * on a single shared instance.
     */
    @Override
    public synchronized ResourceHome getResourceHome() {
        if (home == null) {
            home = new AccountInstanceHomeImplRdbms(getIdentificationService());
        }
        return home;
    } 


}
