package com.ibm.mm.server.persistence.rdbms.service.catalog;

import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.persistence.catalog.CatalogHome;
import com.ibm.mm.framework.persistence.catalog.CatalogItem;
import com.ibm.mm.framework.persistence.exceptions.ConcurrentModificationException;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.ObjectIDImpl;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.model.CatalogDB;
import com.ibm.mm.server.persistence.rdbms.model.CatalogEntryDB;
import com.ibm.mm.server.persistence.rdbms.model.LocaleDescriptorDB;
import com.ibm.mm.server.persistence.rdbms.model.MetadataDescriptorDB;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.CatalogBoIbatis;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.CatalogEntryBoIbatis;
import com.ibm.mm.util.LocalHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This class is a pojo and persistence layer implementation of the
 * <code>CatalogItem</code> interface.
 */
public class CatalogEntryImplRdbms implements CatalogItem {
	private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, , (C) 5724-U69 Copyright Examplesoft Corp. 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp."; //$NON-NLS-1$

	private static final LogMgr LOGGER = Log.get(CatalogEntryImplRdbms.class);
	private ObjectID oid;
	private ObjectID user;
	// The object that encapsulates the contents of this pojo for persistence in the database
	private CatalogEntryDB entryDB;	
	/**
	 * Each setter and each remove method writes both this map and entryDB.
	 */
	private HashMap<Locale, String> titles = null;
	private HashMap<Locale, String> descriptions = null;
	private HashMap<Locale, String> shortDescriptions = null;
	private HashMap<String, String> metadata = null;
	/**
	 * Kept only in memory; store() does not write it.
	 */
	private int ordinal;
	/**
	 * Constructor, creates a CatalogEntryImplRdbms object with instantiated values
	 * 
	 * @param home
	 */
	public CatalogEntryImplRdbms(CatalogHome home) {
		if(LOGGER.isTraceEntryExitEnabled()) LOGGER.traceEntry("CatalogEntryImplRdbms(home,oid,catalogOid,categoryOid)"); //$NON-NLS-1$
		this.entryDB = new CatalogEntryDB();
		if(oid!=null) this.entryDB.setOid(oid.getIdentifier());
		this.titles = new HashMap<Locale, String>();
		this.descriptions = new HashMap<Locale, String>();
		this.shortDescriptions = new HashMap<Locale, String>();
		this.metadata = new HashMap<String, String>();
		if(LOGGER.isTraceEntryExitEnabled()) LOGGER.traceExit("CatalogEntryImplRdbms(home,oid,catalogOid,categoryOid)"); //$NON-NLS-1$
	}
	/**
	 * Constructor, creates a CatalogEntryImplRdbms object based on the given data object.
	 * 
	 * @param entryDB encapsulates this instance's properties
	 */
	public CatalogEntryImplRdbms(CatalogEntryDB entryDB) {
		if(LOGGER.isTraceEntryExitEnabled()) LOGGER.traceEntry("CatalogEntryImplRdbms(entryDB)"); //$NON-NLS-1$
		this.entryDB = entryDB;
		// The stored id is trimmed before being wrapped.
		this.oid = new ObjectIDImpl(entryDB.getOid().trim(), null);
		// Parse the locales				
		LocaleDescriptorDB[] locales = entryDB.getLocales();						
		this.titles = new HashMap<Locale, String>();
		this.descriptions = new HashMap<Locale, String>();
		this.shortDescriptions = new HashMap<Locale, String>();
		Locale locale;
		String title;
		// Put the locales into the maps, starting with the last one
		for (int i = locales.length; i > 0; i--) {
			locale = LocalHelper.getLocale(locales[i - 1].getLocale());
			if(locale != null){
				title = locales[i - 1].getTitle();
				if (title != null) {
					this.titles.put(locale, title);
				}
				String desc = locales[i - 1].getDescription();
				if (desc != null) {
					this.descriptions.put(locale, desc);
				}
				desc = locales[i - 1].getShortDescription();
				if (desc != null) {
					this.shortDescriptions.put(locale, desc);
				}
			}
		}
		// Parse the metadata 					
		MetadataDescriptorDB [] metadata = entryDB.getMetadata();		 					
		this.metadata = new HashMap<String, String>();										
		// Same order as for locales: with two entries named "a", the value from the first one in
		// the array is kept.
		for (int i = metadata.length; i > 0; i--)		
			this.metadata.put(metadata[i - 1].getName(), metadata[i - 1].getValue());				
		if(LOGGER.isTraceEntryExitEnabled()) LOGGER.traceExit("CatalogEntryImplRdbms(entryDB)"); //$NON-NLS-1$
	}
	/**
	 * Get the ordinal for this object. 
	 * @return ordinal
	 */
	@Override
	public int getOrdinal() {
		return ordinal;
	}
	/**
	 * Set the ordinal for the object in its collection
	 * @param ordinal
	 */
	@Override
	public void setOrdinal(int ordinal) {
		this.ordinal = ordinal;
	}
	/**
	 * Returns the author name (User ID) for the entry.
	 * Always returns null in this implementation.
	 * 
	 * @return String: the user ID of the owner of the entry
	 */
	@Override
	public String getAuthor() {		 
		return null;
	}

	/**
	 * Returns the content URI for this CatalogEntry.
	 * 
	 * @return String: the URI for the content
	 */
	@Override
	public String getContent() {
		return this.entryDB.getContentUrl();
	}

	/**
	 * Returns a String defining a definition resource URL.
	 * 
	 * @return a String defining a definition resource URL
	 */
	@Override
	public String getDefinition() {
		return this.entryDB.getDefinitionUrl();
	}

	/**
	 * Returns a Map of Strings that describe the contents of this CatalogEntry or a
	 * CatalogCategory.
	 * 
	 * @return Map: the description of contents
	 */
	@Override
	public Map<Locale, String> getDescriptions() {
		return this.descriptions;
	}
	/**
	 * Returns a Map of Strings that briefly describe the contents of this CatalogEntry or a
	 * CatalogCategory.
	 * 
	 * @return Map: the short description of contents
	 */
	public Map<Locale, String> getShortDescriptions() {
		return this.shortDescriptions;
	}

	/**
	 * Returns the URI for the icon of this entry.
	 * 
	 * @return the URL for the available icon of this entry
	 */
	@Override
	public String getIcon() {
		return this.entryDB.getIconUrl();
	}

	/**
	 * Gets the metadata containing String keys and values that
	 * describe properties of this CatalogEntry.
	 * 
	 * @return metadata  Map
	 */
	@Override
	public Map<String, String> getMetaData() {
		return this.metadata;
	}

	/**
	 * Returns the preview URI for this entry. Preview may be a URL
	 * of an icon or thumbnail.
	 * 
	 * @return String: the preview URL
	 */
	@Override
	public String getPreview() {
		return this.entryDB.getPreviewUrl();
	}
	/**
	 * Returns the preview thumbnailURL for this entry.
	 * 
	 * @return String: the preview thumbnailURL
	 */
	public String getPreviewTnUrl() {
		return this.entryDB.getPreviewTnUrl();
	}
	/**
	 * Returns the help URL.
	 * 
	 * @return String: the help URL
	 */
	public String getHelpUrl() {
		return this.entryDB.getHelpUrl();
	}
	/**
	 * Returns a multi-locale capable Map of Strings defining resource titles.
	 * 
	 * @return Map
	 */
	@Override
	public Map<Locale,String> getTitles() {		
		return this.titles;
	}

	/**
	 * Removes all locale versions of the descriptions for this catalog entry.
	 * 
	 */
	public void removeAllDescriptions() {
		for (Locale locale : this.descriptions.keySet())
			this.entryDB.addDescription(locale.toString(), null);
		this.descriptions.clear();
	}
	/**
	 * Removes all locale versions of the short descriptions for this catalog entry.
	 * 
	 */
	public void removeAllShortDescriptions() {
		for (Locale locale : this.shortDescriptions.keySet())
			this.entryDB.addShortDescription(locale.toString(), null);
		this.shortDescriptions.clear();
	}

	/**
	 * Removes all metadata name value pairs for this catalog entry.
	 * 
	 */
	public void removeAllMetaDatas() {
		this.metadata.clear();
		this.entryDB.setMetadata(new MetadataDescriptorDB[0]);
	}

	/**
	 * Removes all locale versions of the titles for this catalog entry.
	 */
	public void removeAllTitles() {
		for (Locale locale : this.titles.keySet())
			this.entryDB.addTitle(locale.toString(), null);
		this.titles.clear();
	}

	/**
	 * Removes a specific locale version of the description for this catalog entry.
	 * 
	 * @param locale
	 */
	public void removeDescription(Locale locale) {
		if (this.descriptions.remove(locale) != null) this.entryDB.addDescription(locale.toString(), null);
	}
	/**
	 * Removes a specific locale version of the short description for this catalog entry.
	 * 
	 * @param locale
	 */
	public void removeShortDescription(Locale locale) {
		if (this.shortDescriptions.remove(locale) != null) this.entryDB.addShortDescription(locale.toString(), null);
	}

	/**
	 * Removes a metadata specified by the metadata name for this catalog entry.
	 * 
	 * @param name
	 */
	public void removeMetaData(String name) {
		this.metadata.remove(name);
		this.entryDB.removeMetaData(name);
	}
	/**
	 * Removes a specific locale version of the title for this catalog entry.
	 * 
	 * @param locale
	 */
	public void removeTitle(Locale locale) {
		if (this.titles.remove(locale) != null) this.entryDB.addTitle(locale.toString(), null);
	}
	/**
	 * Sets author name (User ID) for the entry.
	 * Changes to this property have no effect. 
     */
	@Override
	public void setAuthor(String author) {
		// not stored in this implementation
	}

	/**
	 * Sets URL for the content of this CatalogEntry.
	 * 
	 * @param content
     */
	@Override
	public void setContent(String content) {
		this.entryDB.setContentUrl(content);
	}

	/**
	 * Sets a URL defining resource definition of this entry.
	 * 
	 * @param definition
     */
	@Override
	public void setDefinition(String definition) {
		this.entryDB.setDefinitionUrl(definition);
	}

	/**
	 * Sets a String describing this entry in a given Locale.
	 * 
	 * @param locale
	 * @param description
     */
	@Override
	public void setDescription(Locale locale, String description) {
		this.descriptions.put(locale, description);		
		// The value is also added to entryDB, so store() persists it without a separate
		// marshalling step.
		this.entryDB.addDescription(locale.toString(), description);
	}
	/**
	 * Sets a String briefly describing this entry in a given Locale.
	 * 
	 * @param locale
	 * @param description
     */
	public void setShortDescription(Locale locale, String description) {
		this.shortDescriptions.put(locale, description);
		this.entryDB.addShortDescription(locale.toString(), description);
	}
	/**
	 * Sets URL for the icon of this CatalogEntry.
	 * 
	 * @param icon
     */
	@Override
	public void setIcon(String icon) {
		this.entryDB.setIconUrl(icon);
	}

	/**
	 * Sets a metadata String name value pair.
	 * 
	 * @param name
	 * @param value
     */
	@Override
	public void setMetaData(String name, String value) {
		this.metadata.put(name, value);
		// Also added to entryDB, so the pair is written by the next store().
		this.entryDB.addMetaData(name, value);
	}

	/**
	 * Sets URL for the preview of this entry.
	 * 
	 * @param preview
     */
	@Override
	public void setPreview(String preview) {
		this.entryDB.setPreviewUrl(preview);
	}
	/**
	 * Sets preview thumbnailURL for this CatalogEntry.
	 * 
	 * @param previewTnUrl
     */
	public void setPreviewTnUrl(String previewTnUrl) {
		this.entryDB.setPreviewTnUrl(previewTnUrl);
	}	
	/**
	 * Sets help URL for this CatalogEntry.
	 * 
	 * @param helpUrl
     */
	public void setHelpUrl(String helpUrl) {
		this.entryDB.setHelpUrl(helpUrl);
	}	
	/**
	 * Sets a String defining a title for this entry in a given Locale.
	 * 
	 * @param locale
	 * @param title
     */
	@Override
	public void setTitle(Locale locale, String title) {
		this.titles.put(locale, title);
		this.entryDB.addTitle(locale.toString(), title);
	}

	/**
	 * Deletes this CatalogEntry from the database
	 * 
	 * @throws DataBackendException
	 */
	@Override
	public void delete() throws DataBackendException, ConcurrentModificationException {
		if(LOGGER.isTraceEntryExitEnabled()) LOGGER.traceEntry("delete()"); //$NON-NLS-1$
		ExecutionContext execContext = new ExecutionContext();
		CatalogEntryBoIbatis catBo = new CatalogEntryBoIbatis(execContext);
		// Delete operation runs in its own transaction.
		execContext.open();
		try {
			execContext.begin();
			// Runs in its own transaction. Only a DataBackendException is rolled back before it is
			// rethrown.
			catBo.delete(this.oid);
			execContext.commit();	
		} catch (DataBackendException e) {
			execContext.rollback();
			throw e;
		}
		finally {
			execContext.close();
		}
		if(LOGGER.isTraceEntryExitEnabled()) LOGGER.traceExit("delete()"); //$NON-NLS-1$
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
     * The created date of a CatalogEntry.
     * 
     * @return java.util.Date: the time and date that the entry was
     *         created
     */
	public Date getCreated() {		
		return new Date(this.entryDB.getCreated());
	}
	/**
     * The last modified date of a CatalogEntry.
     * 
     * @return java.util.Date: the time and date that the entry was
     *         last modified
     */
	public Date getLastModified() {
		return new Date(this.entryDB.getModified());
	}	
	/**
     * Returns the ObjectID of the user who modified this persistent object.
     * 
     * @return ObjectID: user id of last modification
     */
	public ObjectID getUser() {		
		// Not persisted. store() reads it only to find the root catalog when no catalog id is set.
		return this.user;
	}

	/**
     * Sets the user property of this object. This property allows
     * users to assign a user id to the last modification.
     * 
     * @param id
     *            the user that is modifying this object
	 */
	@Override
	public void setUser(ObjectID id) {
		this.user = id;
	}
	/**
	 * Gets the object identity of this CatalogPersistentObject.
	 * 
	 * @return ObjectID
     */
	public ObjectID getObjectID() {
		return this.oid;
	}

	/**
	 * Sets the object identity of this CatalogPersistentObject.
	 * 
	 * @param id
     */
	@Override
	public void setObjectID(ObjectID id) {
		this.oid = id;
		// id must be non-null; entryDB is kept in step with the oid field.
		this.entryDB.setOid(id.getIdentifier());
	}
	// BEGIN: methods for persistence
	/**
     * Stores the new CatalogEntry or updates an existing one
     * in the database
	 */
	@Override
	public void store() throws DataBackendException, ConcurrentModificationException  {
		if(LOGGER.isTraceEntryExitEnabled()) LOGGER.traceEntry("store()"); //$NON-NLS-1$
		// Set before the transaction opens, so the timestamp stays advanced if the update fails.
		this.entryDB.setModified(System.currentTimeMillis());
		ExecutionContext execContext = new ExecutionContext();
		CatalogEntryBoIbatis catBo = new CatalogEntryBoIbatis(execContext);
		CatalogBoIbatis catBoRoot = new CatalogBoIbatis(execContext);
		execContext.open();
		try{
			execContext.begin();
			// Attach the root catalog oid
			if (this.entryDB.getCatalogOid() == null){
				CatalogDB catDB = catBoRoot.findByAccount(new ObjectIDImpl(this.user.getIdentifier(),null));
				// The catalog id stays on entryDB even if the update is rolled back, so a later
				// store() skips this lookup.
				this.entryDB.setCatalogOid(catDB.getOid());
			}
			catBo.update(this.entryDB);
			execContext.commit();
		} catch (DataBackendException e) {
			execContext.rollback();
			throw e;
		}
		finally {
			execContext.close();
		}		
		if(LOGGER.isTraceEntryExitEnabled()) LOGGER.traceExit("store()"); //$NON-NLS-1$
	}
	// END: methods for persistence
	public ObjectID getCategoryOID() {
		// Wraps the stored id in a new ObjectIDImpl on each call, without trimming.
		return new ObjectIDImpl(this.entryDB.getCategoryOid(), null);
	}
	/**
	 * categoryOID must be non-null. Only entryDB holds the category id.
	 */
	@Override
	public void setCategoryOID(ObjectID categoryOID) {
		this.entryDB.setCategoryOid(categoryOID.getIdentifier());
	}

}
