package com.ibm.mm.server.persistence.rdbms.model;

import com.ibm.mm.util.LocalHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Row model for a space, with per-locale titles and descriptions plus name/value metadata. Locale
 * data lives in two places: the locales list and the localeDescriptors map, keyed by
 * Locale.toString(). Every add, clear and remove updates both. initializeFromDB rebuilds both from
 * localeList.
 */
public class SpaceNodeDB {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, , (C) 5724-U69 Copyright Example Corp. 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    private String id;
    private String ownerId;

    // which pages of this space is marked as the root navigation
    private String rootNavId;
    // which template is attached to this space
    private String templateId;

    private long created;
    private long modified;
    private int state = 1;

    private HashMap<String, LocaleOwnerDescriptorDB> localeDescriptors;
    private List<Locale> locales;
    // list of locale data as loaded from the database
    private List<LocaleOwnerDescriptorDB> localeList;
    // additional metadata for the resource
    private List<MetadataOwnerDescriptorDB> metadataList;    
    /** Default constructor */
    public SpaceNodeDB() {
        localeDescriptors = new HashMap<String, LocaleOwnerDescriptorDB>();
        locales = new ArrayList<Locale>();
        // Stays null until setLocaleList is called. With a null list, initializeFromDB just clears
        // the locales.
        localeList = null;
        metadataList = new ArrayList<MetadataOwnerDescriptorDB>();
        // set up the creation and modification times
        this.created = System.currentTimeMillis();
        this.modified = this.created;
        this.state = 1;
    }

    /**
     * Rebuilds the locale and metadata state from the loaded lists.
   	 */
    public void initializeFromDB() {
        
        // Set up the locales from the list.
        setLocaleList(localeList);

        // Set up the metadata from the list.
        setMetadataList(metadataList);
    }
     
    public final String getId() {
        return id;
    }

    public final void setId(String newId) {
        this.id = newId;
    }

    public final String getOwnerId() {
        return ownerId;
    }

    /**
     * Sets the owner and propagates it to the locale and metadata descriptors.
     */
    public final void setOwnerId(String newId) {
        // Only descriptors that already exist get the new owner. Later ones take whatever owner is
        // current when they are added. addLocaleOwnerDesc stores the given descriptor as it is,
        // without setting the owner.
        this.ownerId = newId;
        if (localeDescriptors != null) {
            Iterator<LocaleOwnerDescriptorDB> itr = localeDescriptors.values().iterator();
            while (itr.hasNext()) {
                LocaleOwnerDescriptorDB iter = itr.next();
				iter.setOwnerOid(newId);
            }
        }
        if (metadataList != null) {
            Iterator<MetadataOwnerDescriptorDB> itr = metadataList.iterator();
            while (itr.hasNext()) {
                MetadataOwnerDescriptorDB iter = itr.next();
                iter.setOwnerOid(newId);
            }
        }
    }

    public final long getCreated() {
        return created;
    }

    public final void setCreated(long time) {
        this.created = time;
    }

    public final long getModified() {
        return modified;
    }

    public final void setModified(long time) {
        this.modified = time;
    }

    public final int getState() {
        return state;
    }

    public final void setState(int newState) {
        this.state = newState;
    }

    /**
     * The array is a snapshot in HashMap order, not in insertion order.
     */
    public final LocaleOwnerDescriptorDB[] getLocales() {
    	java.util.Collection<LocaleOwnerDescriptorDB> result = localeDescriptors.values();
        return result.toArray(new LocaleOwnerDescriptorDB[result.size()]);
    }
    
    public void setLocaleList (List<LocaleOwnerDescriptorDB> localeList) {
        // set up the list and set it into the locale descriptor map
        this.localeList = localeList;
        
        // Clearing first makes the map reflect only the new list. A null list leaves the space
        // with no locales.
        clearLocales();
        
        if ( localeList != null ) {
	        Iterator<LocaleOwnerDescriptorDB> itr = localeList.iterator();
	        while (itr.hasNext()) {
	        	LocaleOwnerDescriptorDB iter = itr.next();
	            // Entries with the same locale string merge: later entries overwrite the title and
	            // description of the first descriptor kept.
	            addLocaleOwnerDesc(iter);
	       }                   
        }
    }
    
    public List<LocaleOwnerDescriptorDB> getLocaleList () {
        return localeList;
    }
    
    public void clearLocales() {
        locales.clear();
        localeDescriptors.clear();
    }

    /** Adds information about a locale for this resource 
     * 
     * @param local The locale instance for which additional information is provided.
     * @param title The title for the locale
     * @param description The description for the locale
     */
    public final void addLocaleOwnerInfo(Locale local, String title, String description) {
    	// The key is Locale.toString(), for example "en_US". Lookups must use the same form.
    	String localeStr = local.toString();
        
        // See if this locale already exists
    	LocaleOwnerDescriptorDB locDB = localeDescriptors.get(localeStr);
        if ( locDB != null ) {
        	locDB.setDescription(description);
        	locDB.setTitle(title);
        }
        else {
        	locDB = new LocaleOwnerDescriptorDB();
        	
        	locDB.setTitle(title);
        	locDB.setDescription(description);
        	locDB.setLocale(localeStr);
        	// ownerId and id are copied at this call. setId does not update descriptors made
        	// earlier.
        	locDB.setOwnerOid(this.ownerId);
        	locDB.setResourceOid(this.id);
        	
	        locales.add(local);
	        localeDescriptors.put(localeStr, locDB);
        }
    }
    
    
    /**
     * Add a locale description to this resource.
     * 
     * @param desc The locale description.
     */
    public final void addLocaleOwnerDesc(LocaleOwnerDescriptorDB desc) {
    	// Add the locale for this description to the list of locales
        Locale local = null;
        // The descriptor's locale must be non-null, or the equals call below throws.
        String localeStr = desc.getLocale();
        
        // Hebrew is stored under "he"; map the legacy code "iw" to it
        if (localeStr.equals("iw"))
        	localeStr = "he";
        
        // See if this locale already exists
        LocaleOwnerDescriptorDB locDB = localeDescriptors.get(localeStr);
        if ( locDB != null ) {
        	locDB.setDescription( desc.getDescription() );
        	locDB.setTitle( desc.getTitle() );
        }
        else {
        	// The Locale is parsed from the unmapped string, and the descriptor is stored
        	// unchanged. So for "iw" the map key is "he" while the descriptor still reports "iw".
        	local = LocalHelper.getLocale(desc.getLocale());
	        locales.add(local);
	        // The caller's descriptor is stored, not a copy, so later changes to it show up here.
	        localeDescriptors.put(localeStr, desc);
        }
    }
    
    /**
     * Get the description for the resource for the locale.  If there is no
     * description the empty string, "" is returned.
     * 
     * @param local The locale of the description.
     * @return the description for the locale.
     */
    public String getDescription(Locale local) {
        String desc = "";
        
        LocaleOwnerDescriptorDB locDB = (LocaleOwnerDescriptorDB)localeDescriptors.get(local.toString());
        
        // Falls back to "he" because addLocaleOwnerDesc stores "iw" entries under that key.
        if (locDB == null && local.toString().equals("iw"))
        	locDB = (LocaleOwnerDescriptorDB)localeDescriptors.get("he");
        
        if ( locDB != null ) {
        	desc = locDB.getDescription();
        	if ( desc == null ) {
        		desc = "";
        	}
        }
        
        return desc;
    }
    
    /**
     * Set the description for the resource, for the locale.
     * 
     * @param locale The locale of the description.
     * @param description The description text.
     */
    public void setDescription(Locale locale, String description) {
    	
    	// Unlike getDescription, there is no "iw" fallback here. A missing entry is created with
    	// an empty title.
    	LocaleOwnerDescriptorDB locDB = (LocaleOwnerDescriptorDB)localeDescriptors.get(locale.toString());
    	
        if ( locDB != null ) {
        	locDB.setDescription(description);
        }
        else {
        	addLocaleOwnerInfo(locale, "", description);
        }
    }
    
    /**
     * Get the title for the resource for the locale.  If there is no
     * title the empty string, "" is returned.
     * 
     * @param local
     * @return the string title
     */
    public String getTitle(Locale local) {
        String title = "";
        
        LocaleOwnerDescriptorDB locDB = (LocaleOwnerDescriptorDB)localeDescriptors.get(local.toString());
        
        if (locDB == null && local.toString().equals("iw"))
        	locDB = (LocaleOwnerDescriptorDB)localeDescriptors.get("he");
        
        if ( locDB != null ) {
        	title = locDB.getTitle();
        	if ( title == null ) {
        		title = "";
        	}
        }
        
        return title;
    }
    
    /** 
     * Set the title for the resource, for the locale.
     * 
     * @param locale
     * @param title The title text.
     */
    public void setTitle(Locale locale, String title) {
    	
    	// No "iw" fallback here either. A missing entry is created with an empty description.
    	LocaleOwnerDescriptorDB locDB = (LocaleOwnerDescriptorDB)localeDescriptors.get(locale.toString());
    	
        if ( locDB != null ) {
        	locDB.setTitle(title);
        }
        else {
        	addLocaleOwnerInfo(locale, title, "");
        }
    }
    
    /** Removes all information about a locale for this resource 
     * 
     * @param local The locale instance whose information is removed.
     */
    public final void removeLocale (Locale local) {
    	String locByString = local.toString();
        
    	// Removing a locale that is not present is a no-op in both structures.
    	if (localeDescriptors.remove(locByString) == null && locByString.equals("iw"))
    		localeDescriptors.remove("he");
        locales.remove(local);
    }

    public Iterable<Locale> getLocaleSet() {
        return locales;
    }
    
    public final String getRootNavId() {
        return this.rootNavId;
    }

    public final void setRootNavId(String newId) {
        this.rootNavId = newId;
    }

    public final String getTemplateId() {
        return this.templateId;
    }

    public final void setTemplateId(String newId) {
        this.templateId = newId;
    }
    
    /** Determine if this resource supports a particular locale. 
     * 
     * @param local The locale instance to query
     * 
     * @return True if the locale is supported, or False if not.
     */
    public boolean supportsLocale(Locale local) {
        String locByString = local.toString();
        
        // Exact string match, with no "iw" to "he" fallback.
        return localeDescriptors.containsKey(locByString);
    }
    
    /**
     * @return Returns the metadata.
     */
    public MetadataOwnerDescriptorDB[] getMetadata() {
        // Throws if a null list was passed to setMetadata. The array is a snapshot.
        return (MetadataOwnerDescriptorDB[]) metadataList.toArray(new MetadataOwnerDescriptorDB[metadataList.size()]);
    }
    
    /**
     * @param metadataList The metadata to set.
     */
    public void setMetadata(List<MetadataOwnerDescriptorDB> metadataList) {
        // Stores the caller's list, not a copy. addMetaData and the remove methods change it in
        // place.
        this.metadataList = metadataList;
    }

    public void setMetadataList(List<MetadataOwnerDescriptorDB> metadataList) {
        setMetadata(metadataList);
    }

    public List<MetadataOwnerDescriptorDB> getMetadataList() {
        return metadataList;
    }
    
    public void addMetaData (String name, String value) {
        // check if the metadata is already present
        int index = -1; 
        // There is no break, so with duplicate names the last match is updated.
        for (int i = 0; i < metadataList.size(); i++) {
            MetadataOwnerDescriptorDB meta = metadataList.get(i);
            if (meta.getName().equals(name)) {
                index = i;
            }
        }
        
        if ( index > -1 ) {
            MetadataOwnerDescriptorDB meta = metadataList.get(index);

            meta.setValue( value );

        } else {
            // The new entry takes the id and owner that are current at this call.
            MetadataOwnerDescriptorDB meta = new MetadataOwnerDescriptorDB();
            
            meta.setResourceOid( id );
            meta.setOwnerOid(ownerId);
            meta.setName(name);
            meta.setValue(value);
            
            metadataList.add(meta);
        }
            
    }

    /**
     * @return true if any metadata was removed
     */
    public boolean removeAllMetaDatas() {
        // Returns false only when the list was already empty.
        boolean valReturn = false;
        if (!metadataList.isEmpty()) {
            metadataList.clear();
            valReturn = true;
        }
        return valReturn;
    }
    
    // removes the metadata entry with the given name
    public boolean removeMetaData(String name) {
        Iterator<MetadataOwnerDescriptorDB> itr = metadataList.iterator();
        while (itr.hasNext()) {
            MetadataOwnerDescriptorDB meta = itr.next();
            // Entries with a null name are skipped. Only the first match is removed, so duplicates
            // remain.
            if (meta.getName() != null && meta.getName().equals(name)) {
                itr.remove();
                return true;
            }
        }
        return false;
    }    
}
