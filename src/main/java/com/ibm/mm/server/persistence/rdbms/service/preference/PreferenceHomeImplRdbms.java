/*
 * Reads, writes and deletes preference sets in the relational store, turning PreferenceDB set rows
 * and their PreferenceValueDB value rows into PreferenceSetImplRdbms objects. Each method that
 * touches the database creates its own ExecutionContext, opens it, begins a transaction, runs its
 * work through a PreferenceBoIbatis bound to that context and closes the context in a finally
 * block, so no connection outlives one call. The type value 0 selects admin sets and 1 selects
 * instance sets. Single-set lookups return null when the row is absent. List lookups go through
 * one of two getPrefSetCollection overloads, which fetch the values of all sets in one batched
 * read and keep only rows of the requested type.
 */
package com.ibm.mm.server.persistence.rdbms.service.preference;

import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.persistence.Resource;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.framework.persistence.preference.PrefSet;
import com.ibm.mm.framework.persistence.preference.PrefSetHome;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.model.PreferenceDB;
import com.ibm.mm.server.persistence.rdbms.model.PreferenceValueDB;
import com.ibm.mm.server.persistence.rdbms.service.RdbmsService;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.PreferenceBoIbatis;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class PreferenceHomeImplRdbms extends RdbmsService implements PrefSetHome 
{
	private static final String COPYRIGHT =
		"Licensed Materials - Property of Example Corp., , " +
		"(C) 5724-U69 Copyright Example Corp. " +
			"2008 - All Rights reserved. " +
		"US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
		"GSA ADP Schedule Contract with Example Corp.";


	////////////////////////////////////////////////////////////////////////////
    // CLASS MEMBERS
    ////////////////////////////////////////////////////////////////////////////

	// Class logger
	private static final LogMgr LOGGER = Log.get(PreferenceHomeImplRdbms.class);

    /**
	 * create default instance of preference set.
	 */
	public PrefSet createPreferenceSetInstance()
	{
		if( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceEntry( "createPreferenceSetInstance()" ); //$NON-NLS-1$
        }
		
		PrefSet result = new PreferenceSetImplRdbms( this );
		
		if( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceExit( "createPreferenceSetInstance()" ); //$NON-NLS-1$
        }

		return result;
	}
	
	public PrefSet createPreferenceSetInstance(ObjectID id, ObjectID parentId)
	{
		if( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceEntry( "createPreferenceSetInstance(ObjectID preferenceId, ObjectID parentId)" ); //$NON-NLS-1$
        }
        
        PrefSet result = new PreferenceSetImplRdbms( this, id, parentId );
        
        if( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceExit( "createPreferenceSetInstance(ObjectID preferenceId, ObjectID parentId)" ); //$NON-NLS-1$
        }
		
		return result;
	}
	/**
	 * store an instance of a preference set to DB.
	 * @throws DataBackendException
	 */
	public void store(PreferenceSetImplRdbms prefSet) throws DataBackendException
	{
		if( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceEntry( "store()" ); //$NON-NLS-1$
        }

		// The set's own PreferenceDB row and value collection are written as they stand; the
		// identifier read here is the key for removing the rows stored before.
		String id = prefSet.getObjectID().getIdentifier();
		PreferenceDB prefDB = prefSet.getPreferenceDB(); 
		Collection<PrefValue> valueSet = prefSet.getValueSet();  	
		Iterator<PrefValue> it = valueSet.iterator();
		
		// transfer PrefValue objects to their DB wrapper class.
		HashSet<PreferenceValueDB> trnValueSet = new HashSet<PreferenceValueDB>(valueSet.size());  // transfer set object for values to DB
		// Each value row is inserted with whatever preference oid it already holds; PrefValue's
		// new-value constructor sets it from the identifier it is given.
		while (it.hasNext())
		{
			PrefValue prefDBTrn = (PrefValue)it.next();  
			trnValueSet.add(prefDBTrn.getPreferenceValueDB());
		}
		
		
		ExecutionContext ec = new ExecutionContext();
        ec.open();
		
        try
        {
            PreferenceBoIbatis prefBO = new PreferenceBoIbatis( ec );
            // Storing is a full replace: old value rows are removed before their set row, and new
            // value rows are inserted after it, since value rows refer to the set by its oid. A
            // set that had five values and now has two ends with exactly two value rows.
            ec.begin();
           
    		prefBO.deleteValuesByPrefId(id);
    		prefBO.deletePref(id);
			// the deletes and the inserts below are committed together in one transaction.

    		prefBO.insertPref(prefDB);
    		prefBO.insertValueSet(trnValueSet);
    		
    		// commit changes to database.
            ec.commit();
        }
        catch (DataBackendException dbEx)
        {
            // Rolling back undoes any delete already run, so a failed store leaves the earlier
            // rows in place; the exception is then passed on unchanged.
            ec.rollback();
            throw dbEx;
        }
    	finally
    	{
    	    // Closing in finally releases the context on both the success and the failure path.
    	    ec.close();
    	}
        if( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceExit( "store()" ); //$NON-NLS-1$
        }
        
	}
	/**
	 * delete the current preference set from the DB.
	 * @throws DataBackendException
	 */
	public void delete(ObjectID prefSetId) throws DataBackendException
	{
		if( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceEntry( "delete()" ); //$NON-NLS-1$
        }

		ExecutionContext ec = new ExecutionContext();
		final String id = prefSetId.getIdentifier();
		ec.open();
		
        try
        {
            PreferenceBoIbatis prefBO = new PreferenceBoIbatis( ec );
            ec.begin();
            // Values are deleted first and then the set row, the same order store uses; both
            // deletes commit or roll back together.
            prefBO.deleteValuesByPrefId(id);
    		prefBO.deletePref(id);
    		ec.commit();
        }
        catch (DataBackendException dbEx)
        {
            ec.rollback();
            throw dbEx;
        }
    	finally
    	{
    	    ec.close();
    	}
        if( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceExit( "delete()" ); //$NON-NLS-1$
        }
        
	}

	public List<ObjectID> getAllAdminPrefSetIDs() throws DataBackendException
	{
		List<ObjectID> result = new ArrayList<ObjectID>();
		// Builds on getAllAdminPrefSets, so whole sets and their values are loaded even though
		// only the ids are kept.
		for (PrefSet prefSet : getAllAdminPrefSets())
			result.add(prefSet.getObjectID());
		return result;
	}

	public List<PrefSet> getAllAdminPrefSets() throws DataBackendException
	{
		if( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceEntry( "getAllAdminPrefSets()" ); //$NON-NLS-1$
        }

		List<PreferenceDB> prefSetList;
		List<PrefSet> result;
		ExecutionContext ec = new ExecutionContext();	
		ec.open();
		
        try
        {
            PreferenceBoIbatis prefBO = new PreferenceBoIbatis( ec );
            ec.begin();
            // type 0 denotes admin preference sets
    		prefSetList = prefBO.readAllPrefSetByType(0);
    		// A null or empty row list short-circuits to an empty list, so this method does not
    		// return null and makes no batched value read in that case.
    		if (prefSetList != null && prefSetList.size()>0)
    			result = getPrefSetCollection(prefBO, prefSetList, 0,ec);
    		else
    			result = new ArrayList<PrefSet>();
    		ec.commit();
        }
        catch (DataBackendException dbEx)
        {
        	throw dbEx;
        }
    	finally
    	{
    	    ec.close();
    	}
        
        if( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceExit( "getAllAdminPrefSets()" ); //$NON-NLS-1$
        }
        
		return result;
	}
	
	
	public PrefSet getAdminPreference(ObjectID prefId) throws DataBackendException
	{
		if( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceEntry( "getAdminPreference(ObjectID prefId)" ); //$NON-NLS-1$
        }

		PrefSet result;
		PreferenceDB prefDB = null; 
		List<PreferenceValueDB> prefValuesDB = null;
		ExecutionContext ec = new ExecutionContext();
		final String id = prefId.getIdentifier();
		ec.open();

        try
        {
            PreferenceBoIbatis prefBO = new PreferenceBoIbatis( ec );
            ec.begin();
    		// Filtering by type 0 means an id that names an instance set yields null, just as an
    		// unknown id does.
    		prefDB = prefBO.readPrefSetByIdAndType(id, 0);
    		
    		if (prefDB != null)
    			prefValuesDB = prefBO.readValuesForPreference(id);
	
    		ec.commit();

            // Assembly needs no database access, so it runs after commit with the rows already in
            // memory.
            result = assemblePrefAndValues(prefDB,prefValuesDB);
        }
        catch (DataBackendException dbEx)
        {
        	
            throw dbEx;
        }
    	finally
    	{
    	    ec.close();
    	}

        if( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceExit( "getAdminPreference(ObjectID prefId)" ); //$NON-NLS-1$
        }

       return result;
	}

	public PrefSet findParentPrefSet(ObjectID childPrefSetId, int type) throws DataBackendException
	{
		if( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceEntry( "findParentPrefSet(ObjectID childPrefSetId, int type)" ); //$NON-NLS-1$
        }

		PrefSet result;
		PreferenceDB prefParentDB = null;
		List<PreferenceValueDB> prefValuesDB = null;
		ExecutionContext ec = new ExecutionContext();		
				
        try
        {
        	ec.open();	
        	// first get the preference set.
            PreferenceBoIbatis prefBO = new PreferenceBoIbatis( ec );
            ec.begin();
            // The parent row is looked up from the child's identifier, and the values are then
            // read by the parent's own oid, not the child's.
            prefParentDB = prefBO.readPrefParent(childPrefSetId.getIdentifier());
    		
    		// read the values only if the parent was found.
    		if (prefParentDB != null)
    			prefValuesDB = prefBO.readValuesForPreference(prefParentDB.getOid());

    		ec.commit();

            result = assemblePrefAndValues(prefParentDB,prefValuesDB);
        }
        catch (DataBackendException dbEx)
        {
        	ec.rollback();
        	
            throw dbEx;
        }
    	finally
    	{
    	    ec.close();
    	}

        if( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceExit( "findParentPrefSet(ObjectID childPrefSetId, int type)" ); //$NON-NLS-1$
        }
        
        return result;
	
	}
	public PrefSet findUserPrefSetByInstanceId(ObjectID pageId, ObjectID userId) throws DataBackendException
	{
		if( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceEntry( "findUserPrefSetByInstanceId(ObjectID instPrefSetId, ObjectID userId)" ); //$NON-NLS-1$
        }
        ExecutionContext ec = new ExecutionContext();
        PrefSet result;

		PreferenceDB prefDB = null; 
		List<PreferenceValueDB> prefValuesDB = null;

        try
        {
            final String id = pageId.getIdentifier();
            final String user = userId.getIdentifier();
            ec.open();
       		ec.begin();
       		PreferenceBoIbatis prefBO = new PreferenceBoIbatis( ec );
       		// Matches the set tied to both this page and this user; with no such row the method
       		// returns null.
       		prefDB = prefBO.readUserPrefFromInstance(id,user);
    		if (prefDB != null)
    			prefValuesDB = prefBO.readValuesForPreference(prefDB.getOid());

    		ec.commit();

            result = assemblePrefAndValues(prefDB,prefValuesDB);
        }
        catch (DataBackendException dbEx)
        {
        	ec.rollback();
        	
            throw dbEx;
        }
    	finally
    	{
    	    ec.close();
    	}
    		
        if( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceExit( "findUserPrefSetByInstanceId(ObjectID instPrefSetId, ObjectID userId)" ); //$NON-NLS-1$
        }
        
		return result;
	}

	public List<PrefSet> getInstancePrefSet(Collection<ObjectID> pageIds) throws DataBackendException
	{
		if( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceEntry( "getInstancePrefSet()" ); //$NON-NLS-1$
        }

		List<PrefSet> resultPrefSetList;

		ExecutionContext ec = new ExecutionContext();
		ArrayList<String> idList;
		
        try
        {
            idList = new ArrayList<String>(pageIds.size());
            // retrieve each id in the collection, then convert to a list.
            Iterator<ObjectID> it = pageIds.iterator();
            while (it.hasNext())
            {
        		// Ids whose identifier is null are dropped here, so the result can be shorter than
        		// the input even before the type filter.
        		String userObj = ((ObjectID)it.next()).getIdentifier();
        		if (userObj != null)
        			idList.add(userObj);	
            }
            PreferenceBoIbatis prefBO = new PreferenceBoIbatis( ec );
            ec.open();
    		ec.begin();
    		// type 1 denotes instance preference sets
    		resultPrefSetList = getPrefSetCollection(prefBO,idList,1,ec);
    		ec.commit();
        }
        catch (DataBackendException dbEx)
        {
        	ec.rollback();
        	
            throw dbEx;
        }
    	finally
    	{
    	    ec.close();
    	}
        if( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceExit( "getInstancePrefSet()" ); //$NON-NLS-1$
        }
        
        return resultPrefSetList;
	}

	public List<PrefSet> getAdminPrefSet(Collection<ObjectID> adminPrefIds) throws DataBackendException
	{
		if( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceEntry( "getAdminPrefSet()" ); //$NON-NLS-1$
        }

		
		List<PrefSet> resultPrefSetList;
		ExecutionContext ec = new ExecutionContext();
		ArrayList<String> idList;

        try
        {
            idList = new ArrayList<String>(adminPrefIds.size());
            // retrieve each id in the collection, then convert to a list.
            Iterator<ObjectID> it = adminPrefIds.iterator();
            while (it.hasNext())
            {
        		String userObj = ((ObjectID)it.next()).getIdentifier();
        		if (userObj != null)
        			idList.add(userObj);	
            }
            PreferenceBoIbatis prefBO = new PreferenceBoIbatis( ec );
            ec.open();
    		ec.begin();
    		// Same path as getInstancePrefSet but keeping only type 0, so instance ids in the
    		// input are left out of the result.
    		resultPrefSetList = getPrefSetCollection(prefBO,idList,0,ec);
    		ec.commit();
        }
        catch (DataBackendException dbEx)
        {
        	ec.rollback();
        	
            throw dbEx;
        }
    	finally
    	{
    	    ec.close();
    	}
        if( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceExit( "getAdminPrefSet()" ); //$NON-NLS-1$
        }
        
        return resultPrefSetList;
	}
	
	public List<PrefSet> findInstancePrefSet(ObjectID adminPrefId) throws DataBackendException
	{
		if( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceEntry( "findInstancePrefSet(ObjectID adminId)" ); //$NON-NLS-1$
        }

		List<PrefSet> resultPrefSetList;
		List<PreferenceDB> prefChildrenDB;
		
		ExecutionContext ec = new ExecutionContext();

        try
        {
        	// first get the preference set of children.
            PreferenceBoIbatis prefBO = new PreferenceBoIbatis( ec );
            ec.open();
    		ec.begin();
    		// Children of the admin set are read by its identifier, and then only the rows of type
    		// 1 are assembled.
    		prefChildrenDB = prefBO.readPrefChildren(adminPrefId.getIdentifier());
     		resultPrefSetList = getPrefSetCollection(prefBO,prefChildrenDB,1,ec);
    		ec.commit();
        }
        catch (DataBackendException dbEx)
        {
        	ec.rollback();
        	
            throw dbEx;
        }
    	finally
    	{
    	    ec.close();
    	}

        if( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceExit( "findInstancePrefSet(ObjectID adminId)" ); //$NON-NLS-1$
        }
        
		return resultPrefSetList;
	}

	/**
	 * Find the preference set. 
	 */
	public Resource find(ObjectID objectId) throws DataBackendException
	{
		if( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceEntry( "find(ObjectID objectID)" ); //$NON-NLS-1$
        }

		PreferenceSetImplRdbms result;
		PreferenceDB prefDB = null;
		ExecutionContext ec = new ExecutionContext();	
		
    	// A null id or identifier returns null before any context is opened.
    	if( objectId == null || objectId.getIdentifier() == null ) 
    	{
            return null;
    	}


    	try
        {
	        PreferenceBoIbatis prefBO = new PreferenceBoIbatis( ec );
	        ec.open();
			ec.begin();
			prefDB = prefBO.readPrefById(objectId.getIdentifier());
			// A missing row returns null from inside the try, and the finally block still closes
			// the context.
			if (prefDB == null)
				return null;
			// Values are read by the same identifier that was used for the set row.
			List<PreferenceValueDB> prefValuesDB = prefBO.readValuesForPreference(objectId.getIdentifier());
			result = assemblePrefAndValues(prefDB,prefValuesDB);
			ec.commit();
        }
        catch (DataBackendException dbEx)
        {
            ec.rollback();
            
        	throw dbEx;
        }
    	finally
    	{
    	    ec.close();
    	}

        if( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceExit( "find(ObjectID objectId)" ); //$NON-NLS-1$
        }
        
		return result;
	}
	
	
	public List<Resource> find(Collection<ObjectID> objectIDs) throws DataBackendException {
		return null;
	}
	public boolean exists(ObjectID objectID) throws DataBackendException
	{
		if( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceEntry( "exists()" ); //$NON-NLS-1$
        }

		boolean result = false;
		PreferenceDB prefDB = null;
		ExecutionContext ec = new ExecutionContext();	
		
    	// A null id or identifier answers false without touching the database; the exit trace is
    	// still written on this path.
    	if( objectID == null || objectID.getIdentifier() == null ) 
    	{
    		if( LOGGER.isTraceEntryExitEnabled() )
            {
                LOGGER.traceExit( "exists()" ); //$NON-NLS-1$
            }
            return false;
    	}
    	
    	try
        {
	        PreferenceBoIbatis prefBO = new PreferenceBoIbatis( ec );
	        ec.open();
			ec.begin();
	
			
			// The result is true only when readPrefById returns a row for this identifier.
			prefDB = prefBO.readPrefById(objectID.getIdentifier());
			if (prefDB != null)
				result = true;
			
			ec.commit();
		}
        catch (DataBackendException dbEx)
        {
            ec.rollback();
            
        	throw dbEx;
        }
    	finally
    	{
    	    ec.close();
    	}

    	if( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceExit( "exists()" ); //$NON-NLS-1$
        }

		return result;
	}

    public Collection<Exception> getCurrentExceptions()
    {
        return null;
    }
    
    //////////////////////////////////////////////////////////////////////////////
    // PRIVATE METHODS
    //////////////////////////////////////////////////////////////////////////////

    private PreferenceSetImplRdbms assemblePrefAndValues(PreferenceDB prefDB, List<PreferenceValueDB> prefValueList) 
    {
        // A null row gives a null result, which is how the single-set lookups report a missing
        // set. A null value list leaves the set without attached values, while an empty list is
        // still attached.
        PreferenceSetImplRdbms result = null;

        if (prefDB != null)
        {
            result = new PreferenceSetImplRdbms(prefDB);

            if (prefValueList != null)
                result.attachPreferenceValueList(prefValueList);
        }
        return result;
    }
    
	// assemble preference sets of the given type from the given preference rows.
	private List<PrefSet> getPrefSetCollection(PreferenceBoIbatis prefDAO, List<PreferenceDB> prefSetDBList, int type, ExecutionContext ec)
		throws DataBackendException
	{
		// retrieve the preference column property for all returned preference sets.
		List<PreferenceValueDB> prefValuesDB=null;
		// The first pass collects oids only from rows whose type matches, so the batched value
		// read asks for no other sets. With rows [X type 0, Y type 1, Z type 0] and type 0, the
		// read uses [X, Z] and the result is [X, Z] in row order.
		List<String> prefSetListID = new ArrayList<String>();
		List<PrefSet> prefAssembledSet = new ArrayList<PrefSet>();

		for (int i=0; i<prefSetDBList.size(); i++)
		{
			if (prefSetDBList.get(i).getType() == type)
				prefSetListID.add(prefSetDBList.get(i).getOid());
		}
		
		HashMap<String,List<PreferenceValueDB>> prefValueList = prefDAO.readPrefValuesForPrefIdList(prefSetListID);

		// now assemble resulting preference sets into single list.
		for (int i=0; i<prefSetDBList.size(); i++)
		{
			if (prefSetDBList.get(i).getType() != type)
				continue;
			// A set with no value rows gets null from the map and is assembled without values.
			prefValuesDB = prefValueList.get(prefSetDBList.get(i).getOid());
			prefAssembledSet.add(assemblePrefAndValues(prefSetDBList.get(i),prefValuesDB));
		}
		return prefAssembledSet;
	}
	// assemble preference sets of the given type from a list of preference ids.
	private ArrayList<PrefSet> getPrefSetCollection(PreferenceBoIbatis prefDAO, ArrayList<String> idList, int type, ExecutionContext ec)
		throws DataBackendException
	{
		// retrieve the preference for each object in the idlist of interest.  This is by PreferenceId.
		HashMap<String,PreferenceDB> prefSetList = prefDAO.readPrefFromList(idList);
		PreferenceDB prefDB;
		String id;
		// retrieve the preference column property for all returned preference sets.
		HashMap<String,List<PreferenceValueDB>> prefValuesList=prefDAO.readPrefValuesForPrefIdList(idList);
		List<PreferenceValueDB> prefValuesDB = null;
		
		// Both maps are fetched for the whole id list up front, two reads in all however many ids
		// there are; the loop then walks idList, so the result keeps input order.
		ArrayList<PrefSet> prefAssembledSet = new ArrayList<PrefSet>(idList.size());

		// now for each assemble resulting preference sets into single list.
		for (int i=0; i<idList.size(); i++)
		{
			id = idList.get(i);
			prefDB = prefSetList.get(id);
			prefValuesDB = prefValuesList.get(id);
	
			// An id with no row, or with a row of another type, is skipped, and any values read
			// for it are ignored.
			if (prefDB != null && prefDB.getType() == type)
				prefAssembledSet.add(assemblePrefAndValues(prefDB,prefValuesDB));
		}
		return prefAssembledSet;
	}
}
