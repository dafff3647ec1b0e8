package com.ibm.mm.server.persistence.rdbms.dao.ibatis.config;

import com.ibatis.common.logging.LogFactory;
import com.ibatis.common.resources.Resources;
import com.ibatis.dao.client.DaoManager;
import com.ibatis.dao.client.DaoManagerBuilder;
import com.ibm.mm.framework.Platform;

import java.io.Reader;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handles dao configuration of ibatis for WAS and development environments
 * based upon whether the platform is WAS based
 * 
 * Initialization is handled via a static initializer 
 */
public class DaoConfig {
	protected static final String COPYRIGHT = "(C) Copyright Example Corp. All Rights reserved.";
	private static final String LOG_CLASS = DaoConfig.class.getName();
	private static final Level   LOG_LEVEL = Level.FINER;
	private static final Logger LOGGER = Logger.getLogger(LOG_CLASS, "com.ibm.mm.server.persistence.rdbms.resources.Messages");
	
	private static final String JNDI_SQL_MAP = "SqlMapConfig.xml";
	private static final String JDBC_SQL_MAP = "SqlMapJdbcConfig.xml";

	/**
	 * Assigned exactly once by the static initializer. If that initializer throws, the class fails
	 * to initialize, and any later use of DaoConfig fails too.
	 */
	private static final DaoManager daoManager;
	
	// static constructor
	static {
		// The log level is checked once at class load. Changing it later has no effect on this
		// initializer.
		final boolean isDebug = LOGGER.isLoggable(LOG_LEVEL);
		
		if(isDebug)
			LOGGER.entering(LOG_CLASS, "<clinit>");
		
		String dbSchemaName=null;
		
		try{

			// this is the dao-layer awareness property file, switching between ibatis sql map config files
			// and applying the database schema as attribute for sql queries
			final String DAOLAYER_ADMIN_CONFIG = "com/ibm/mm/server/persistence/rdbms/resources/dao.xml";

		    // database schema name (e.g. MASHUPS)
		    dbSchemaName = Platform.getInstance().getConfigService().getString("schemaName");
			// The schema name is required. Without it, class initialization aborts.
			if(dbSchemaName == null)
				throw new RuntimeException("Error initializing daoconfig, the schemaName configuration property does not exist");

			final Properties properties = new Properties();
			properties.put("schemaName", dbSchemaName);
			
			if(isDebug)
				LOGGER.log(LOG_LEVEL, "Schema name is {0}", dbSchemaName);
			
			String sqlResourceName;
			
			// WebSphere uses SqlMapConfig.xml. Any other platform uses the JDBC map, filled from
			// system properties or the JdbcConstants defaults.
			if (Platform.getInstance().isWASBased()) 
			{
				sqlResourceName = JNDI_SQL_MAP;
				
				if(isDebug)
					LOGGER.log(LOG_LEVEL, "WebSphere based environment found, using DataPool Configuration");
			} 
			else 
			{
				sqlResourceName = JDBC_SQL_MAP;
				
				if(isDebug)
					LOGGER.log(LOG_LEVEL, "Generic-Webserver (development) environment found, using JDBC Configuration");

				/** Checking for development environment parameters */
				String     jdbcDriver = System.getProperty(JdbcConstants.PROPERTY_JDBC_DRIVER);
				// Each JDBC setting falls back to its default on its own. For example, setting
				// only jdbc.connectionurl still uses the default driver, user and password.
				if (jdbcDriver == null)
					jdbcDriver = JdbcConstants.DEFAULT_JDBC_DRIVER;
				
				String     jdbcURL = System.getProperty(JdbcConstants.PROPERTY_JDBC_CONNECTION_URL);
				if (jdbcURL == null)
					jdbcURL = JdbcConstants.DEFAULT_JDBC_CONNECTION_URL;

				String   jdbcUserId = System.getProperty(JdbcConstants.PROPERTY_JDBC_USERNAME);
				if (jdbcUserId == null)
					jdbcUserId = JdbcConstants.DEFAULT_JDBC_USERNAME;
	
				String   jdbcPassword = System.getProperty(JdbcConstants.PROPERTY_JDBC_PASSWORD);
				if (jdbcPassword == null)
					jdbcPassword = JdbcConstants.DEFAULT_JDBC_PASSWORD;
				
				properties.put(JdbcConstants.PROPERTY_JDBC_DRIVER, jdbcDriver);
				properties.put(JdbcConstants.PROPERTY_JDBC_CONNECTION_URL, jdbcURL);
				properties.put(JdbcConstants.PROPERTY_JDBC_USERNAME, jdbcUserId);
				properties.put(JdbcConstants.PROPERTY_JDBC_PASSWORD, jdbcPassword);
				
				if(isDebug) {
					LOGGER.log(LOG_LEVEL, "JDBC Driver:         {0}", jdbcDriver);
					LOGGER.log(LOG_LEVEL, "JDBC Connection-URL: {0}", jdbcURL);
					LOGGER.log(LOG_LEVEL, "JDBC Username:       {0}", jdbcUserId);
					// The password is never written to the log. Only a mask is logged.
					LOGGER.log(LOG_LEVEL, "JDBC Password:       {0}", "********");
				}
			
			}
			
			if(isDebug)
				LOGGER.log(LOG_LEVEL, "Using {0} as SqlMap configuration", new Object[]{sqlResourceName});
			
			// Tells dao.xml which SqlMap configuration file to load.
			properties.put("sqlMapName", sqlResourceName);
						
			// use this platform specific classloader, to avoid classloader issues with ibatis
			// when lazy loading some stuff
			Resources.setDefaultClassLoader(DaoConfig.class.getClassLoader());

			// build dao manager based on static ibatis xml config file and the chosen ibatis sql map config file
			Reader reader = Resources.getResourceAsReader(DAOLAYER_ADMIN_CONFIG);
			try {
				daoManager = DaoManagerBuilder.buildDaoManager(reader, properties);
			}
			finally {
				reader.close();
			}
			
			if(isDebug)
				LOGGER.log(LOG_LEVEL, "Switching to java logging for IBATIS logger");

			// use java logging, so it gets logged into our context
			LogFactory.selectJavaLogging();			

		} catch(Exception e) {
			
			// Only the message text is logged. The full cause travels inside the wrapped
			// RuntimeException.
			LOGGER.log(Level.SEVERE, "RDBMS_IBATIS_INIT_ERROR_1", new Object[]{e.getMessage()});
			throw new RuntimeException("error initializing daoconfig", e);
		}
		
		if(isDebug)
			LOGGER.exiting(LOG_CLASS, "<clinit>");
	}
	
	/**
	 * Returns the configured dao manager.
	 */
	public static DaoManager getDaoManager() {
		// Never null once the class has loaded, because a failed initializer prevents loading.
		return daoManager;
	}	

}
