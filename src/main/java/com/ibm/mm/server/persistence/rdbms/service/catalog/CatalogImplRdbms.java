/*
 * Represents one catalog backed by a CatalogDB row. Titles and descriptions per locale, along with
 * the include URLs, live in memory and are copied into the row only when store() runs, which
 * updates it in a single transaction. Object id and date setters write straight into the row.
 * Categories are queried on first use and cached. Item lookups delegate to category objects built
 * from the given ids. A catalog is built either empty from a home and an oid, or from a loaded
 * CatalogDB, in which case it unpacks locales and includes and gets its own new
 * CatalogHomeImplRdbms.
 */
package com.ibm.mm.server.persistence.rdbms.service.catalog;

import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.persistence.catalog.Catalog;
import com.ibm.mm.framework.persistence.catalog.CatalogHome;
import com.ibm.mm.framework.persistence.catalog.CatalogItem;
import com.ibm.mm.framework.persistence.catalog.Category;
import com.ibm.mm.framework.persistence.exceptions.ConcurrentModificationException;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.framework.util.StringUtil;
import com.ibm.mm.server.persistence.GuidGenerator;
import com.ibm.mm.server.persistence.ObjectIDImpl;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.model.CatalogCategoryDB;
import com.ibm.mm.server.persistence.rdbms.model.CatalogDB;
import com.ibm.mm.server.persistence.rdbms.model.IncludeDescriptorDB;
import com.ibm.mm.server.persistence.rdbms.model.LocaleDescriptorDB;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.CatalogBoIbatis;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.CatalogCategoryBoIbatis;
import com.ibm.mm.util.LocalHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implementation of mashup catalog interface
 * RDBMS IBATIS implementation
 */
public class CatalogImplRdbms implements Catalog {

	private static final String COPYRIGHT = "Licensed Materials - Property of Acme, " + 
		", (C) 5724-U69 Copyright Acme Inc. 2008, 2010 - All Rights reserved. " + 
		"US Government Users Restricted Rights - Use, duplication or disclosure " + 
		"restricted by GSA ADP Schedule Contract with Acme Inc."; 

	private static final LogMgr LOGGER = Log.get(CatalogImplRdbms.class);

	/**
	 * Used by existsInDB and handed to the category objects built in findCatalogItem and
	 * getCatalogItems.
	 */
	private final CatalogHome home;
	private ObjectID oid;		
	/**
	 * Backing row; setObjectID and the date setters write to it immediately, while titles,
	 * descriptions and includes reach it only in store().
	 */
	private CatalogDB catalogDB;
	/**
	 * Held only on this object; store() does not write it into the row.
	 */
	private ObjectID user;

	// Locale/Title/Description
	private final HashMap<Locale,   String> titles;
	/**
	 * store() writes a description only when its locale also has a title.
	 */
	private final HashMap<Locale,   String> descriptions;

	// list of catalogues to include.
	List<String>   catalogIncludeUrls = null;

	// Catalog categories, loaded when needed.
	List<Category> categories = null;

	/**
	 * Create the empty catalogue implementation.
	 * @param home  The home manager for catalogs.
	 * @param oid   The Object ID
	 */
	public CatalogImplRdbms(CatalogHome home, ObjectID oid) {

  	    if(LOGGER.isTraceEntryExitEnabled()) {LOGGER.traceEntry("CatalogImplRdbms(home,oid)");}
  	    
		this.home = home;
		this.oid  = oid;		

		// Only the oid is set on the new row; created and modified keep whatever defaults
		// CatalogDB has.
		this.catalogDB = new CatalogDB();
		catalogDB.setOid(oid.getIdentifier());

		this.titles                   = new java.util.HashMap<Locale,   String>();
		this.descriptions             = new java.util.HashMap<Locale,   String>();
		// categories stays null, so the first getCategories call queries the database.
		this.catalogIncludeUrls       = new ArrayList<String>();

		if (LOGGER.isTraceEntryExitEnabled()) {LOGGER.traceExit("CatalogImplRdbms(home,oid)");}
	}

	/**
	 * Create the catalogue implementation from a CatalogDB
	 * @param catalogDB the CatalogDB that will be used to populate the catalogue.
	 */
	public CatalogImplRdbms(CatalogDB catalogDB) {

		if (LOGGER.isTraceEntryExitEnabled()) {LOGGER.traceEntry("CatalogImplRdbms(catalogDB)");}
		
		this.catalogDB = catalogDB;
		// The stored oid is trimmed of surrounding whitespace, and the row's unique name becomes
		// the id's second part.
		this.oid  = new ObjectIDImpl(catalogDB.getOid().trim(), catalogDB.getUniqueName() );

		//lets create the home here.
		this.home = new  CatalogHomeImplRdbms();

		// Get the Titles and Descriptions hashed on the locale from the array of LocaleDescriptorDBs,
		// walking the array in reverse order.
		LocaleDescriptorDB[] arrayLocalesDescriptions = catalogDB.getLocales();

		this.titles                   = new java.util.HashMap<Locale,   String>();
		this.descriptions             = new java.util.HashMap<Locale,   String>();	

		if (arrayLocalesDescriptions != null) {						
			// Walking backwards makes the earliest entry for a locale win. For example, [en:"A",
			// en:"B"] puts "B" first and then overwrites it with "A".
			for (int i = arrayLocalesDescriptions.length;i > 0 ;i--) {

				Locale locale           = LocalHelper.getLocale(arrayLocalesDescriptions[i -1].getLocale());
				String title            = arrayLocalesDescriptions[i -1].getTitle();
				String description      = arrayLocalesDescriptions[i -1].getDescription();
				
				// An entry whose locale string LocalHelper cannot resolve is skipped entirely;
				// null titles or descriptions are skipped separately.
				if (locale != null) {								
					if (title != null) {
						titles.put(locale, title);
					}	
					if (description != null) {
						descriptions.put(locale, description);
					}					
				}				
			}
		}


		IncludeDescriptorDB[] incats = catalogDB.getIncludes();
		// Include URLs keep the array order, and the list is empty, not null, when the row has
		// none.
		catalogIncludeUrls = new ArrayList<String>();

		if (incats != null){
			for(IncludeDescriptorDB include : incats){		
				catalogIncludeUrls.add(include.getIncludeCat());				
			}			
		}

		if(LOGGER.isTraceEntryExitEnabled()) {LOGGER.traceExit("CatalogImplRdbms(catalogDB)");}		

	}
	

	/* (non-Javadoc)
	 * @see com.ibm.mm.framework.persistence.Resource#getObjectID()
	 */
	public ObjectID getObjectID() {
		return oid;
	}

	/* (non-Javadoc)
	 * @see com.ibm.mm.framework.persistence.Resource#setObjectID(com.ibm.mashups.ObjectID)
	 */
	public void setObjectID(ObjectID oid) {
		this.oid = oid;
		// Keeps the row's oid in step with the in-memory id so store() and delete() address the
		// same record.
		this.catalogDB.setOid(oid.getIdentifier());
	}

	public void setCreated(Date date) {
		// Dates are stored as epoch milliseconds in the row.
		catalogDB.setCreated( date.getTime() );
	}

	public void setLastModified(Date date) {
		catalogDB.setModified( date.getTime() );
	}

	public Date getCreated() {
		return new Date( catalogDB.getCreated() );
	}

	public Date getLastModified() {
		return new Date( catalogDB.getModified() );
	}

	public ObjectID getUser() {
		return user;
	}

	public void setUser(ObjectID userOID) {
		this.user = userOID;
	}
	
	/**
	 * @see com.ibm.mm.framework.persistence.Resource#existsInDB()
	 */
	public boolean existsInDB() {
		if(LOGGER.isTraceEntryExitEnabled()) {LOGGER.traceEntry("existsInDB()");}		

		boolean exists = false;
		// Without a home or an oid there is nothing to query, so the result is false.
		if (home != null && oid != null) {

			try {
				// home.exists opens its own context and transaction, separate from any the caller
				// holds.
				exists = home.exists(oid);
			} catch (DataBackendException e) {
				if (LOGGER.isErrorEnabled()){
					// A backend error is logged and the method returns false, so callers cannot
					// tell a failed check from a missing catalog.
					String msg = StringUtil.format("Error checking for exitence of catalog with id {0}:\n{1}",oid.getIdentifier(), e.getMessage());
					LOGGER.error("get", msg, null);
				}
			}

			if(LOGGER.isTraceEntryExitEnabled()) {LOGGER.traceExit("existsInDB()");}		
			return exists;
		} else {
			return false;
		}

	}

	/* (non-Javadoc)
	 * @see com.ibm.mm.framework.persistence.catalog.Catalog#findCategory(com.ibm.mashups.ObjectID)
	 */
	public Category findCategory(ObjectID categoryOid) {
		CatalogCategoryDB cc = null;
		CatalogCategoryImplRdbms catalogCat = null;    	
		ExecutionContext pm = new ExecutionContext();				        	   			        		

		try {				
			// The lookup is scoped to this catalog's oid, so a category id belonging to another
			// catalog returns null.
			cc = new CatalogCategoryBoIbatis(pm).find(categoryOid, oid);

			if (cc != null) {
				catalogCat = new CatalogCategoryImplRdbms(cc);				
			}			

		} catch (DataBackendException e) {
			// Errors are logged and null is returned, the same result as "not found".
			if (LOGGER.isErrorEnabled()){
				String msg = StringUtil.format("Error finding catalog category with id {0}:\n{1}",categoryOid.getIdentifier(), e.getMessage());
				LOGGER.error("get", msg, null);
			}
		} 						
		return catalogCat;		    				
	}

	/**
	 * @see com.ibm.mm.framework.persistence.catalog.Catalog#getCategories()
	 */
	public List<Category> getCategories() {			
		loadCategories();
		// After a failed load, categories is null, so each call gets a new uncached empty list;
		// after a successful load, the cached list itself is returned.
		return categories != null ? categories : new ArrayList<Category>();
	}




	/**
	 * store the catalogue
	 */
	public void store() throws DataBackendException, ConcurrentModificationException  {

		if(LOGGER.isTraceEntryExitEnabled()) {LOGGER.traceEntry("store()");}

		// put staged data objects back into the catalog.           
		int i=0;
		// The array is sized from titles, so a locale that has only a description is dropped. For
		// example, titles {en, de} and descriptions {en, fr} give two descriptors, and de has no
		// description.
		LocaleDescriptorDB[] localeDbs = new LocaleDescriptorDB[titles.size()];	

		LocaleDescriptorDB localeDescriptor = null;            

		// HashMap key order is unspecified, so the descriptor order in the array can differ
		// between calls.
		for (Locale locale: titles.keySet()) {

			String desc;
			localeDescriptor = new LocaleDescriptorDB();              	
			localeDescriptor.setResourceOid(oid.getIdentifier());             	
			localeDescriptor.setLocale(locale.toString());
			localeDescriptor.setTitle(titles.get(locale));

			desc = descriptions.get(locale);
			if (desc != null) {
				localeDescriptor.setDescription(desc);
			}
			localeDbs[i++] = localeDescriptor;
		}		
		catalogDB.setLocales(localeDbs);

		//store the list of configured URLs for Include Catalogs
		IncludeDescriptorDB[] includeDbs = new IncludeDescriptorDB[catalogIncludeUrls.size()];
		IncludeDescriptorDB includeDescriptor;
		for(int j=0; j<includeDbs.length; j++){
			includeDescriptor = new IncludeDescriptorDB();
			// Every store() gives each include row a new GUID, so include ids never stay the same
			// between stores.
			includeDescriptor.setOid(GuidGenerator.getNewGuid());
			includeDescriptor.setCatalogOid(catalogDB.getOid());
			includeDescriptor.setIncludeCat(catalogIncludeUrls.get(j));
			includeDbs[j] = includeDescriptor;
		}            
		catalogDB.setIncludes(includeDbs);
		// The modified stamp is set to the current time on every store, even if nothing else
		// changed.
		catalogDB.setModified( System.currentTimeMillis() );

		ExecutionContext pm = new ExecutionContext();
		CatalogBoIbatis cbo = new CatalogBoIbatis(pm);

		pm.open();
		try {
			pm.begin();
			// One update writes the row together with the locale and include arrays just set on
			// it.
			cbo.update(catalogDB);				
			pm.commit();
		} catch (DataBackendException e) {
			pm.rollback();        	
			throw e;
		} finally {
			pm.close();
		} 						

		if(LOGGER.isTraceEntryExitEnabled()) {LOGGER.traceExit("store()");}
	}


	/**
	 * delete the persistent representation of catalogue
	 */
	public void delete() throws DataBackendException, ConcurrentModificationException  {

		if(LOGGER.isTraceEntryExitEnabled()) {LOGGER.traceEntry("delete()");}		

		ExecutionContext pm = new ExecutionContext();
		CatalogBoIbatis cbo = new CatalogBoIbatis(pm);

		pm.open();
		try {
			pm.begin();
			// Removes the persisted catalog by oid; this object and its in-memory data remain
			// usable.
			cbo.delete(oid);					
			pm.commit();

		} catch (DataBackendException e) {
			pm.rollback();                	
			throw e;
		} finally {
			pm.close();
		} 						

		if(LOGGER.isTraceEntryExitEnabled()) {LOGGER.traceExit("delete()");}
	}

	/**
	 * Load the catalog categories if they are not loaded already.
	 */
	public void loadCategories() {

		if(LOGGER.isTraceEntryExitEnabled()) {LOGGER.traceEntry("loadCategories()");}

		// Only the first call, or a call after a failed load, reaches the database.
		if (categories == null) {
			Collection<CatalogCategoryDB> cats = null;
			CatalogCategoryImplRdbms catCat = null;    	
			ExecutionContext pm = new ExecutionContext();


			// The list is assigned before the query. After a failed query it is cleared again
			// so that later calls retry.
			categories = new ArrayList<Category>();

			try {		
				// Each returned row becomes one CatalogCategoryImplRdbms, in the order
				// findByCatalog yields them.
				cats = new CatalogCategoryBoIbatis(pm).findByCatalog(oid);

				for(CatalogCategoryDB cc : cats){

					catCat = new CatalogCategoryImplRdbms(cc);						
					categories.add(catCat);		
				}							

			} catch (DataBackendException e) {
				if (LOGGER.isErrorEnabled()){
					String msg = StringUtil.format("Error finding catalog category with id {0}:\n{1}", oid.getIdentifier(), e.getMessage());
					LOGGER.error("get", msg, null);
				}
				categories = null;
			}		

		}

		if(LOGGER.isTraceEntryExitEnabled()) {LOGGER.traceExit("loadCategories()");}		
	}



	/**
	 * Find the specified catalog item listed in the given category
	 *
	 * @param catalogCategoryOid The ID of the category
	 * @param catalogEntryOid The ID of the catalog entry to find
	 * @return the catalog item found in the category
	 */
	public CatalogItem findCatalogItem(ObjectID catalogCategoryOid, ObjectID catalogEntryOid) {

		// A category object is built from the two ids only; nothing is loaded until
		// findCatalogItem runs on it.
		CatalogCategoryImplRdbms catalogCategory = new CatalogCategoryImplRdbms(this.home,catalogCategoryOid,this.oid);

		return catalogCategory.findCatalogItem(catalogEntryOid);

	}

	/*
	 *  (non-Javadoc)
	 * @see com.ibm.mm.framework.persistence.catalog.Catalog#getCatalogItems(com.ibm.mashups.ObjectID)
	 */
	public Collection<CatalogItem> getCatalogItems(ObjectID categoryId) {

		CatalogCategoryImplRdbms catalogCategory = new CatalogCategoryImplRdbms(this.home,categoryId,this.oid);

		return catalogCategory.getCatalogItems();

	}


	//*********** Include catalog methods ***************

	/* (non-Javadoc)
	 * @see com.ibm.mm.framework.persistence.catalog.Catalog#getIncludes()
	 */
	public List<String> getIncludes() {
		// Returns the live list, so changes made through it or through addInclude are saved only
		// by a later store().
		return catalogIncludeUrls;
	}

	/* (non-Javadoc)
	 * @see com.ibm.mm.framework.persistence.catalog.Catalog#addInclude(java.lang.String)
	 */
	public void addInclude(String url) {
		// Duplicates are not checked; adding the same URL twice stores two include rows.
		catalogIncludeUrls.add(url);
	}	
}
