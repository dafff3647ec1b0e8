/*
 * Hands out a new FragmentResourceHomeImplRdbms on every getResourceHome call; the home keeps no
 * instance state, so separate instances behave alike.
 */
package com.ibm.mm.server.persistence.rdbms.service.fragment;

import com.ibm.mm.framework.persistence.PersistenceProvider;
import com.ibm.mm.framework.persistence.ResourceHome;

public class FragmentPersistenceProviderImplRdbms implements PersistenceProvider {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., , (C) 5724-U69 Copyright Example Corp. 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	public ResourceHome getResourceHome() {
		return new FragmentResourceHomeImplRdbms();
	}
}
