package com.ibm.mm.server.persistence.rdbms.service.account;

import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.framework.util.StringUtil;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.model.AccountDB;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.AccountBoIbatis;

/**
 * Account helper to call IBatis utility classes to test account persistence.
 * 
 *
 */
public class AccountService {
  
  private final static String COPYRIGHT =
    "Licensed Materials - Property of Sample Vendor, " +
    ", (C) 5724-U69 Copyright Sample Vendor 2008 - " +
    "All Rights reserved. US Government Users Restricted Rights - " +
    "Use, duplication or disclosure restricted by GSA ADP Schedule " +
    "Contract with Sample Vendor.";

  private static final LogMgr LOGGER = Log.get(AccountService.class);
  
  /**
   * Provision the specified user id by calling IBatis utilities to do the provisioning.
   * 
   * @param externalId
   *          The user id to be saved.
   * @throws DataBackendException
   */
  public AccountDB provisionAccount(String externalId) throws DataBackendException {
    
    ExecutionContext execContext = null;

    execContext = new ExecutionContext();
    
    // open is outside the try, so a failing open is not followed by close.
    execContext.open();

    try {
      execContext.begin();

      AccountBoIbatis acctManager = new AccountBoIbatis(execContext);

      AccountDB acct = acctManager.provisionAccount(externalId);
      
      execContext.commit();
      
      return acct;
    } catch (DataBackendException e) {
      if (LOGGER.isErrorEnabled()) {
        String msg = StringUtil.format(
            "Error provisioning account with external id {0}", externalId);
        // Only the message is logged. The exception itself reaches the caller through the rethrow
        // below.
        LOGGER.error("provisionAccount", msg, null);
      }
      
      // Rollback before rethrowing, so the uncommitted provisioning work is discarded rather than
      // left to close.
      execContext.rollback();
        
      throw e;
    } finally { 
      execContext.close();
    }
  }
  
  /**
   * Save the specified account information by calling IBatis utilities to insert the account.
   * 
   * @param account
   *          The account to be saved.
   * @throws DataBackendException
   */
  public AccountDB insertAccount(AccountDB account) throws DataBackendException {
    
    ExecutionContext execContext = null;

    execContext = new ExecutionContext();
    
    execContext.open();

    try {
      execContext.begin();

      AccountBoIbatis acctManager = new AccountBoIbatis(execContext);

      AccountDB acct = acctManager.insertAccount(account);
      
      execContext.commit();
      
      return acct;
    } catch (DataBackendException e) {
      if (LOGGER.isErrorEnabled()) {
        String msg = StringUtil.format(
            "Error inserting account with external id {0}", account.getExternalId());
        LOGGER.error("insertAccount", msg, null);
      }
      
      execContext.rollback();
        
      throw e;
    } finally { 
      execContext.close();
    }
  }
  

  /**
   * Retrieve the account by calling the retrieve method in the IBatis utilities.
   * 
   * @param externalId The id of the account to be retrieved. 
   * @return The account that was retrieved.
   * @throws DataBackendException
   */
  public AccountDB getAccountByExternalId(String externalId) throws DataBackendException {
    
    ExecutionContext execContext = null;

    execContext = new ExecutionContext();
    
    execContext.open();

    try {
      execContext.begin();

      AccountBoIbatis acctManager = new AccountBoIbatis(execContext);

      AccountDB acct = acctManager.getAccountByExternalId(externalId);
      
      execContext.commit();
      
      return acct;
    } catch (DataBackendException e) {
      if (LOGGER.isErrorEnabled()) {
        String msg = StringUtil.format(
            "Error retrieving account with external id {0}", externalId);
        LOGGER.error("getAccountByExternalId", msg, null);
      }
        
      throw e;
    } finally { 
      execContext.close();
    }
  }
  
  /**
   * Retrieve the account by calling the retrieve method in the IBatis utilities.
   * 
   * @param oid The oid of the account to be retrieved. 
   * @return The account that was retrieved.
   * @throws DataBackendException
   */
  public AccountDB getAccountByOid(String oid) throws DataBackendException {
    
    ExecutionContext execContext = null;

    execContext = new ExecutionContext();
    
    execContext.open();

    try {
      execContext.begin();

      AccountBoIbatis acctManager = new AccountBoIbatis(execContext);

      AccountDB acct = acctManager.getAccountByOid(oid);
      
      execContext.commit();
      
      return acct;
    } catch (DataBackendException e) {
      if (LOGGER.isErrorEnabled()) {
        String msg = StringUtil.format(
            "Error retrieving account with oid {0}", oid);
        LOGGER.error("getAccountByOid", msg, null);
      }
        
      throw e;
    } finally { 
      execContext.close();
    }
  }

  /**
   * Manual check against a live database. It provisions a fixed external id, then reads it back.
   * Any exception is printed and not rethrown.
   */
  public static void main(String[] args){

    try{

      System.out.println("***** RUNNING ACCOUNT SERVICE TEST *****");

      final AccountService accountService = new AccountService();

      String extId = "externalId_johndoe";

      System.out.println("-- Provisioning account: " + extId);

      accountService.provisionAccount(extId);

      System.out.println("-- Retrieving account: " + extId);

      AccountDB acct = accountService.getAccountByExternalId(extId);

      if(acct == null){
        System.out.println("Account is null");
      }
      else{
        System.out.println("-- Retrieved acct oid: "+acct.getOid()+" externalId: "+acct.getExternalId());
      }

    }
    catch(Exception e){
      e.printStackTrace();
    }
  }

}
