/*
 * Declares a single lookup that returns the SchemaVersion stored for a component, chosen by a
 * component-name string. Failure is reported through DataBackendException.
 */
package com.ibm.mm.server.persistence.rdbms.dao;

import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.model.SchemaVersion;

public interface SchemaVersionDao
{
	static final String COPYRIGHT = "Licensed Materials - Property of ExampleSoft, , (C) 5724-U69 Copyright ExampleSoft Ltd. 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with ExampleSoft Ltd."; //$NON-NLS-1$

    public SchemaVersion getSchemaVersion(String compName) throws DataBackendException;

}
