/*
 * Loads and creates space instances backed by relational tables, wrapping each space row in a
 * SpaceInstanceImplRdbms that carries the requester and their groups. Every read follows the same
 * pattern: open an ExecutionContext, begin, query through SpaceBoIbatis or AcBoIbatis, commit,
 * roll back and rethrow on DataBackendException, and close in finally. The multi-space lookups
 * load access-control rows for all matched ids in a second transaction and hand them to each
 * instance through preloadAc. They then keep only spaces whose allowed access includes USER. The
 * static navigation and access-control homes are resolved lazily and are used by
 * SpaceInstanceImplRdbms.delete.
 */
package com.ibm.mm.server.persistence.rdbms.service.space;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.ac.AcPermission;
import com.ibm.mashups.service.IdentificationService;
import com.ibm.mashups.user.AdminUser;
import com.ibm.mashups.user.Group;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.persistence.Activator;
import com.ibm.mm.framework.persistence.Resource;
import com.ibm.mm.framework.persistence.ResourceHome;
import com.ibm.mm.framework.persistence.exceptions.ConcurrentModificationException;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.framework.persistence.space.SpaceInstance;
import com.ibm.mm.framework.persistence.space.SpaceInstanceHome;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.model.AcResourceDB;
import com.ibm.mm.server.persistence.rdbms.model.SpaceNodeDB;
import com.ibm.mm.server.persistence.rdbms.service.ac.AcInstanceHomeImplRdbms;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.AcBoIbatis;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.SpaceBoIbatis;
import com.ibm.mm.server.persistence.rdbms.service.navigation.NavigationHomeImplRdbms;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SpaceInstanceHomeImplRdbms implements SpaceInstanceHome {
	/**
	 * Used only by create, to give each new space a fresh identifier.
	 */
	final IdentificationService idService;
	public SpaceInstanceHomeImplRdbms(IdentificationService identificationService)
	{
		this.idService = identificationService;
	}
	
	public SpaceInstance create(User requester, List<Group> requesterGroups)
	{
		// The instance starts with an empty node and is not marked as existing in the database, so
		// a later store inserts it; nothing is persisted here.
		SpaceInstanceImplRdbms si = new SpaceInstanceImplRdbms(requester, requesterGroups);
		ObjectID id=idService.generateID();
		si.setObjectID(id);
		return (SpaceInstance)si;		
	}
	
	/**
	 * Returns spaces the requester owns plus spaces shared with them or their groups, deduplicated
	 * by id and filtered to those granting USER access.
	 */
	public Iterator<SpaceInstance> getAllSpaceInstancesByOwner(User requester, List<Group> requesterGroups) throws DataBackendException
	{		
		String ownerID = requester.getObjectID().getIdentifier(); 
		Collection<SpaceNodeDB> spacesDB = null;
		Collection<SpaceNodeDB> shared = null;
		ExecutionContext ctx = new ExecutionContext();
		// The same context is closed after this read and reopened for the access-control read
		// below, so the two reads run in separate transactions.
		ctx.open();
		try
		{
			SpaceBoIbatis spaceBO = new SpaceBoIbatis(ctx);
			ctx.begin();
			spacesDB = spaceBO.readSpacesByOwner(ownerID);
			shared = spaceBO.readSharedSpaces(requester, requesterGroups);
			ctx.commit();
		}
		catch (DataBackendException rollbackEx)
		{
			ctx.rollback();
			throw rollbackEx;
		}
		finally
		{
			ctx.close();
		}
		
		// Build an intermediary map of result space data objects to spaces
		Map<String, SpaceNodeDB> spaceResults = new HashMap<String, SpaceNodeDB>();
		if (spacesDB != null)
		{
			Iterator<SpaceNodeDB> it = spacesDB.iterator();
			while (it.hasNext())
			{
				SpaceNodeDB snDB = (SpaceNodeDB) it.next();
				spaceResults.put(snDB.getId(), snDB);
			}
		}
		
		// Add the shared spaces to the list, if they
		// have not already been added as result of an
		// ownership lookup. 
		if (shared != null)
		{
			Iterator<SpaceNodeDB> it = shared.iterator();
			while (it.hasNext())
			{
				SpaceNodeDB snDB = (SpaceNodeDB) it.next();
				String id = snDB.getId();
				// When a space is both owned and shared, the owned row is kept. For example, if id
				// "a" is in both results, the map holds one entry, the row from readSpacesByOwner.
				if (!spaceResults.containsKey(id))
					spaceResults.put(snDB.getId(), snDB);
			}
		}
		
		
		Map<String, SpaceInstance> spaces = new HashMap<String, SpaceInstance>();
		List<String> idList = new ArrayList<String>();
		// Create objects from the found spaces
		Iterator it = spaceResults.values().iterator();
		while (it.hasNext())
		{
			SpaceNodeDB snDB = (SpaceNodeDB) it.next();
			SpaceInstanceImplRdbms space = new SpaceInstanceImplRdbms(snDB, requester, requesterGroups);
			spaces.put(snDB.getId(), space);
			idList.add(snDB.getId());
		}
				
		List<AcResourceDB> acResourceDBs = null;
		ctx.open();
		try
		{
			AcBoIbatis acBO = new AcBoIbatis(ctx);
			ctx.begin();
			// Access-control rows for every result id come back in one query. preloadAc marks each
			// instance as loaded, so validateUserAccess does not run a separate access query per
			// space.
			acResourceDBs = acBO.readFullAcByOidSet(idList, requester, requesterGroups);
			ctx.commit();
		}
		catch (DataBackendException rollbackEx)
		{
			ctx.rollback();
			throw rollbackEx;
		}
		finally
		{
			ctx.close();
		}
		
		if(acResourceDBs != null)
		{
			Iterator<AcResourceDB> acit = acResourceDBs.iterator();
			while(acit.hasNext())
			{
				AcResourceDB acdb = acit.next();
				// This lookup has no null check, so each returned row's resource oid must be one
				// of the ids in idList.
				SpaceInstanceImplRdbms spaceToPreload = (SpaceInstanceImplRdbms) spaces.get(acdb.getResourceOid());
				spaceToPreload.preloadAc(acdb);
			}
		}
		
		// Result order follows HashMap iteration, not the database order.
		return validateUserAccess(spaces.values()).iterator();
	}
	public void delete(ObjectID id) throws DataBackendException, ConcurrentModificationException 
	{
		SpaceInstance space = (SpaceInstance)this.find(id);
		if (space != null) {
			space.delete();
		}
	}
	
	public boolean exists(ObjectID id) throws DataBackendException 
	{
		SpaceInstance space = (SpaceInstance)this.find(id);
		if (space != null) {
			return true;
		}
		return false;
	}
	
	public List<Resource> find(Collection<ObjectID> ids) throws DataBackendException 
	{
		throw new UnsupportedOperationException();
	}

	
	public Resource find(ObjectID id) throws DataBackendException 
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns null when no row matches the id or when the requester's allowed access lacks USER.
	 */
	@Override
	public SpaceInstance find(User requester, List<Group> requesterGroups, ObjectID spaceID) throws DataBackendException 
	{
		SpaceNodeDB snDB = null;
		ExecutionContext ctx = new ExecutionContext();
		ctx.open();
		try
		{
			SpaceBoIbatis SpaceBO = new SpaceBoIbatis(ctx);
			ctx.begin();
			snDB = SpaceBO.readSpaceByOid(spaceID.getIdentifier());
			ctx.commit();
		}
		catch (DataBackendException rollbackEx)
		{
			ctx.rollback();
			throw rollbackEx;
		}
		finally
		{
			ctx.close();
		}
		
		if(snDB == null)
			return null;
		
		SpaceInstance si = new SpaceInstanceImplRdbms(snDB, requester, requesterGroups);
		// A row whose id is "FAKE_SPACE" is returned without the USER access check.
		if(null!=si && !"FAKE_SPACE".equals(snDB.getId()))
		{
			Collection<AcPermission> allowed = si.getAllowedAccess();
			if(allowed == null || !allowed.contains(AcPermission.USER))
				return null;
		}
		return si;		
	}

	/**
	 * Non-admin requesters get null rather than an empty iterator. Admins get the skip/limit page
	 * of system spaces with no access filtering.
	 */
	public Iterator<SpaceInstance> getAllSystemSpaces(User requester, List<Group> requesterGroups, int skip, int limit)
			throws DataBackendException {
		if (!(requester instanceof AdminUser)) {
			return null;
		}
		Collection<SpaceNodeDB> sysSpaces = null;
		ExecutionContext ctx = new ExecutionContext();
		ctx.open();
		try
		{
			SpaceBoIbatis SpaceBO = new SpaceBoIbatis(ctx);
			ctx.begin();
			sysSpaces = SpaceBO.readAllSystemSpaces(skip, limit);
			ctx.commit();
		}
		catch (DataBackendException rollbackEx)
		{
			ctx.rollback();
			throw rollbackEx;
		}
		finally
		{
			ctx.close();
		}
		List<SpaceInstance> spacesList = new ArrayList<SpaceInstance>();
		// No rows yields an empty iterator, not null.
		if(sysSpaces == null || sysSpaces.size()==0) {
			return spacesList.iterator();
		}
		Iterator<SpaceNodeDB> it = sysSpaces.iterator();
		while (it.hasNext())
		{
			SpaceNodeDB snDB = (SpaceNodeDB) it.next();
			SpaceInstance space = new SpaceInstanceImplRdbms(snDB, requester, requesterGroups);
			spacesList.add(space);
		}
		return spacesList.iterator();
	}
	/**
	 * Cached after the first call to getNavHome and shared by all instances; getAcHome uses the
	 * same pattern for its field.
	 */
	static NavigationHomeImplRdbms navHome = null;
	
	public static NavigationHomeImplRdbms getNavHome() {
		if (navHome==null) {
			ResourceHome rh = Activator.getPersistenceHandlerProvider("com.ibm.mm.framework.model.navigation").getResourceHome();
			// The assert runs only when assertions are enabled. Otherwise a provider of another
			// type fails at the cast with ClassCastException.
			assert(rh instanceof NavigationHomeImplRdbms);
			navHome=(NavigationHomeImplRdbms)rh;
		}
		return navHome;
	}
	
	static AcInstanceHomeImplRdbms acHome = null;
	
	public static AcInstanceHomeImplRdbms getAcHome() {
		if (acHome==null) {
			ResourceHome rh = Activator.getPersistenceHandlerProvider("com.ibm.mm.framework.model.ac").getResourceHome();
			assert(rh instanceof AcInstanceHomeImplRdbms);
			acHome=(AcInstanceHomeImplRdbms)rh;
		}
		return acHome;
	}
	

	/**
	 * Identifiers are reduced to strings for the query. Duplicate ids collapse into one map entry,
	 * and ids with no row are simply absent from the result.
	 */
	public Iterator<SpaceInstance> find(User requester, List<Group> requesterGroups, Collection<ObjectID> spaceIds) throws DataBackendException {
		
		List<String> ids = new ArrayList<String>();
		Iterator<ObjectID> it = spaceIds.iterator();
		while(it.hasNext()) {
			ids.add(it.next().getIdentifier());
		}
				
	
		List<SpaceNodeDB> spacesDB=null; // list of SpaceDB
		
		ExecutionContext ctx = new ExecutionContext();
		ctx.open();
		try	{
			SpaceBoIbatis SpaceBO = new SpaceBoIbatis(ctx);
			ctx.begin();
			spacesDB = SpaceBO.readSpacesByOids(ids);
			ctx.commit();
		} catch (DataBackendException rollbackEx){
			ctx.rollback();
			throw rollbackEx;
		}finally{
			ctx.close();
		}
		Map<String, SpaceInstance> spaces = new HashMap<String, SpaceInstance>();
		Iterator<SpaceNodeDB> spit = spacesDB.iterator();
		while (spit.hasNext())
		{
			SpaceNodeDB spDB = (SpaceNodeDB) spit.next();
			SpaceInstanceImplRdbms space = new SpaceInstanceImplRdbms(spDB, requester, requesterGroups);
			spaces.put(spDB.getId(), space);
		}
		
		List<AcResourceDB> acResourceDBs = null;
		ctx.open();
		try
		{
			AcBoIbatis acBO = new AcBoIbatis(ctx);
			ctx.begin();
			acResourceDBs = acBO.readFullAcByOidSet(ids, requester, requesterGroups);
			ctx.commit();
		}
		catch (DataBackendException rollbackEx)
		{
			ctx.rollback();
			throw rollbackEx;
		}
		finally
		{
			ctx.close();
		}
		
		Iterator<AcResourceDB> acit = acResourceDBs.iterator();
		while(acit.hasNext())
		{
			AcResourceDB acdb = acit.next();
			SpaceInstanceImplRdbms spaceToPreload = (SpaceInstanceImplRdbms) spaces.get(acdb.getResourceOid());
			// Access rows whose oid matches no loaded space are skipped. Spaces without a row keep
			// loadedAc false and load their access lazily during validateUserAccess.
			if (spaceToPreload != null)
				spaceToPreload.preloadAc(acdb);
		}
		
		return validateUserAccess(spaces.values()).iterator();
	}
	
	/**
	 * Keeps each space whose implicit permissions include USER; spaces whose access resolves to
	 * null are dropped. getAllowedAccess caches its result on the instance, so later calls do not
	 * query again. A null input collection returns null.
	 */
	private ArrayList<SpaceInstance> validateUserAccess(Collection<SpaceInstance> spaces) throws DataBackendException {
		
		if(spaces==null)
			return null;
		ArrayList<SpaceInstance> allowed = new ArrayList<SpaceInstance> ();
		Iterator<SpaceInstance> it = spaces.iterator();
		while(it.hasNext()) {
			SpaceInstance si = it.next();
			Collection<AcPermission> permissions = si.getAllowedAccess();
			if(permissions != null && permissions.contains(AcPermission.USER))
				allowed.add(si);
		}
		return allowed;
	}

}
