/*
 * Supplies the layout persistence service to the framework: each getResourceHome call builds a
 * fresh LayoutHomeRdbmsImpl, with FINER tracing around it.
 */
package com.ibm.mm.server.persistence.rdbms.service.layout;

import com.ibm.mm.framework.persistence.PersistenceProvider;
import com.ibm.mm.framework.persistence.ResourceHome;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LayoutPersistenceProviderRdbmsImpl implements PersistenceProvider {

	protected static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. - All Rights reserved."; //$NON-NLS-1$    
	
	// LOG SETTING
	private static final String LOG_CLASS = LayoutPersistenceProviderRdbmsImpl.class.getName();
	private static final Level  LOG_LEVEL = Level.FINER;
	private static final Logger LOGGER    = Logger.getLogger(LOG_CLASS);
	
	@Override
	public ResourceHome getResourceHome() {
		final boolean fine = LOGGER.isLoggable( LOG_LEVEL );
        if ( fine ) LOGGER.entering( LOG_CLASS, "getResourceHome()" , new Object[] {}); //$NON-NLS-1$
		// No home is cached, so two calls return two separate home objects.
		LayoutHomeRdbmsImpl rh = new LayoutHomeRdbmsImpl();
        if ( fine ) LOGGER.exiting( LOG_CLASS, "getResourceHome()" );    //$NON-NLS-1$
		return rh;
	}
	
}
