/*
 * Reads and writes account rows through iBATIS SQL map statements, and translates between an
 * account's external id and its internal oid. The instance methods take the logging executor that
 * BaseDao wraps around the template's executor. When a SQLException occurs, they log it together
 * with every exception chained after it, then rethrow it as a DataBackendException. The two static
 * helpers work on member UIDs. They strip a "_group_uniqueID" suffix and look the account up
 * through AccountBoIbatis inside an ExecutionContext they open themselves. If no account is found,
 * they return the input unchanged.
 */
package com.ibm.mm.server.persistence.rdbms.dao.ibatis;

import com.ibatis.dao.client.DaoManager;
import com.ibatis.sqlmap.client.SqlMapExecutor;
import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.dao.AccountDao;
import com.ibm.mm.server.persistence.rdbms.model.AccountDB;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.AccountBoIbatis;

import java.sql.SQLException;
import java.util.List;

public class AccountDaoSqlMap extends BaseDao implements AccountDao
{
    // Copyright
    private static final String COPYRIGHT = "Licensed Materials - Property of IBM, , (C) 5724-U69 Copyright IBM Corp. 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * This framework logger handles the trace and warn output here; logSqlException writes through
     * BaseDao's own java.util.logging logger instead.
     */
    private static final LogMgr LOGGER = Log.get("com.ibm.mm.server.persistence.rdbms.resources.Messages",
        AccountDaoSqlMap.class);

    /**
     * Constructor.
     * 
     * @param mgr The DaoManager for this object
     */
    public AccountDaoSqlMap(DaoManager mgr)
    {
        super(mgr);
    }

    public AccountDB insertAccount(AccountDB account)
        throws DataBackendException
    {
        try
        {
            SqlMapExecutor sqlMapExec = getSqlMapExecutor();
            // The method returns the same instance it was given, not the value that the insert
            // call returns.
            sqlMapExec.insert("insertAccount", account);
            return account;
        }
        catch (SQLException ex)
        {
            this.logSqlException(ex, "insertAccount");
            throw new DataBackendException(
                "error creating account with external id {0}",
                new String[] { account.getExternalId() }, ex);
        }
    }

    @SuppressWarnings("unchecked")
    public AccountDB getAccountByExternalId(String externalId)
        throws DataBackendException
    {
        AccountDB account = null;

        if (LOGGER.isTraceDebugEnabled())
        {
            LOGGER.traceEntry("getAccountByExternalId","externalId: " + externalId);
        }
        
        try
        {
            SqlMapExecutor sqlMapExec = getSqlMapExecutor();
            // A list query is used so that every row matching the external id comes back and
            // duplicates can be reported rather than silently hidden.
            List<?> accountList = sqlMapExec.queryForList(
                "readAccountByExternalId", externalId);

            // A null or empty result leaves account null, and null is what the caller receives for
            // an unknown external id.
            if (accountList != null && !accountList.isEmpty())
            {
                // *** should only ever get a single account back ***
                account = (AccountDB) accountList.get(0);

                // *** check for large list size (data integrity problem)
                //     and show warning ***
                if (LOGGER.isWarnEnabled() && accountList.size() > 1)
                {
                    // When more rows come back, the first one wins; with 3 rows this logs one
                    // summary line, three "internal id" lines and one "using" line, but only if
                    // warn logging is enabled.
                    LOGGER.warn("getAccountByExternalId",
                        "***** Found " + accountList.size() + 
                        " internal ids for the external id: " + externalId);
                    for (int i = 0; i < accountList.size(); i++)
                    {    
                        LOGGER.warn("getAccountByExternalId",
                            "     internal id: " + accountList.get(i));                        
                    }
                    LOGGER.warn("getAccountByExternalId",
                        "***** using this internal id: " + account);
                }
            }
        }
        catch (SQLException ex)
        {
            this.logSqlException(ex, "getAccountByExternalId");
            throw new DataBackendException(
                "error reading account with external id {0}",
                new String[]
                {
                    externalId
                }, ex);
        }
        
        if (LOGGER.isTraceDebugEnabled())
        {
            if (account != null)
            {
                LOGGER.traceExit("getAccountByExternalId","external id: " + externalId + 
                    ", internal id: " + account.getOid());
            }
            else
            {
                // Here account is null, so the trace reads "internal id: null".
                LOGGER.traceExit("getAccountByExternalId","external id: " + externalId + 
                    ", internal id: " + account);
            }
        }

        return account;
    }

    public AccountDB getAccountByOid(String oid)
        throws DataBackendException
    {
        try
        {
            SqlMapExecutor sqlMapExec = getSqlMapExecutor();
            // The statement's result is cast directly, so the caller gets null when no row matches
            // the oid.
            return (AccountDB) sqlMapExec.queryForObject("readAccountByOid", oid);
        }
        catch (SQLException ex)
        {
            this.logSqlException(ex, "getAccountByOid");
            throw new DataBackendException(
                "error reading account with oid {0}", new String[]
                {
                    oid
                }, ex);
        }
    }
    
    /**
     * Example: "abc_group_uniqueID" gives pos 3, so the lookup uses "abc"; if the account's oid is
     * "X", the method returns "X_group_uniqueID". The suffix is appended even when the input had
     * none, and it is only stripped when at least one character precedes it.
     */
    public static String getInternalMemberUid(String externalMemberUid,
        boolean provision)
        throws DataBackendException
    {
        String internalMemberUid = externalMemberUid;
        String externalId = externalMemberUid;
        // remove the group id
        String groupId = "_group_uniqueID";
        int pos = internalMemberUid.indexOf(groupId);
        if (pos > 0)
        {
            externalId = externalId.substring(0, pos);
        }
        if (LOGGER.isTraceDebugEnabled())
        {
            LOGGER.traceDebug("getInternalMemberUid",
                "find account by external id: " + externalId);
        }
        // Each call gets its own context rather than the DAO's; it must be opened before begin,
        // and the finally block closes it even when the lookup throws, in which case commit is
        // skipped.
        ExecutionContext executionContext = new ExecutionContext();
        executionContext.open();
        AccountDB account = null;
        try
        {
            AccountBoIbatis accountBO =
                new AccountBoIbatis(executionContext);
            executionContext.begin();
            // When provision is true, the account is obtained through provisionAccount; when it is
            // false, this is a plain read that may return null.
            if (provision)
            {
                account = accountBO.provisionAccount(externalId);
            }
            else
            {
                account = accountBO.getAccountByExternalId(externalId);
            }
        
            executionContext.commit();
        }
        finally
        {
            executionContext.close();
        }
        // With no account, the original UID is returned, suffix and all.
        if (account != null)
        {
            // re-append the group id
            internalMemberUid = account.getOid() + groupId;
        }
        return internalMemberUid;
    }
    
    /**
     * This is the inverse lookup: it strips the suffix, reads the account by oid and returns its
     * external id without re-appending the suffix; "X_group_uniqueID" reads oid "X" and could
     * return "abc". If no account is found, the input is returned unchanged.
     */
    public static String getExternalMemberUid(String internalMemberUid)
        throws DataBackendException
    {
        String externalMemberUid = internalMemberUid;
        String internalId = internalMemberUid;
        // remove the group id
        String groupId = "_group_uniqueID";
        int pos = internalId.indexOf(groupId);
        if (pos > 0)
        {
            internalId = internalId.substring(0, pos);
        }
        if (LOGGER.isTraceDebugEnabled())
        {
            LOGGER.traceDebug("getExternalMemberUid",
                "find account by internal id: " + internalId);
        }
        ExecutionContext executionContext = new ExecutionContext();
        executionContext.open();
        AccountDB account = null;
        try
        {
            AccountBoIbatis accountBO =
                new AccountBoIbatis(executionContext);
            executionContext.begin();
            account = accountBO.getAccountByOid(internalId);
            executionContext.commit();
        }
        finally
        {
            executionContext.close();
        }
        if (account != null)
        {
            externalMemberUid = account.getExternalId();
        }
        return externalMemberUid;
    }

    
}
