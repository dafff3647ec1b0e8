package com.ibm.mm.server.persistence.rdbms.dao.ibatis;

import com.ibatis.dao.client.Dao;
import com.ibatis.dao.client.DaoManager;
import com.ibatis.dao.client.template.SqlMapDaoTemplate;
import com.ibatis.sqlmap.client.SqlMapExecutor;
import com.ibatis.common.util.PaginatedList;
import com.ibatis.sqlmap.client.SqlMapTransactionManager;
import com.ibatis.sqlmap.client.event.RowHandler;
import com.ibatis.sqlmap.engine.execution.BatchException;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Common superclass for DAO implementations. Intended to provide options and/or
 * services needed by most (if not all) DAO's.
 */
public class BaseDao extends SqlMapDaoTemplate implements Dao
{
    // Copyright
    protected static final String COPYRIGHT = "Licensed Materials - Property of IBM, , (C) 5724-U69 Copyright IBM Corp. 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
    private static final String LOG_CLASS = BaseDao.class.getName();
    private static final Logger LOGGER = Logger.getLogger(LOG_CLASS,
            "com.ibm.mm.server.persistence.rdbms.resources.Messages");   
    
    /** 
     The DaoManager this DAO was created with
    */
    protected DaoManager _daoManager;

    /**
     * Basic Constructor
     * @param mgr The DaoManager
     */
    public BaseDao(DaoManager mgr)
    {
        super(mgr);
        _daoManager = mgr;
    }

    // Constants for supported databases
    public final static int NOT_SET = -1;
    /**
     * These values index dbTypeNames, so their order must match that array. NOT_SET (-1) is not a
     * valid index.
     */
    public final static int UNKNOWN = 0;
    public final static int DB2 = 1;
    public final static int CLOUDSCAPE = 2;
    public final static int ORACLE = 3;

    private static String[] dbTypeNames = { "UNKNOWN", "DB2", "CLOUDSCAPE", "ORACLE" };
    
    /** Database type */
    private static int _dbType = NOT_SET;

    /**
     * Get the database type, detecting it on first use.
     * @return the database type
     */
    public int getDbType()
    {
        // _dbType is static and shared by every DAO instance. Once it holds anything other than
        // NOT_SET, it is never detected again.
        if (_dbType == NOT_SET)
        {
            setDbType();
        }
        return _dbType;
    }
    
    /**
     * Detects the database type from the current connection's driver
     * and product names.
     */
    public void setDbType()
    {
        SqlMapTransactionManager sqlTranMgr = super.getSqlMapTransactionManager();
        Connection connection = null;
        
        // Returning before _dbType is assigned leaves it NOT_SET, so the next getDbType call tries
        // again.
        if (sqlTranMgr == null)
        {
            return;
        }

        try
        {
            connection = sqlTranMgr.getCurrentConnection();
            if(connection == null)
                return;
            
            // Set before the metadata is read. A null metadata or a SQLException from here on
            // still ends detection as UNKNOWN, with no retry.
            _dbType = UNKNOWN;
            DatabaseMetaData metaData = connection.getMetaData();
            if(metaData == null)
            {
                return;
            }
            String drvrName = metaData.getDriverName();
            if(drvrName == null)
            {
                // no driver name, assume DB2
                _dbType = DB2;
                return;
            }
            // Prefix matching is done in upper case. A driver name that matches no prefix leaves
            // UNKNOWN.
            drvrName = drvrName.toUpperCase();
            if(drvrName.startsWith("CLOUDSCAPE"))
                _dbType = CLOUDSCAPE;
            else if(drvrName.startsWith("IBM DB2"))
            {
                // Can be either CLOUDSCAPE or DB2
                String prodName = metaData.getDatabaseProductName();
                // Under an "IBM DB2" driver, a missing product name counts as DB2.
                if(prodName == null)
                    _dbType = DB2;
                else if(prodName.toUpperCase().startsWith("CLOUDSCAPE"))
                    _dbType = CLOUDSCAPE;
                else
                    _dbType = DB2;
            }
            else if(drvrName.startsWith("ORACLE"))
            {
                _dbType = ORACLE;
            }
                      
            return;
        }
        catch(SQLException sqle)
        {
            return;
        }
    }

    @SuppressWarnings("deprecation")
    public SqlMapExecutor getSqlMapExecutor()
    {
        // Each call wraps a new LoggedSqlMapExecutor, so a method should fetch one and reuse it
        // for all its statements.
        return new LoggedSqlMapExecutor(super.getSqlMapExecutor());
    }
    
    // SqlMapExecutor methods that SqlMapDaoTemplate does not hold, handed to the executor
    public Object insert(String id) throws SQLException { return getSqlMapExecutor().insert(id); }
    public int update(String id) throws SQLException { return getSqlMapExecutor().update(id); }
    public int delete(String id) throws SQLException { return getSqlMapExecutor().delete(id); }
    public Object queryForObject(String id) throws SQLException { return getSqlMapExecutor().queryForObject(id); }
    public List queryForList(String id) throws SQLException { return getSqlMapExecutor().queryForList(id); }
    public List queryForList(String id, int skip, int max) throws SQLException { return getSqlMapExecutor().queryForList(id, skip, max); }
    public void queryWithRowHandler(String id, RowHandler rowHandler) throws SQLException { getSqlMapExecutor().queryWithRowHandler(id, rowHandler); }
    public PaginatedList queryForPaginatedList(String id, int pageSize) throws SQLException { return getSqlMapExecutor().queryForPaginatedList(id, pageSize); }
    public List executeBatchDetailed() throws SQLException, BatchException { return getSqlMapExecutor().executeBatchDetailed(); }

    /**
     * Returns a logged SqlMapExecutor
     * @param serviceClass Usually the service we are in
     * @param methodName The method we are in
     * @return a loggedSqlMapExecutor for serviceClass and methodName
     */
    public SqlMapExecutor getSqlMapExecutor(String serviceClass, String methodName)
    {
        return new LoggedSqlMapExecutor(super.getSqlMapExecutor(), serviceClass, methodName);
    }

    private ExecutionContext _ec = null;
    /**
     * Created lazily, one per DAO instance.
     */
    protected ExecutionContext getExecutionContext()
    {
        if (_ec == null)
            _ec = new ExecutionContext();
        return _ec;
    }
    
    /**
     * Sets the dbType option needed to generate the correct sql statement
     * for the current database.
     * 
     * @param options The options
     * @return The database type
     */
    protected int setupDbTypeOptions(Map<String, String> options)
    {
        // An undetected type (NOT_SET) is written as UNKNOWN, since -1 is not a valid index of
        // dbTypeNames. The returned _dbType equals dbType here.
        int dbType = getDbType(); 
        options.put("dbType", dbTypeNames[dbType == NOT_SET ? UNKNOWN : dbType]);
        return _dbType;
    }
    
    /**
     * Logs the Sql Exception and its chained next exceptions
     * @param ex the exception to log
     * @param method the method the exception occurred in
     */
    protected void logSqlException(SQLException ex, String method)
    {
        // Recurses down getNextException, writing one SEVERE record per chained exception, all
        // under the same method name.
        LogRecord rec = buildLogRecordForException(ex, method);
        LOGGER.log(rec);
        SQLException nextEx = ex.getNextException();
        if(nextEx != null)
            logSqlException(nextEx, method);
    }
    
    /**
     * Builds a LogRecord for the given method
     * @param ex the exception to log
     * @param method the method the exception occurred in
     * @return the log record
     */
    private LogRecord buildLogRecordForException(SQLException ex, String method)
    {
        // "SQLEXCEPTION_2" is a key in the logger's resource bundle. Its parameters are {0} error
        // code, {1} SQLState and {2} localized message.
        LogRecord rec = new LogRecord(Level.SEVERE, "SQLEXCEPTION_2");
        rec.setResourceBundle(LOGGER.getResourceBundle());
        rec.setResourceBundleName(LOGGER.getResourceBundleName());
        rec.setThrown(ex);
        Object[] args = {ex.getErrorCode(),ex.getSQLState(), ex.getLocalizedMessage()};
        rec.setParameters(args);
        rec.setSourceClassName(LOG_CLASS);
        rec.setSourceMethodName(method);
        return rec;
    }
}
