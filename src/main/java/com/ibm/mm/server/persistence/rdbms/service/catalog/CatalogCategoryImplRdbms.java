package com.ibm.mm.server.persistence.rdbms.service.catalog;

import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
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
import com.ibm.mm.server.persistence.rdbms.model.CatalogEntryDB;
import com.ibm.mm.server.persistence.rdbms.model.IncludeDescriptorDB;
import com.ibm.mm.server.persistence.rdbms.model.LocaleDescriptorDB;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.CatalogCategoryBoIbatis;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.CatalogEntryBoIbatis;
import com.ibm.mm.util.LocalHelper;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This class is a pojo implementation of the <code>Category</code>
 * interface.  It also includes methods for persisting in a RDBMS system.
 *
 */
public class CatalogCategoryImplRdbms implements Category
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, , (C) 5724-U69 Copyright Examplesoft Corp. 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp."; //$NON-NLS-1$

	private static final LogMgr LOGGER = Log
			.get(CatalogCategoryImplRdbms.class);
	private final CatalogHome home;
	// This object encapsulates the values of this object to persist it in the DB
	private final CatalogCategoryDB categoryDB;
	private ObjectID oid;
	/**
	 * Used together with oid to load this category's entries. setCatalogID does not change it.
	 */
	private ObjectID catalogOid;
	// User that has performed the last change 
	private ObjectID user;
	private final HashMap<Locale, String> titles;
	private final HashMap<Locale, String> descriptions;
	private final HashMap<Locale, String> shortDescriptions;
	/**
	 * Null means the entries have not been loaded yet. _getCatalogItems fills the map on first
	 * access. removeAllCatalogItems replaces it with an empty map, which also prevents any later
	 * load.
	 */
	private HashMap<ObjectID, CatalogItem> items = null;
	private HashMap<String, String> includeMap = null;
	/**
	 * Kept only in memory; store() does not write it.
	 */
	private int ordinal;
	/**
     * Constructor, creates a CatalogCategoryImplRdbms object with instantiated values for
     * collections.
     * 
     * @param home
     * @param oid
     * @param catalogOid
     */
	public CatalogCategoryImplRdbms(CatalogHome home, ObjectID oid, ObjectID catalogOid) {
		// oid must be non-null, because its identifier is copied into categoryDB below.
		if(LOGGER.isTraceEntryExitEnabled())
			LOGGER.traceEntry("CatalogCategoryImplRdbms(home,oid)"); //$NON-NLS-1$
		this.home = home;
		this.oid = oid;
		this.catalogOid = catalogOid;
		this.categoryDB = new CatalogCategoryDB();
		// Every instance built this way gets a newly generated database key, separate from oid.
		// store() writes this key as the owner of the locale and include rows.
		this.categoryDB.setDbOid(GuidGenerator.getNewGuid());
		this.categoryDB.setOid(oid.getIdentifier());
		if (catalogOid != null) {
			this.categoryDB.setCatalogOid(catalogOid.getIdentifier());
		}
		this.titles = new HashMap<Locale, String>();
		this.descriptions = new HashMap<Locale, String>();
		this.shortDescriptions = new HashMap<Locale, String>();
		this.includeMap = new HashMap<String, String>();
		if(LOGGER.isTraceEntryExitEnabled())
			LOGGER.traceExit("CatalogCategoryImplRdbms(home,oid)"); //$NON-NLS-1$
	}
	/**
     * Constructor, creates a CatalogCategoryImplRdbms object with collections based on
     * the given categoryDB object.  
     * 
     * @param categoryDB
     */
	public CatalogCategoryImplRdbms(CatalogCategoryDB categoryDB) {	
		if(LOGGER.isTraceEntryExitEnabled())
			LOGGER.traceEntry("CatalogCategoryImplRdbms(categoryDB)"); //$NON-NLS-1$			  					
		this.categoryDB = categoryDB;		 
		// Ids are trimmed before being wrapped. getCatalogID builds its id from the stored value
		// without trimming.
		oid = new ObjectIDImpl(categoryDB.getOid().trim(), null);	
		catalogOid = new ObjectIDImpl(categoryDB.getCatalogOid().trim(), null);
		// Set the catalog home
		this.home = new CatalogHomeImplRdbms();						
		// Parse the locales
		LocaleDescriptorDB[] locales = categoryDB.getLocales();						
		this.titles = new HashMap<Locale, String>();
		this.descriptions = new HashMap<Locale, String>();
		this.shortDescriptions = new HashMap<Locale, String>();
		Locale locale;
		String description;
		String title;
		// Put the locales into the maps, starting with the last one
		for (int i = locales.length; i > 0; i--) {
			locale = LocalHelper.getLocale(locales[i - 1].getLocale());
			title = locales[i - 1].getTitle();
			description = locales[i - 1].getDescription();
			if(locale != null){
				if (title != null) {
					this.titles.put(locale, title);
				}
				if (description != null) {
					this.descriptions.put(locale, description);
				}
			}
		}
		// Parse the include lists 
		IncludeDescriptorDB[] includes = categoryDB.getIncludes();	 	 				
		this.includeMap = new HashMap<String, String>();
		// If the same include catalog appears twice, only the value from the later row is kept.
		for (IncludeDescriptorDB inc : includes) {
			String cat = inc.getIncludeCat();
			String incl = inc.getIncludeCategory();
			includeMap.put(cat, incl);
		}			
		if(LOGGER.isTraceEntryExitEnabled())
			LOGGER.traceExit("CatalogCategoryImplRdbms(categoryDB)"); //$NON-NLS-1$
	}
	/**
	 * Gets the object identity of this CatalogPersistentObject.
	 * @return ObjectID
     */
	@Override
	public ObjectID getObjectID() {
		return this.oid;
	}

	/**
	 * Sets the object identity of this CatalogPersistentObject.
	 * 
	 * @param oid
     */
	public void setObjectID(ObjectID oid) {
		this.oid = oid;
		this.categoryDB.setOid(oid.getIdentifier());
	}

	/**
	 * Get the ordinal for this object. 
	 * @return ordinal
	 */
	public int getOrdinal() {
		return ordinal;
	}
	/**
	 * Set the ordinal for the object in its collection
	 * @param ordinal
	 */
	public void setOrdinal(int ordinal) {
		this.ordinal = ordinal;
	}
	/**
	 * Gets the object identity of this CatalogCategory's parent catalog.
	 * 
	 * @return ObjectID of the parent catalog
	 */
	public ObjectID getCatalogID() {		 
		// Built from categoryDB, so it reflects setCatalogID. A new ObjectIDImpl is returned on
		// each call.
		return new ObjectIDImpl(this.categoryDB.getCatalogOid(), null);
	}

	/**
	 * Finds a CatalogItem within this collection.
	 * 
	 * @param oid
	 * @return CatalogItem
     */
	public CatalogItem findCatalogItem(ObjectID oid) {
		// Lazy retrieval
		this._getCatalogItems();
		// Returns null when the id is absent, including after a failed load.
		return this.items.get(oid);
	}
	/**
     * Gets all of the CatalogItems in this collection.  Take 
     * note that this method will lazy load the entries.
     * 
     * @return Collection<CatalogItem>: the collection of 
     *         all CatalogItems that are currently in this 
     *         collection
	 */
	public Collection<CatalogItem> getCatalogItems() {
		this._getCatalogItems();
		// Returns the live view of the map, so removals through it affect this category.
		return this.items.values();
	}

	/**
	 * Returns an Map of the descriptions in a CatalogCategory or CatalogEntry.
	 * 
	 * @return description Map
     */
	public Map<Locale, String> getDescriptions() {
		// The live map is returned, so callers' changes are seen by the next store().
		return this.descriptions;
	}

	/**
	 * Returns an Map of the short descriptions in a CatalogCategory or CatalogEntry.
	 * 
	 * @return shortDescriptions Map
     */
	public Map<Locale, String> getShortDescriptions() {
		return this.shortDescriptions;
	}

	/**
	 * Returns an Map of the titles in this catalog category.
	 * 
	 * @return title Map
     */
	@Override
	public Map<Locale, String> getTitles() {
		return this.titles;
	}

	/**
	 * Removes all of the CatalogItems from this collection.
     */
	public void removeAllCatalogItems() {
		// Only the in-memory map is replaced; nothing is deleted in the database. Because items is
		// no longer null, the entries are not reloaded afterwards.
		this.items = new HashMap<ObjectID, CatalogItem>();
	}

	/**
	 * Removes all locale versions of the descriptions for this catalog category.
     */
	public void removeAllDescriptions() {
		this.descriptions.clear();
	}

	/**
	 * Removes all locale versions of the short descriptions for this catalog category.
     */
	public void removeAllShortDescriptions() {
		this.shortDescriptions.clear();
	}

	/**
	 * Removes all locale versions of the titles for this catalog category.
     */
	public void removeAllTitles() {
		this.titles.clear();
	}

	/**
	 * Removes a CatalogItem from this collection.
	 * 
	 * @param oid
     */
	public void removeCatalogItem(ObjectID oid) {
		// Lazy retrieval
		this._getCatalogItems();
		this.items.remove(oid);
	}

	/**
	 * Removes a specific locale version of the description for this catalog category.
	 * 
	 * @param locale
     */
	public void removeDescription(Locale locale) {
		this.descriptions.remove(locale);
	}

	/**
	 * Removes a specific locale version of the short description for this catalog category.
	 * 
	 * @param locale
     */
	public void removeShortDescription(Locale locale) {
		this.shortDescriptions.remove(locale);
	}

	/**
	 * Removes a specific locale version of the title for this catalog category.
	 * 
	 * @param locale
     */
	public void removeTitle(Locale locale) {
		this.titles.remove(locale);
	}

	/**
	 * Sets the persistent id of the Catalog for this CatalogCategory.
	 * 
	 * @param oid
     */
	public void setCatalogID(ObjectID oid) {
		// Only the persisted catalog id changes. The catalogOid field used by _getCatalogItems
		// keeps its old value.
		this.categoryDB.setCatalogOid(oid.getIdentifier());
	}
	/**
	 * Loads the CatalogItems of this collection from the database
	 * if they have not been loaded yet.
     */	 
	private void _getCatalogItems() {
		// items is assigned before the query runs. If the lookup fails, the empty map stays and
		// later calls do not retry. Errors are logged, not thrown, so callers see an empty
		// collection.
		if (this.items == null) {
			this.items = new HashMap<ObjectID, CatalogItem>();						 		
			ExecutionContext execContext = new ExecutionContext();												
			try {				
				// retrieve all entries of this category in this catalog
				CatalogEntryBoIbatis catBo = new CatalogEntryBoIbatis(execContext);				
				Collection<CatalogEntryDB> coll = catBo.findByCategory(this.oid, this.catalogOid);
				ObjectIDImpl tmpOID;
				for (CatalogEntryDB entryDB : coll) {
					// Map keys are built from the trimmed entry id.
					tmpOID = new ObjectIDImpl(entryDB.getOid().trim(), null);					
					this.items.put(tmpOID, new CatalogEntryImplRdbms(entryDB));					
				}				
			} catch (DataBackendException err) {
				if(LOGGER.isErrorEnabled()){
					String msg = StringUtil.format("Error obtaining catalog entries for catalog category with id {0}:\n{1}", //$NON-NLS-1$
							oid.getIdentifier(), err.getMessage());
					LOGGER.error("get", msg, null); //$NON-NLS-1$
				}
			}
		}
	}
	/**
	 * Adds a CatalogItem to this collection. 
	 * Does nothing in this implementation.
     * 
     * @param item
     *            a CatalogItem that is to be added to this list
     */
	public void setCatalogItem(CatalogItem item) {
		if(item instanceof CatalogEntryImplRdbms){
			return;
		}	
	}

	/**
	 * Sets the description for this catalog category.
	 * 
	 * @param locale
	 * @param description
     */
	public void setDescription(Locale locale, String description) {
		this.descriptions.put(locale, description);
	}

	/**
	 * Sets the short description for this catalog category.
	 * 
	 * @param locale
	 * @param description
     */
	public void setShortDescription(Locale locale, String description) {
		this.shortDescriptions.put(locale, description);
	}

	/**
	 * Sets the title for this catalog category.
	 * 
	 * @param locale
	 * @param title
     */
	public void setTitle(Locale locale, String title) {
		this.titles.put(locale, title);
	}

	/**
	 * Is not supported in this implementation
     * 
	 * @throws UnsupportedOperationException always
	 */
	public boolean existsInDB() {		 
		throw new UnsupportedOperationException();
	}
	/**
     * The created date of a CatalogCategory.
     * 
     * @return java.util.Date: the time and date that the entry was
     *         created
     */
	public Date getCreated() {		
		// The stored value is read as milliseconds since the epoch. This matches the
		// System.currentTimeMillis() value that store() writes for modified.
		return new Date(this.categoryDB.getCreated());
	}
	/**
     * The last modified date of a CatalogCategory.
     * 
     * @return java.util.Date: the time and date that the entry was
     *         last modified
     */
	public Date getLastModified() {
		return new Date(this.categoryDB.getModified());
	}	
	/**
     * Returns the ObjectID of the user who modified this persistent object.
     * 
     * @return ObjectID: user id of last modification
     */
	public ObjectID getUser() {		
		return this.user;
	}

	/**
     * Sets the user property of this object. This property allows
     * users to assign a user id to the last modification.
     * 
     * @param id
     *            the user that is modifying this object
	 */
	public void setUser(ObjectID id) {
		this.user = id;
	}
	// BEGIN: methods for persistence
	/**
     * Stores the new Category or updates an existing one
     * in the database
     * 
     */
	@Override
	public void store()throws DataBackendException, ConcurrentModificationException {
		if(LOGGER.isTraceEntryExitEnabled())
			LOGGER.traceEntry("store()"); //$NON-NLS-1$
		// Marshal the titles and descriptions to an array
		int size = this.titles.size();
		int i = 0;
		LocaleDescriptorDB[] locDescArray = new LocaleDescriptorDB[size];
		for (Locale key : this.titles.keySet()) {
			LocaleDescriptorDB locDesc = new LocaleDescriptorDB();
			// Locale rows are keyed by the generated database key, not by oid.
			locDesc.setResourceOid(this.categoryDB.getDbOid());
			locDesc.setLocale(key.toString());			
			locDesc.setTitle(this.titles.get(key));
			String desc = this.descriptions.get(key);
			if(desc != null){
				locDesc.setDescription(desc);
			}
			locDescArray[i++] = locDesc;
		}
		this.categoryDB.setLocales(locDescArray);
		// Marshal the include map to an array
		size = this.includeMap.size();
		i = 0;
		IncludeDescriptorDB [] incDescArray = new IncludeDescriptorDB[size];
		// Each include row gets the map's key (catalog) and value (category), under this category's
		// database key. Its owner and catalog ids are the same for every row.
		for (String key : this.includeMap.keySet()){
			IncludeDescriptorDB incDesc = new IncludeDescriptorDB();
			incDesc.setOid(this.categoryDB.getDbOid());
			incDesc.setCatalogOid(this.categoryDB.getCatalogOid());
			incDesc.setCategoryOid(this.categoryDB.getDbOid());
			incDesc.setIncludeCat(key);
			incDesc.setIncludeCategory(this.includeMap.get(key));
			incDescArray[i++] = incDesc;
		}
		this.categoryDB.setIncludes(incDescArray);
		// Update modification timestamp
		this.categoryDB.setModified(System.currentTimeMillis());
		ExecutionContext execContext = new ExecutionContext();
		CatalogCategoryBoIbatis catBo = new CatalogCategoryBoIbatis(execContext);		
		execContext.open();
		// Only a DataBackendException causes an explicit rollback before it is rethrown. The
		// context is closed on every path.
		try{
			execContext.begin();
			catBo.update(this.categoryDB);
			execContext.commit();
		} catch (DataBackendException e) {
			execContext.rollback();
			throw e;
		}
		
		finally {
			execContext.close();
		}		
		if(LOGGER.isTraceEntryExitEnabled())
			LOGGER.traceExit("store()"); //$NON-NLS-1$
	}
	/**
	 * Deletes this Category from the database
	 * 
	 * @throws DataBackendException
	 */
	@Override
	public void delete()throws DataBackendException, ConcurrentModificationException {
		if(LOGGER.isTraceEntryExitEnabled())
			LOGGER.traceEntry("delete()"); //$NON-NLS-1$
		ExecutionContext execContext = new ExecutionContext();
		CatalogCategoryBoIbatis catBo = new CatalogCategoryBoIbatis(execContext);
		execContext.open();
		try{
			execContext.begin();
			// Deletion is by the database key, so the category of the same id in other catalogs
			// stays; the fields of this object are left as they were.
			catBo.delete(new ObjectIDImpl(this.categoryDB.getDbOid(), null));
			execContext.commit();
		} catch (DataBackendException e) {
			execContext.rollback();
			throw e;
		} finally {
			execContext.close();
		}		
		if(LOGGER.isTraceEntryExitEnabled())
			LOGGER.traceExit("delete()"); //$NON-NLS-1$
	}
	// END: methods for persistence
	public Map<String, String> getIncludeList() {
		return this.includeMap;
	}

	public void addInclude(String include_catalog, String include_category) {
		// A second call with the same catalog replaces the earlier category.
		this.includeMap.put(include_catalog, include_category);

	}
}
