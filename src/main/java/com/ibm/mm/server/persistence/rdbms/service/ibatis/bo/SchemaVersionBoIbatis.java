/*
 * Reads the stored version of a named schema by forwarding to a SchemaVersionDao, which is taken
 * from the base class's DAO factory when the object is built.
 */
package com.ibm.mm.server.persistence.rdbms.service.ibatis.bo;

import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.dao.SchemaVersionDao;
import com.ibm.mm.server.persistence.rdbms.model.SchemaVersion;

public class SchemaVersionBoIbatis extends BaseBoIbatis {	
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, " +
	", (C) 5724-U69 Copyright Example Corp. 2008, 2010 - All Rights reserved. " +
	"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	private SchemaVersionDao _dao = null;
	
	public SchemaVersionBoIbatis(final ExecutionContext ctx)
	    throws DataBackendException {
		super(ctx);
		_dao = getDaoFactory().getSchemaVersionDao();
	}
	
	/**
	 * readSchemaVersion
	 * 
	 * @param schemaName
	 * @return
	 * @throws DataBackendException
	 */
	public SchemaVersion readSchemaVersion(String schemaName)
	    throws DataBackendException {
		// Delegates to the DAO's getSchemaVersion under a read name and returns the result as the
		// DAO gives it.
		return _dao.getSchemaVersion(schemaName);
	}
  
}
