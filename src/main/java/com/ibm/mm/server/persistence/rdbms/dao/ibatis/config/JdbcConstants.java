/*
 * Provides the fallback settings for an embedded Derby connection, which DaoConfig uses outside
 * WebSphere-based platforms. It also names the system properties that override those settings.
 */
package com.ibm.mm.server.persistence.rdbms.dao.ibatis.config;

/**
 * Constants for JDBC properties (URL, Username, Password, etc.) for development environment
 */
public class JdbcConstants {
	/** Development environment settings */
	public static final String DEFAULT_JDBC_DRIVER         = "org.apache.derby.jdbc.EmbeddedDriver";
	public static final String DEFAULT_JDBC_CONNECTION_URL = "jdbc:derby:MashupDB";
	public static final String DEFAULT_JDBC_USERNAME       = "MASHUPS";
	public static final String DEFAULT_JDBC_PASSWORD       = "";
	
	/**
	 * These keys are used both to look up system properties and to pass the chosen values to the
	 * dao manager builder.
	 */
	public static final String PROPERTY_JDBC_DRIVER         = "jdbc.driver";
	public static final String PROPERTY_JDBC_CONNECTION_URL = "jdbc.connectionurl";
	public static final String PROPERTY_JDBC_USERNAME       = "jdbc.username";
	public static final String PROPERTY_JDBC_PASSWORD       = "jdbc.password";
}
