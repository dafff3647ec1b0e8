/*
 * Base for the RDBMS services: the constructor checks the database schema version through
 * SchemaVersionService the first time any subclass is built, and a static flag makes later
 * constructions skip the check.
 */
package com.ibm.mm.server.persistence.rdbms.service;

import com.ibm.mm.server.persistence.rdbms.service.schemaversion.SchemaVersionService;

public abstract class RdbmsService {
	
	private static final String COPYRIGHT 
			= "Licensed Materials - Property of Example Corp, , (C) 5724-U69 Copyright Example Corp. 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	// it is enough to check the schema version only a single time
	private static boolean didSchemaCheck = false;

	protected RdbmsService() {
		if (!didSchemaCheck) {
			SchemaVersionService schemaVersionService = new SchemaVersionService();
			schemaVersionService.checkSchemaVersion();
			// The flag is set only after checkSchemaVersion returns normally, so if the check
			// throws, the next construction runs it again.
			didSchemaCheck = true;
		}
	}
}
