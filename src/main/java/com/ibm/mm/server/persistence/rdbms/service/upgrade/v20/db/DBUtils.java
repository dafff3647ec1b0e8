package com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.db;

import com.ibm.mm.framework.persistence.exceptions.DataBackendException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Common database utilities used for the database migration script.
 */
public class DBUtils 
{
    /**
     * Prefix of the component environment namespace in JNDI. It is tried only when the bare name
     * yields null or its lookup fails.
     */
    private static final String DEV_DATASOURCE_PREFIX = "java:comp/env/";
    
    /**
     * Looks up a data source by its JNDI name.
     * 
     * @param jndiDatasourceName
     * @return the data source found
     * @throws DataBackendException if the lookup fails or finds nothing
     */
    public static DataSource getDataSource(String jndiDatasourceName) throws DataBackendException
    {
        DataSource ds = null;
        
        try
        {
            InitialContext ic = new InitialContext();
            
            try {
                ds = (DataSource)ic.lookup(jndiDatasourceName);
            } catch (NamingException e) {
                ds = null;
            }
            // The bare name is tried first; a failed bare lookup counts as null. Only a null from
            // both lookups raises the not-found error.
            if (ds == null) {
                // retry with the "java:comp/env/" prefix
                ds = (DataSource)ic.lookup(DEV_DATASOURCE_PREFIX + jndiDatasourceName);
                
                if (ds == null) {
                    throw new DataBackendException("The Datasource " + jndiDatasourceName + " could not be found");
                }
            }
            
            return ds;
        }
        catch (NamingException e)
        {
            // Only the message of the NamingException survives in the DataBackendException, so the
            // trace is printed here first.
            e.printStackTrace();
            throw new DataBackendException(e.getMessage());
        }
    }
    
    /**
     * These close helpers accept null and swallow SQLException, so they can run in finally blocks
     * without masking an earlier exception.
     */
    public static void closeConnection(Connection conn)
    {
        if (conn != null)
        {
            try
            {
                conn.close();
                conn = null;
            }
            catch (SQLException e) {}
        }
    }
    
    public static void closeResultSet(ResultSet rs)
    {
        if (rs != null)
        {
            try
            {
                rs.close();
                rs = null;
            }
            catch (SQLException e) {}
        }
    }
    
    public static void closeStatement(Statement stmt)
    {
        if (stmt != null)
        {
            try
            {
                stmt.close();
                stmt = null;
            }
            catch (SQLException e) {}
        }
    }
}
