package com.ibm.mm.server.persistence.rdbms.dao;

import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.model.PreferenceDB;
import com.ibm.mm.server.persistence.rdbms.model.PreferenceValueDB;

import java.util.List;
import java.util.Set;

/** 
 * Data Access Object to work with Preferences
 * 
 * @see PreferenceDB
 * @see PreferenceValueDB
 */
public interface PreferencesDao 
{
	public static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, " + //$NON-NLS-1$
	", " + //$NON-NLS-1$
	"(C) 5724-U69 Copyright Example Vendor 2008 - All Rights reserved. " + //$NON-NLS-1$
	"US Government Users Restricted Rights - " + //$NON-NLS-1$
	"Use, duplication or disclosure restricted by " + //$NON-NLS-1$
	"GSA ADP Schedule Contract with Example Vendor." ; //$NON-NLS-1$

	/**
	 * Insert a preference into the database. 
	 * @param pref preference to insert
	 * @return the inserted preference object
	 * @throws DataBackendException if the insert fails
	 */
	public PreferenceDB insertPref( PreferenceDB pref ) throws DataBackendException;
	
	/**
	 * Look up a preference from its database identifier (OID). 
	 * 
	 * @param oid database identifier (OID)
	 * @return preference object
	 * @throws DataBackendException if an error occurs during lookup
	 */
	public PreferenceDB readPrefById( String oid ) throws DataBackendException;
	
	/**
	 * Read a preference from a known database identifier AND type
	 * @param oid database object identifier
	 * @param type preference type
	 * @return preference object, or null if not found
	 * @throws DataBackendException if the query fails
	 */
	public PreferenceDB readPrefByIdAndType( String oid, int type ) throws DataBackendException;
	
	/**
	 * Find the parent preference for any preference object. 
	 * 
	 * @param oid unique preference object identifier
	 * @return parent preference, or null if one is not found
	 * @throws DataBackendException if a database error occurs
	 */
	public PreferenceDB readParentPref( String oid ) throws DataBackendException;
	
	/** 
	 * Find all children of a preference node by identifier. 
	 * 
	 * @param oid identifier of the parent node
	 * @return list of zero or more children
	 * @throws DataBackendException if a error occurs during execution
	 */
	public List<PreferenceDB> readChildrenPref( String oid ) throws DataBackendException;

	/**
	 * Look up user preferences for an instance. 
	 * @param instId portal instance id
	 * @param accountOid portal user account id
	 * @return preference object
	 * @throws DataBackendException if an error occurs during lookup.
	 */
	public PreferenceDB readUserPrefFromInst( String instId, String accountOid ) throws DataBackendException;

	/**
	 * Find all preferences in the database of a particular preference type. 
	 * @param type preference type
	 * @return list with zero or more entries
	 * @throws DataBackendException if an error occurs during the invocation.
	 */
	public List<PreferenceDB> readAllPrefSetOfType( int type ) throws DataBackendException;
	
	/** 
	 * Get preferences from an arbitrary list of IDs. 
	 * @param oids list of OID values
	 * @return list of preferences. 
	 * @throws DataBackendException
	 */
	public List<PreferenceDB> readPrefList( List<String> oids ) throws DataBackendException;
	
	/**
	 * Delete a preference from the database. 
	 * 
	 * @param oid id of the preference to delete
	 * @throws DataBackendException if a database error occurs during deletion. 
	 */
	public void deletePref( String oid ) throws DataBackendException;

	/**
	 * Insert a preference value into the database. 
	 * 
	 * @param val value entry to insert
	 * @return PreferenceValueDB object
	 * @throws DataBackendException if an error occurs during the insert. 
	 */
	public PreferenceValueDB insertValue( PreferenceValueDB val ) throws DataBackendException;

	/**
	 * Insert a set of preference value entries into the database. 
	 * 
	 * @param values objects to insert
	 * @throws DataBackendException
	 */
	public void insertValueSet( Set<PreferenceValueDB> values ) throws DataBackendException;
	
	/**
	 * Find the values for a specific preference. 
	 * @param prefOid object identifier for the preference. 
	 * @return list of preference values
	 * @throws DataBackendException if an error occurs in execution.
	 */
	public List<PreferenceValueDB> readValuesForPreference( String prefOid ) throws DataBackendException;
	
	/**
	 * Find preference values for a list of preferences. 
	 *  
	 * @param prefOids list of preference object identifiers
	 * @return list containing zero or more entries for the preferences
	 * @throws DataBackendException if an error occurs during execution. 
	 */
	public List<PreferenceValueDB> readPrefValuesForPrefIdList( List<String> prefOids ) throws DataBackendException;
	
	/**
	 * Delete any preference values associated with the given preference.
	 * @param prefOid object identifier for the preference
	 */
	public void deleteValuesByPrefId( String prefOid ) throws DataBackendException;
	
}
