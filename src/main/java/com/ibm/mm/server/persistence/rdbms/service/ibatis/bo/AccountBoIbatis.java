package com.ibm.mm.server.persistence.rdbms.service.ibatis.bo;

import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.GuidGenerator;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.dao.AccountDao;
import com.ibm.mm.server.persistence.rdbms.model.AccountDB;

import java.util.Date;

public class AccountBoIbatis extends BaseBoIbatis {
	
	private static final String COPYRIGHT = 
		"Licensed Materials - Property of IBM, , " + //$NON-NLS-1$
		"(C) 5724-U69 " + //$NON-NLS-1$
		"Copyright IBM Corp. 2008, 2010" + //$NON-NLS-1$
		" - All Rights reserved. US Government Users Restricted Rights - " + //$NON-NLS-1$
		"Use, duplication or disclosure restricted by GSA ADP Schedule " + //$NON-NLS-1$
		"Contract with IBM Corp."; //$NON-NLS-1$

    /**
     * Reference to a logger for logging any warning or errors.
     */
    private static final LogMgr LOGGER = Log.get("com.ibm.mm.server.persistence.rdbms.resources.Messages", AccountBoIbatis.class);
    
    private AccountDao _dao = null;

    /**
     * Creates the account business object.
     * 
     * @param ec The current {@link ExecutionContext} object.
     * @throws DataBackendException
     */
	public AccountBoIbatis(ExecutionContext ec) throws DataBackendException {
		super(ec);
		_dao = getDaoFactory().getAccountDao();
    }

	/**
	 * Returns the same object it was given, once the DAO insert has completed.
	 */
	public AccountDB insertAccount(AccountDB adb)
			throws DataBackendException {
			_dao.insertAccount(adb);
			return adb;
	}
	
	public AccountDB getAccountByExternalId(String externalId) 
			throws DataBackendException {
			return _dao.getAccountByExternalId(externalId);
	}
	
	public AccountDB getAccountByOid(String oid) 
			throws DataBackendException {
			return _dao.getAccountByOid(oid);
	}
	
	/**
	 * Returns the account for the external id and creates it when none exists. The first lookup
	 * runs without the lock, so existing accounts are returned without waiting.
	 */
	public AccountDB provisionAccount(String externalId) 
			throws DataBackendException {
		if(LOGGER.isTraceDebugEnabled()){
			LOGGER.traceDebug("provisionAccount", "provision account for: " + externalId);
		}	
		AccountDB adb = null;
		adb = getAccountByExternalId(externalId);
		if (adb == null) {
			adb = provision(externalId);
		}
		return adb;
	}
	
	/**
	 * Synchronize the process of provisioning an account, so that  
	 * only one account is created at a time.
	 * 
	 * @param externalId
	 * @return the account
	 * @throws DataBackendException
	 */
	private synchronized AccountDB provision(String externalId) 
		throws DataBackendException { 
		
		// Checked again under the lock because another caller may have created the account between
		// the unlocked lookup and entering here. Without this check a second account with the same
		// external id could be inserted. The lock is this object, so only callers sharing this
		// instance are serialized.
		AccountDB adb = getAccountByExternalId(externalId);
		if (adb == null) {
			if(LOGGER.isTraceDebugEnabled()){
				LOGGER.traceDebug("provisionAccount", "need to create a new account for: " + externalId);
			}
			adb = new AccountDB();
			// One Date serves both fields, so a new account has equal created and modified times.
			Date now = new Date();
			adb.setOid(GuidGenerator.getNewGuid());
			adb.setExternalId(externalId);
			adb.setCreatedDate(now);
			adb.setModifiedDate(now);
			insertAccount(adb);
		}
		return adb;
	}
	
	
}
