/*
 * Plugs wire persistence into the framework by creating one WireInstanceHomeImplRdbms on first
 * request and returning that same home afterwards. The home receives the identification service,
 * which is looked up from Activator the first time it is needed and then cached.
 */
package com.ibm.mm.server.persistence.rdbms.service.wire;

import com.ibm.mashups.service.IdentificationService;
import com.ibm.mm.framework.persistence.Activator;
import com.ibm.mm.framework.persistence.PersistenceProvider;
import com.ibm.mm.framework.persistence.ResourceHome;

public class WirePersistenceProviderImplRdbms implements PersistenceProvider {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, "
                                            + ", (C) 5724-U69 Copyright Example Vendor Corp. 2008, 2010 - All Rights reserved. " + //$NON-NLS-1$
                                            "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp."; //$NON-NLS-1$

    private ResourceHome home = null;

    private IdentificationService idService;

    public IdentificationService getIdentificationService() {
        // The lookup repeats on each call for as long as it returns null.
        if (idService == null) {
            idService = Activator.getIdentificationService();
        }
        return idService;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.mm.framework.persistence.PersistenceProvider#getResourceHome()
     */
    @Override
    public ResourceHome getResourceHome() {
        // The home is built once with the current identification service; later calls return the
        // cached object.
        if (home == null) {
            home = new WireInstanceHomeImplRdbms(getIdentificationService());
        }

        return home;
    }

}
