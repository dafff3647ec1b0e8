package com.ibm.mm.server.persistence.rdbms.dao;

import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.model.AccountDB;

/**
 * Data access for accounts. An account is looked up either by its own oid or by an external id.
 * The getAccountByExternalId parameter is named cacheKey, but the value passed is the external id.
 * insertAccount hands back an AccountDB after the insert.
 */
public interface AccountDao {

static final String COPYRIGHT = "Licensed Materials - Property of ExampleSoft, , (C) 5724-U69 Copyright ExampleSoft Ltd. 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with ExampleSoft Ltd."; //$NON-NLS-1$

	/**
	 * Inserts a new account
	 * @param accountDB AccountDB to be inserted
	 * @return AccountDB which has been inserted
	 * @throws DataBackendException if fails.
	 */
	public AccountDB insertAccount(AccountDB accountDB) throws DataBackendException;

	/**
	 * Gets an account
	 * @param cacheKey key to an account
	 * @return AccountDB found
	 * @throws DataBackendException if fails.
	 */
	public AccountDB getAccountByExternalId(String cacheKey) throws DataBackendException;

	/**
	 * Gets an account based on an oid
	 * @param oid key to an account
	 * @return AccountDB found
	 * @throws DataBackendException if fails.
	 */
	public AccountDB getAccountByOid(String oid) throws DataBackendException;

}
