/*
 * Builds one shared iBatis DaoManager when the class is first loaded, reading the dao.xml resource
 * with the configured schemaName passed in as a property, and hands it out through getDaoManager.
 * Any failure, including a missing schemaName, is logged as fatal and rethrown, so class
 * initialization fails and no manager is ever handed out.
 */
package com.ibm.mm.server.persistence.rdbms.dao.ibatis;

import com.ibatis.common.resources.Resources;
import com.ibatis.dao.client.DaoManager;
import com.ibatis.dao.client.DaoManagerBuilder;
import com.ibm.mm.framework.Platform;
import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;

import java.io.Reader;
import java.util.Properties;

/**
 * Initializes and returns a DaoManager instance.
 *
 */
public class DaoConfig
{
	@SuppressWarnings("nls")
	private static final String COPYRIGHT = 
		"Licensed Materials - Property of Example Vendor, " + 
		", " +
		"(C) 5724-U69 Copyright Example Vendor 2008 - All Rights reserved. " + 
		"US Government Users Restricted Rights - " + 
		"Use, duplication or disclosure restricted by " +
		"GSA ADP Schedule Contract with Example Vendor.";

    /**
     * default logger
     */
    private static LogMgr LOGGER = Log.get("com.ibm.mm.widgets.resources.Messages", DaoConfig.class);

	/** 
	 * Static initializer for the DAO manager instance. 
	 */
	private static final DaoManager daoManager;
	static 
	{
		try {
			String resourceName = "com/ibm/mm/server/persistence/rdbms/resources/dao.xml";
			// Only null is rejected; an empty schemaName passes this check.
			String bindSchemaName = Platform.getInstance().getConfigService().getString("schemaName");
			
			//We must have a schemaName defined. If not, throw a runtime exception.
			if (bindSchemaName == null)
			{
				throw new RuntimeException ("Error initializing daoconfig, the schemaName configuration property does not exist");
			}
			
            Properties properties = new Properties();
            // Gives the builder the schema name as a configuration property alongside the XML.
            properties.put("schemaName", bindSchemaName);

            //Load the ibatis rdbms resources through this class's loader
            Resources.setDefaultClassLoader(DaoConfig.class.getClassLoader());
			Reader reader = Resources.getResourceAsReader(resourceName);
			// The reader is closed even when building the manager throws.
			try {
				daoManager = DaoManagerBuilder.buildDaoManager(reader,properties);
			}
			finally {
				reader.close();
			}
		}
		catch (Exception ex) {
            LOGGER.fatal("DaoManager","RDBMS_IBATIS_INIT_ERROR_1", new Object[]{ex.getMessage()});
			// The missing-schemaName exception is also caught here and wrapped again with this
			// message.
			throw new RuntimeException("error initializing daoconfig", ex);
		}
	}

	/**
	 * Returns the same instance to every caller, and it is never null, because the initializer
	 * either assigns it or throws.
	 */
	public static DaoManager getDaoManager() {
		return daoManager;
	}
	
}
