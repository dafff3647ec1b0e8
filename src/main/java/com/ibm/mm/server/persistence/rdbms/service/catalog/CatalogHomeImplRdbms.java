/*
 * Serves catalog lookups and deletes from the relational database, and falls back to the
 * file-store catalog home for the default catalog and for include catalogs. Each database
 * operation opens its own ExecutionContext, begins a transaction, runs one CatalogBoIbatis call,
 * and commits. It rolls back only on DataBackendException, and it closes the context in a finally
 * block. findByUser routes a request in one of two ways. A null user gets the file-store default
 * catalog. Any other user gets the catalog stored under their account, and if none is stored, one
 * is built from the local widget registry and saved. The file-store home is created lazily once
 * per instance and is guarded by this instance's lock.
 */
package com.ibm.mm.server.persistence.rdbms.service.catalog;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.persistence.Resource;
import com.ibm.mm.framework.persistence.catalog.Catalog;
import com.ibm.mm.framework.persistence.catalog.CatalogHome;
import com.ibm.mm.framework.persistence.catalog.CatalogItem;
import com.ibm.mm.framework.persistence.catalog.Category;
import com.ibm.mm.framework.persistence.exceptions.ConcurrentModificationException;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.ObjectIDImpl;
import com.ibm.mm.server.persistence.catalog.CatalogHomeImpl;
import com.ibm.mm.server.persistence.catalog.CatalogPersistenceProviderImpl;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.model.CatalogDB;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.CatalogBoIbatis;
import com.ibm.mm.widgets.registry.LocalWidgetRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The resource home for catalogs
 */
public class CatalogHomeImplRdbms implements CatalogHome {

	private static final String COPYRIGHT = "Licensed Materials - Property of Acme, " + 
	", (C) 5724-U69 Copyright Acme Inc. 2008, 2010 - All Rights reserved. " + 
	"US Government Users Restricted Rights - Use, duplication or disclosure " + 
	"restricted by GSA ADP Schedule Contract with Acme Inc."; 

	// the CatalogHome in FileStore.
	private CatalogHomeImpl fsHome = null;

	private static final LogMgr LOGGER = Log.get(CatalogHomeImplRdbms.class);

	/* (non-Javadoc)
	 * @see com.ibm.mm.framework.persistence.catalog.CatalogHome#createCatalogItem()
	 */
	public CatalogItem createCatalogItem() {
    	if(LOGGER.isTraceEntryExitEnabled()) {LOGGER.traceEntry("createCatalogItem(item,catalog,category)");}		

		CatalogEntryImplRdbms catalogEntry = new CatalogEntryImplRdbms(this);						
    	if(LOGGER.isTraceEntryExitEnabled()) {LOGGER.traceExit("createCatalogItem(item,catalog,category)");}						
		return catalogEntry;
	}

	/* (non-Javadoc)
	 * @see com.ibm.mm.framework.persistence.catalog.CatalogHome#createCategory()
	 */
	public Category createCategory() {
    	if(LOGGER.isTraceEntryExitEnabled()) {LOGGER.traceEntry("createCategory()");}		

		// Every category created here starts with the same fixed identifier and a null unique
		// name, and its owning catalog id (the third argument) is left null.
		ObjectID oid = new ObjectIDImpl("dummyCatalogCategoryOid",  null);
		CatalogCategoryImplRdbms category = new CatalogCategoryImplRdbms(this, oid, null);
    	if(LOGGER.isTraceEntryExitEnabled()) {LOGGER.traceExit("createCategory()");}		
		return category;
	}	

	/* (non-Javadoc)
	 * @see com.ibm.mm.framework.persistence.ResourceHome#delete(com.ibm.mashups.ObjectID)
	 */
	public void delete(ObjectID oid) throws DataBackendException, ConcurrentModificationException {

    	if(LOGGER.isTraceEntryExitEnabled()) {LOGGER.traceEntry("delete(oid)");}

    	ExecutionContext pm = new ExecutionContext();
    	// The context is opened before the try, so if open() fails there is nothing to roll back
    	// or close.
    	pm.open();

    	try {
    		CatalogBoIbatis cbo = new CatalogBoIbatis(pm);    		
    		// Begin, delete and commit run as one transaction on this context.
    		pm.begin();
    		cbo.delete(oid);					
    		pm.commit();

    	} catch (DataBackendException e) {
    		pm.rollback();        	
    		throw e;
    	} finally {
    		pm.close();
    	} 						

    	if(LOGGER.isTraceEntryExitEnabled()) {LOGGER.traceExit("delete(oid)");}
	}	

	/* (non-Javadoc)
	 * @see com.ibm.mm.framework.persistence.ResourceHome#exists(com.ibm.mashups.ObjectID)
	 */
	public boolean exists(ObjectID oid) throws DataBackendException {
    	if(LOGGER.isTraceEntryExitEnabled()) {LOGGER.traceEntry("exists(oid)");}		

    	ExecutionContext pm = new ExecutionContext();
    	pm.open();
    	CatalogDB dbCatalog = null;
    	try {
    		CatalogBoIbatis cbo = new CatalogBoIbatis(pm);
    		pm.begin();
    		// find returns null when no row matches the id; the loaded row is used only to decide
    		// the boolean below.
    		dbCatalog = cbo.find(oid);
    		pm.commit();

    	} catch (DataBackendException e) {
    		pm.rollback();                	
    		throw e;
    	}  finally {
    		pm.close();
    	} 						    	

    	boolean exists = false;
    	if (dbCatalog != null) { exists = true; }

    	if(LOGGER.isTraceEntryExitEnabled()) {LOGGER.traceExit("exists(oid)");}		
		return exists;
	}

	/* (non-Javadoc)
	 * @see com.ibm.mm.framework.persistence.ResourceHome#find(com.ibm.mashups.ObjectID)
	 */
	public Resource find(ObjectID oid) throws DataBackendException {
		// Single-id lookup always throws; find(Collection) performs the actual database lookup.
		throw new UnsupportedOperationException();
	}

	public Catalog findByUser(User user) throws DataBackendException {

		if(LOGGER.isTraceEntryExitEnabled()) {LOGGER.traceEntry("findByUser(user)");}		

		Catalog c = null;

		// if no user then we have to check the default palettes in the file based catalog....
		if (user == null) {

			// get the default palette
			c = getDefaultCatalog();
		} else {
			//lookup palette in the db
			c = findUserCatalog(user);
			
			// No stored catalog for this user yet, so one is built and persisted;
			// createUserPalette rechecks under the lock in case another caller created it
			// meanwhile.
			if (c == null) {

				//create palette from registry
				c = createUserPalette(user);									
			}		
		}		
		
		if(LOGGER.isTraceEntryExitEnabled()) {LOGGER.traceExit("findByUser(user)");}
		return c;
	}


	private Catalog findUserCatalog(User user) throws DataBackendException {

		CatalogBoIbatis cbo = null;
		CatalogImplRdbms catalog = null;

		//lookup palette in the db
		ExecutionContext pm = new ExecutionContext();

		CatalogDB dbCatalog = null;

		// A null user yields null before any context is opened.
		if (user == null) {
			return null;
		}

		pm.open();
		try {
			cbo = new CatalogBoIbatis(pm);
			pm.begin();
			// The user's object id is used as the account key for the lookup.
			dbCatalog = cbo.findByAccount(user.getObjectID());
			if (dbCatalog != null) {				
				catalog = new CatalogImplRdbms(dbCatalog);											
			}
			pm.commit();
		} finally {
			pm.close();
		} 						
				
		return catalog;
	}
	

	/* (non-Javadoc)
	 * @see com.ibm.mm.framework.persistence.ResourceHome#find(java.util.Collection)
	 */
	public List<Resource> find(Collection<ObjectID> oids) throws DataBackendException {

    	if(LOGGER.isTraceEntryExitEnabled()) {LOGGER.traceEntry("find(ids)");}		

    	CatalogBoIbatis cbo   = null;
		
		// Results follow the iteration order of oids, and ids with no row are left out. For
		// example, oids [a, b, c] with b missing gives [catalog a, catalog c].
		List<Resource> catalogs = new ArrayList<Resource>(10);
		
		ExecutionContext pm = new ExecutionContext();
		pm.open();
		try {
			// All lookups share one transaction; a failure on any id rolls back and throws, so no
			// partial list is returned.
			pm.begin();
			for (ObjectID oid : oids) {				
				cbo = new CatalogBoIbatis(pm);				
				CatalogDB dbCatalog = cbo.find(oid);
				
				if (dbCatalog != null) {
					catalogs.add(new CatalogImplRdbms(dbCatalog));											
				}				
			}
			pm.commit();
		} catch (DataBackendException e) {
			pm.rollback();        	
			throw e;
		} finally {
			pm.close();
		} 						

		if(LOGGER.isTraceEntryExitEnabled()) {LOGGER.traceExit("find(ids)");}
		return catalogs;
	}


	public Collection<Exception> getCurrentExceptions() {
		// Always returns a new empty collection.
		Collection<Exception> coll = new ArrayList<Exception>();		
		return coll;
	}

	
	/**
	 * Creates a user Palette/Catalog from the entries in the local widget registry
	 * @param user The user to create the palette for
	 * @return the newly created Palette.
	 */
	private synchronized Catalog createUserPalette(User user) throws DataBackendException {

		Catalog catalog = null;
		CatalogDB catalogDB = null;
		CatalogRegistryVisitor registryVisitor = null;		

		if (user == null) {
			return null;
		}

		// Another caller may have created the catalog while this one waited for the lock.
		catalog = findUserCatalog(user);
		// An existing catalog is returned as is, so two threads on this home never persist two
		// palettes for the same user.
		if (catalog != null) {
			return catalog;
		}

    	ExecutionContext pm = new ExecutionContext();

		try {

			// get catalog entries and create a catalog       	
			registryVisitor = new CatalogRegistryVisitor(user.getObjectID().getIdentifier(), this);
			LocalWidgetRegistry.getInstance().visit(registryVisitor);

			pm.open();        		
			pm.begin();			
			// persist writes the collected catalog rows through this context inside the open
			// transaction.
			registryVisitor.persist(pm);
			pm.commit();

			// The returned catalog wraps the CatalogDB the visitor built, not a fresh read from
			// the database.
			catalogDB = registryVisitor.getCatalogDB();
			catalog = new CatalogImplRdbms(catalogDB);

		} catch (DataBackendException e) {
			pm.rollback();                	
			throw e;
		} finally {
			pm.close();
		}				

		return catalog;
	}

	/**
	 * Lazily gets the file store catalog home, used for the default catalog and includes processing.
	 */
	private synchronized CatalogHomeImpl getFSHome() {

		// Created at most once per home instance; the synchronized method keeps concurrent callers
		// from building two providers.
		if (fsHome == null) {
			CatalogPersistenceProviderImpl pp = new CatalogPersistenceProviderImpl();
			// The cast requires the provider's home to be a CatalogHomeImpl; any other type throws
			// ClassCastException.
			fsHome = (CatalogHomeImpl)pp.getResourceHome();				
		}
		
		return fsHome;

	}


	/**
	 * Get the default catalog from file system.
	 */
	private synchronized Catalog getDefaultCatalog() throws DataBackendException {
		
		if (fsHome == null) {
			// The return value is ignored because getFSHome assigns the field itself; the call
			// nests safely since Java locks are reentrant.
			getFSHome();
		}				
		return fsHome.getDefaultCatalog();		
	}


	/**
	 * Get an include catalog from file system.
	 */
	public synchronized Catalog getIncludeCatalog(String uri, User user) throws DataBackendException {

		if (fsHome == null) {
			getFSHome();
		}				
		// Both the include uri and the user are passed straight to the file-store home.
		return fsHome.getIncludeCatalog(uri, user);		
	}

	

}
