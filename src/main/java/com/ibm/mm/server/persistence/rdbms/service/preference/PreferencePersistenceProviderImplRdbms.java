/*
 * Supplies the relational preference home to the persistence framework through the
 * PersistenceProvider interface.
 */
package com.ibm.mm.server.persistence.rdbms.service.preference;

import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.persistence.PersistenceProvider;
import com.ibm.mm.framework.persistence.ResourceHome;

/**
 * Creates the RDBMS resource home for preference sets.
 */
public class PreferencePersistenceProviderImplRdbms
	implements PersistenceProvider
{
	private static final String COPYRIGHT =
		"Licensed Materials - Property of Example Corp., , " +
		"(C) 5724-U69 Copyright Example Corp. " +
			"2008 - All Rights reserved. " +
		"US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
		"GSA ADP Schedule Contract with Example Corp.";

	private static final LogMgr logger =
		Log.get(PreferencePersistenceProviderImplRdbms.class);

	//---------------------------------------------------------------------------
	// API Implementation
	//---------------------------------------------------------------------------

	public ResourceHome getResourceHome() {
		// A new home is returned on every call; each home method creates its own execution
		// context, so separate homes share no transaction.
		return new PreferenceHomeImplRdbms();
	}

}
