package com.ibm.mm.server.persistence.rdbms.dao.ibatis;

import com.ibatis.dao.client.DaoManager;
import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.dao.PreferencesDao;
import com.ibm.mm.server.persistence.rdbms.model.PreferenceDB;
import com.ibm.mm.server.persistence.rdbms.model.PreferenceValueDB;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Implementation of {@link PreferencesDao} tied to IBatis SqlMaps engine
 */
public class PreferencesDaoSqlMap extends BaseDao implements PreferencesDao 
{
	@SuppressWarnings("nls")
	private static final String COPYRIGHT = 
		"Licensed Materials - Property of Example Vendor, " + //$NON-NLS-1$
		", " + //$NON-NLS-1$
		"(C) 5724-U69 Copyright Example Vendor 2008 - All Rights reserved. " + //$NON-NLS-1$
		"US Government Users Restricted Rights - " + //$NON-NLS-1$
		"Use, duplication or disclosure restricted by " + //$NON-NLS-1$
		"GSA ADP Schedule Contract with Example Vendor." ; //$NON-NLS-1$

    private static final LogMgr LOGGER = Log.get(PreferencesDaoSqlMap.class);

	/**
	 * @param daoManager manager providing the SQL map executor
	 */
	public PreferencesDaoSqlMap(DaoManager daoManager) {
		// The manager goes to BaseDao, which supplies getSqlMapExecutor used by every method
		// below.
		super(daoManager);
	}

	
	/* (non-Javadoc)
	 * @see com.ibm.mm.server.persistence.rdbms.dao.PreferencesDao#readPrefById(java.lang.String)
	 */
	public PreferenceDB readPrefById(String oid) throws DataBackendException {
		// Every method here follows one pattern. It traces entry and exit only when enabled, logs
		// any SQLException and rethrows it as DataBackendException with a key from the Messages
		// bundle. The SQLException is not chained into the new exception, so its detail reaches
		// only the log. Exit is traced only on a normal return.
		if( LOGGER.isTraceEntryExitEnabled() ) LOGGER.traceEntry( "readPrefById(prefId)" ); //$NON-NLS-1$
		PreferenceDB pref = null;

		try {
			// queryForObject gives null when no row matches, so callers must handle a null result.
			pref = (PreferenceDB)getSqlMapExecutor().queryForObject( "readPrefById", oid ); //$NON-NLS-1$
		} 
		catch (SQLException ex) {
			logSqlException(ex, "readPrefById"); //$NON-NLS-1$
			throw new DataBackendException( "RDBMS_PREF_READ_ERROR_1" ,  //$NON-NLS-1$
					new Object[] { oid },
					"com.ibm.mm.server.persistence.rdbms.resources.Messages", //$NON-NLS-1$
					this.getClass().getClassLoader());
		}
		if( LOGGER.isTraceEntryExitEnabled() ) LOGGER.traceExit( "readPrefById(prefId)" ); //$NON-NLS-1$
		return pref;
	}

	
	@SuppressWarnings("unchecked")
	public PreferenceDB readPrefByIdAndType(String oid, int type) throws DataBackendException 
	{
		if( LOGGER.isTraceEntryExitEnabled() ) LOGGER.traceEntry( "readPrefByIdAndType(prefId,type)" ); //$NON-NLS-1$
		PreferenceDB pref = null;

		try {
			// The keys "oid" and "type" must match the parameter names used by the mapped
			// statement "readPrefByIdAndType". Renaming either breaks the query without any
			// compile error.
			HashMap map = new HashMap(2);
			map.put("oid", oid); //$NON-NLS-1$
			map.put( "type", new Integer(type) ); //$NON-NLS-1$
			
			pref = (PreferenceDB)getSqlMapExecutor().queryForObject( "readPrefByIdAndType", map ); //$NON-NLS-1$
		} 
		catch (SQLException ex) {
			logSqlException(ex, "readPrefByIdAndType"); //$NON-NLS-1$
			throw new DataBackendException( "RDBMS_PREF_READ_IDTYPE_ERROR_2" ,  //$NON-NLS-1$
					new Object[] { oid, type+"" }, //$NON-NLS-1$
					"com.ibm.mm.server.persistence.rdbms.resources.Messages", //$NON-NLS-1$
					this.getClass().getClassLoader());
		}
		if( LOGGER.isTraceEntryExitEnabled() ) LOGGER.traceExit( "readPrefByIdAndType(prefId,type)" ); //$NON-NLS-1$
		// Null when queryForObject finds no row for this oid and type.
		return pref;
	}

	public PreferenceDB readParentPref(String oid) throws DataBackendException 
	{
		if( LOGGER.isTraceEntryExitEnabled() ) LOGGER.traceEntry( "readPrefByIdAndType(prefId,type)" ); //$NON-NLS-1$
		PreferenceDB pref = null;

		try {
			// The mapped statement is named readParentByChildId, not after this method. The result
			// is null when no row matches.
			pref = (PreferenceDB)getSqlMapExecutor().queryForObject( "readParentByChildId", oid ); //$NON-NLS-1$
		} 
		catch (SQLException ex) {
			logSqlException(ex, "readParentPref"); //$NON-NLS-1$
			throw new DataBackendException( "RDBMS_PREF_READ_PARENT_ERROR_1" ,  //$NON-NLS-1$
					new Object[] { oid },
					"com.ibm.mm.server.persistence.rdbms.resources.Messages", //$NON-NLS-1$
					this.getClass().getClassLoader());
		}
		if( LOGGER.isTraceEntryExitEnabled() ) LOGGER.traceExit( "readPrefByIdAndType(prefId,type)" ); //$NON-NLS-1$
		return pref;
	}
	
	@SuppressWarnings("unchecked")
	public List<PreferenceDB> readChildrenPref(String parentOid) throws DataBackendException {
		if( LOGGER.isTraceEntryExitEnabled() ) LOGGER.traceEntry( "readChildrenPref(parentOid)" ); //$NON-NLS-1$
		List<PreferenceDB> children;

		try {
			// queryForList gives an empty list rather than null when there are no children. The
			// cast is unchecked, so element types depend on the statement's result mapping.
			children = (List<PreferenceDB>)getSqlMapExecutor().queryForList( "readChildrenPref", parentOid ); //$NON-NLS-1$
		} 
		catch (SQLException ex) {
			logSqlException(ex, "readChildrenPref"); //$NON-NLS-1$
			throw new DataBackendException( "RDBMS_PREF_READ_CHILDREN_ERROR_1" ,  //$NON-NLS-1$
					new Object[] { parentOid },
					"com.ibm.mm.server.persistence.rdbms.resources.Messages", //$NON-NLS-1$
					this.getClass().getClassLoader());
		}
		if( LOGGER.isTraceEntryExitEnabled() ) LOGGER.traceExit( "readChildrenPref(parentOid)" ); //$NON-NLS-1$
		return children;
	}

	
	/**
	 * Insert a preference into the database. 
	 * @param pref preference to insert
	 * @return the inserted preference object
	 * @throws DataBackendException if the insert fails
	 */
	public PreferenceDB insertPref(PreferenceDB pref) throws DataBackendException 
	{
		if( LOGGER.isTraceEntryExitEnabled() ) LOGGER.traceEntry( "insertPref(PreferenceDB)" ); //$NON-NLS-1$

		try {
			// Returns the same instance that was passed in, so anything the insert statement
			// writes back into it is visible to the caller.
			getSqlMapExecutor().insert( "insertPreference", pref ); //$NON-NLS-1$
		} 
		catch (SQLException ex) {
			logSqlException(ex, "insertPref"); //$NON-NLS-1$
			throw new DataBackendException( "RDBMS_PREF_INSERT_ERROR_1" ,  //$NON-NLS-1$
					new Object[] { pref.getOid() },
					"com.ibm.mm.server.persistence.rdbms.resources.Messages", //$NON-NLS-1$
					this.getClass().getClassLoader());
		}
		if( LOGGER.isTraceEntryExitEnabled() ) LOGGER.traceExit( "insertPref(PreferenceDB)" ); //$NON-NLS-1$
		return pref;
	}

	/**
	 * Look up user preferences for an instance. 
	 * @param instId portal instance id
	 * @param accountOid portal user account id
	 * @return preference object
	 * @throws DataBackendException if an error occurs during lookup.
	 */
	@SuppressWarnings("unchecked")
	public PreferenceDB readUserPrefFromInst(String instId, String accountOid) 
	throws DataBackendException 
	{
		if( LOGGER.isTraceEntryExitEnabled() ) LOGGER.traceEntry( "readUserPrefFromInst(instId,accountId)" ); //$NON-NLS-1$
		PreferenceDB pref = null;

		try {
			// These keys must match the parameter names in "readUserPrefForInst". The statement
			// name says For, while the method name says From.
			HashMap map = new HashMap(2);
			map.put( "instOid", instId ); //$NON-NLS-1$
			map.put( "accountOid", accountOid ); //$NON-NLS-1$
			pref = (PreferenceDB)getSqlMapExecutor().queryForObject( "readUserPrefForInst", map ); //$NON-NLS-1$
		} 
		catch (SQLException ex) {
			logSqlException(ex, "readUserPrefFromInst"); //$NON-NLS-1$
			throw new DataBackendException( "RDBMS_PREF_READ_INSTACCT_ERROR_2" ,  //$NON-NLS-1$
					new Object[] { instId, accountOid },
					"com.ibm.mm.server.persistence.rdbms.resources.Messages", //$NON-NLS-1$
					this.getClass().getClassLoader());
		}
		if( LOGGER.isTraceEntryExitEnabled() ) LOGGER.traceExit( "readUserPrefFromInst(instId,accountId)" ); //$NON-NLS-1$
		return pref;
	}

	@SuppressWarnings("unchecked")
    public List<PreferenceDB> readPrefList( List<String> oids ) 
    throws DataBackendException 
    {
		if( LOGGER.isTraceEntryExitEnabled() ) LOGGER.traceEntry( "readPrefList(prefIdList)" ); //$NON-NLS-1$
		List<PreferenceDB> list;

		try {
            HashMap param = new HashMap();
            // The list is wrapped in a map under "oidList". Unlike readPrefValuesForPrefIdList,
            // there is no shortcut for an empty list here; an empty list or null reaches the
            // statement unchanged.
            param.put( "oidList", oids ); //$NON-NLS-1$
            list = getSqlMapExecutor().queryForList( "readPrefFromList", param ); //$NON-NLS-1$
		} 
		catch (SQLException ex) {
			logSqlException(ex, "readPrefList"); //$NON-NLS-1$
			// Carries no message arguments, so the error does not name which oids were requested.
			throw new DataBackendException( "RDBMS_PREF_READ_PREFLIST",  //$NON-NLS-1$
					"com.ibm.mm.server.persistence.rdbms.resources.Messages", //$NON-NLS-1$
					this.getClass().getClassLoader());
		}
		if( LOGGER.isTraceEntryExitEnabled() ) LOGGER.traceExit( "readPrefList(prefIdList)" ); //$NON-NLS-1$
		return list;
	}

	
	/**
	 * Find all preferences in the database of a particular preference type. 
	 * @param type preference type
	 * @return list with zero or more entries
	 * @throws DataBackendException if an error occurs during the invocation.
	 */
	@SuppressWarnings("unchecked")
	public List<PreferenceDB> readAllPrefSetOfType(int type) throws DataBackendException {
		if( LOGGER.isTraceEntryExitEnabled() ) LOGGER.traceEntry( "readAllPrefSetOfType(type)" ); //$NON-NLS-1$
 		List<PreferenceDB> list;

		try {
			list = getSqlMapExecutor().queryForList( "readAllPrefOfType", new Integer(type) ); //$NON-NLS-1$
		} 
		catch (SQLException ex) {
			// Logged under the label readAllPrefSetByType, not the method name. Search the logs
			// under that label.
			logSqlException(ex, "readAllPrefSetByType"); //$NON-NLS-1$
			throw new DataBackendException( "RDBMS_PREF_READ_BYTYPE_ERROR_1" ,  //$NON-NLS-1$
					new Object[] { type+"" }, //$NON-NLS-1$
					"com.ibm.mm.server.persistence.rdbms.resources.Messages", //$NON-NLS-1$
					this.getClass().getClassLoader());
		}
		if( LOGGER.isTraceEntryExitEnabled() ) LOGGER.traceExit( "readAllPrefSetOfType(type)" ); //$NON-NLS-1$
		return list;
	}

	/**
	 * Delete a preference from the database. 
	 * 
	 * @param oid id of the preference to delete
	 * @throws DataBackendException if a database error occurs during deletion. 
	 */
	public void deletePref(String oid) throws DataBackendException {
		if( LOGGER.isTraceEntryExitEnabled() ) LOGGER.traceEntry( "deletePref(prefId)" ); //$NON-NLS-1$
		
		try {
			// Removes only the preference row via deletePreferenceById. Its values are removed by
			// deleteValuesByPrefId, which this method does not call. The delete count is ignored,
			// so an oid with no row is not an error.
			getSqlMapExecutor().delete( "deletePreferenceById", oid ); //$NON-NLS-1$
		} 
		catch (SQLException ex) {
			logSqlException(ex, "deletePref"); //$NON-NLS-1$
			throw new DataBackendException( "RDBMS_PREF_DELETE_ERROR_1" ,  //$NON-NLS-1$
					new Object[] { oid },
					"com.ibm.mm.server.persistence.rdbms.resources.Messages", //$NON-NLS-1$
					this.getClass().getClassLoader());
		}
		if( LOGGER.isTraceEntryExitEnabled() ) LOGGER.traceExit( "deletePref(prefId)" ); //$NON-NLS-1$
	}

	/**
	 * Insert a preference value into the database. 
	 * 
	 * @param val value entry to insert
	 * @return PreferenceValueDB object
	 * @throws DataBackendException if an error occurs during the insert. 
	 */
	public PreferenceValueDB insertValue( PreferenceValueDB val ) throws DataBackendException {
		if( LOGGER.isTraceEntryExitEnabled() ) LOGGER.traceEntry( "insertValue(PreferenceValueDB)" ); //$NON-NLS-1$

		try {
			getSqlMapExecutor().insert( "insertValue", val ); //$NON-NLS-1$
		} 
		catch (SQLException ex) {
			logSqlException(ex, "insertValue"); //$NON-NLS-1$
			throw new DataBackendException( "RDBMS_PREFVAL_INSERT_ERROR_2" ,  //$NON-NLS-1$
					new Object[] { val.getPreferenceOid(), val.getName() },
					"com.ibm.mm.server.persistence.rdbms.resources.Messages", //$NON-NLS-1$
					this.getClass().getClassLoader());
		}
		if( LOGGER.isTraceEntryExitEnabled() ) LOGGER.traceExit( "insertValue(PreferenceValueDB)" ); //$NON-NLS-1$
		return val;
	}

	/**
	 * Insert a set of preference value entries into the database 
	 * as one batch. 
	 * 
	 * @param values objects to insert
	 * @throws DataBackendException
	 */
	public void insertValueSet( Set<PreferenceValueDB> values ) throws DataBackendException {
		if( LOGGER.isTraceEntryExitEnabled() ) LOGGER.traceEntry( "insertValueSet(Set<PreferenceValueDB>)" ); //$NON-NLS-1$

		try {
			// Between startBatch and executeBatch, each insert made through insertValue is queued
			// and then sent together by executeBatch. Database errors from the rows therefore
			// surface there and are reported with the generic key below. An empty set starts and
			// executes an empty batch. Rows are queued in the set's iteration order.
			getSqlMapExecutor().startBatch();
			for( PreferenceValueDB val: values ) 
			{
				// A DataBackendException from insertValue is not caught here. It leaves the method
				// before executeBatch runs.
				this.insertValue( val );
			}
			getSqlMapExecutor().executeBatch();
		} 
		catch (SQLException ex) {
			logSqlException(ex, "insertValueSet"); //$NON-NLS-1$
			throw new DataBackendException( "RDBMS_PREFVAL_INSERTSET_ERROR",  //$NON-NLS-1$
					"com.ibm.mm.server.persistence.rdbms.resources.Messages", //$NON-NLS-1$
					this.getClass().getClassLoader());
		}
		if( LOGGER.isTraceEntryExitEnabled() ) LOGGER.traceExit( "insertValueSet(Set<PreferenceValueDB>)" ); //$NON-NLS-1$
	}

	/**
	 * Find the values for a specific preference. 
	 * @param prefOid object identifier for the preference. 
	 * @return list of preference values
	 * @throws DataBackendException if an error occurs in execution.
	 */
	@SuppressWarnings("unchecked")
	public List<PreferenceValueDB> readValuesForPreference( String prefOid ) 
	throws DataBackendException 
	{
		if( LOGGER.isTraceEntryExitEnabled() ) LOGGER.traceEntry( "readValuesForPreference(prefId)" ); //$NON-NLS-1$
		List<PreferenceValueDB> list = null;
		
		try {
			list = getSqlMapExecutor().queryForList( "readValuesForPrefId", prefOid ); //$NON-NLS-1$
		} 
		catch (SQLException ex) {
			logSqlException(ex, "readValuesForPreference"); //$NON-NLS-1$
			throw new DataBackendException( "RDBMS_PREFVAL_READ_ERROR_1" ,  //$NON-NLS-1$
					new Object[] { prefOid },
					"com.ibm.mm.server.persistence.rdbms.resources.Messages", //$NON-NLS-1$
					this.getClass().getClassLoader());
		}
		if( LOGGER.isTraceEntryExitEnabled() ) LOGGER.traceExit( "readValuesForPreference(prefId)" ); //$NON-NLS-1$
		return list;
	}

	/**
	 * Find preference values for a list of preferences. 
	 * An empty list gives an empty result without querying the database.
	 *  
	 * @param prefOids list of preference object identifiers
	 * @return list containing zero or more entries for the preferences
	 * @throws DataBackendException if an error occurs during execution. 
	 */
	@SuppressWarnings("unchecked")
	public List<PreferenceValueDB> readPrefValuesForPrefIdList( List<String> prefOids) throws DataBackendException 
	{
		if( LOGGER.isTraceEntryExitEnabled() ) LOGGER.traceEntry( "readPrefValuesForPrefIdList(prefIdList)" ); //$NON-NLS-1$
		List<PreferenceValueDB> list = null;
		
		try 
		{
			// Only a non-null empty list is answered without a query. A null list still goes to
			// the statement inside the map.
			if( prefOids != null && prefOids.size() <= 0 )
			{
				list = new ArrayList<PreferenceValueDB>( 0 );
			}
			else {
				HashMap param = new HashMap();
				param.put( "oidList", prefOids ); //$NON-NLS-1$
				list = getSqlMapExecutor().queryForList( "readPrefValuesForPrefIdList", param ); //$NON-NLS-1$
			}
		} 
		catch (SQLException ex) {
			// Uses the same log label as readValuesForPreference, so log entries from the two
			// methods look alike.
			logSqlException(ex, "readValuesForPreference"); //$NON-NLS-1$
			throw new DataBackendException( "RDBMS_PREFVALLIST_READ_ERROR",  //$NON-NLS-1$
					"com.ibm.mm.server.persistence.rdbms.resources.Messages", //$NON-NLS-1$
					this.getClass().getClassLoader());
		}
		if( LOGGER.isTraceEntryExitEnabled() ) LOGGER.traceExit( "readPrefValuesForPrefIdList(prefIdList)" ); //$NON-NLS-1$
		return list;
	}
	
	
	/**
	 * Delete any preference values associated with the given preference.
	 * @param prefOid object identifier for the preference
	 */
	public void deleteValuesByPrefId( String prefOid ) throws DataBackendException
	{
		if( LOGGER.isTraceEntryExitEnabled() ) LOGGER.traceEntry( "deleteValuesByPrefId(prefId)" ); //$NON-NLS-1$
		
		try {
			// Removes every value row of the preference. The delete count is ignored, so a
			// preference with no values is not an error.
			getSqlMapExecutor().delete( "deleteValuesByPrefId", prefOid ); //$NON-NLS-1$
		} 
		catch (SQLException ex) {
			logSqlException(ex, "deleteValuesByPrefId"); //$NON-NLS-1$
			throw new DataBackendException( "RDBMS_PREFVAL_DELETE_ERROR_1" ,  //$NON-NLS-1$
					new Object[] { prefOid },
					"com.ibm.mm.server.persistence.rdbms.resources.Messages", //$NON-NLS-1$
					this.getClass().getClassLoader());
		}
		if( LOGGER.isTraceEntryExitEnabled() ) LOGGER.traceExit( "deleteValuesByPrefId(prefId)" ); //$NON-NLS-1$
	}
	
}
