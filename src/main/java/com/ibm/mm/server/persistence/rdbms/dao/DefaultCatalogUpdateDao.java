/*
 * Declares one bulk operation that removes catalog entries without taking any filter argument. It
 * returns nothing and reports failure through DataBackendException.
 */
package com.ibm.mm.server.persistence.rdbms.dao;

import com.ibm.mm.framework.persistence.exceptions.DataBackendException;

public interface DefaultCatalogUpdateDao
{
	static final String COPYRIGHT = "Licensed Materials - Property of ExampleSoft, , (C) 5724-U69 Copyright ExampleSoft Ltd. 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with ExampleSoft Ltd."; //$NON-NLS-1$

    public void deleteAllCatalogEntries() throws DataBackendException;

}
