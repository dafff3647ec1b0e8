package com.ibm.mm.server.persistence.rdbms.model;

import com.ibm.mm.util.LocalHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Row model for a template: raw content bytes plus per-locale titles and descriptions. As in
 * SpaceNodeDB, the locales list and the localeDescriptors map, keyed by Locale.toString(), are
 * always updated together. Here the descriptors carry no owner, and "iw" is not mapped.
 */
public class TemplateNodeDB {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, , (C) 5724-U69 Copyright Example Corp. 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    private String id;
    private String ownerId;
    /**
     * EMPTY_BYTE_ARRAY is declared below, but static fields are initialized before any instance
     * exists. So content is never null.
     */
    private byte content[] = EMPTY_BYTE_ARRAY;
    // number of content bytes
    private int byteCount = 0;

    private String type;
    
    private long created;
    private long modified;
    private int state = 1;

    private HashMap<String, LocaleDescriptorDB> localeDescriptors;
    private ArrayList<Locale> locales;
    private static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
    /** Default constructor */
    public TemplateNodeDB() {
        localeDescriptors = new HashMap<String, LocaleDescriptorDB>();
        locales = new ArrayList<Locale>();
        
        // set up the creation and modification times
        this.created = System.currentTimeMillis();
        this.modified = this.created;
        this.state = 1;

        this.byteCount = 0;
    }

    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final String getOwnerId() {
        return ownerId;
    }

    public final void setOwnerId(String newId) {
        this.ownerId = newId;
    }
    
    /**
     * Returns the internal array, not a copy. Writes through it change this template.
     */
    public final byte[] getContent() {
        return content;
    }

    /**
     * @param newContent the content; null is stored as an empty array
     */
    public final void setContent(byte[] newContent) {
        // Null maps to a shared zero-length array, so getContent never returns null.
        if ( newContent == null ) {
            this.content = EMPTY_BYTE_ARRAY;
        } else {
            this.content = newContent;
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

    public final LocaleDescriptorDB[] getLocales() {
    	java.util.Collection<LocaleDescriptorDB> result = localeDescriptors.values();
        // The array is a snapshot in HashMap order.
        return (LocaleDescriptorDB[]) result.toArray(new LocaleDescriptorDB[result.size()]);
    }

    /**
     * Set all of the locales for this template.  Any previously set 
     * locales will be removed.
     * 
     * @param desc An array of the locale descriptors.
     */
    public final void setLocales(LocaleDescriptorDB[] desc) {
    	// A null array throws after the existing locales are already cleared. Duplicate locale
    	// strings merge into the first descriptor kept.
    	clearLocales();
        
        for (int i = 0; i < desc.length; i++) {
        	addLocaleOwnerDesc(desc[i]);
        }
    }
    
    public void clearLocales() {
        locales.clear();
        localeDescriptors.clear();
    }

    /** Adds information about a locale for this template 
     * 
     * @param local The locale instance for which additional information is provided.
     * @param title The title for the locale
     * @param description The description for the locale
     */
    public final void addLocaleOwnerInfo(Locale local, String title, String description) {
    	String localeStr = local.toString();
        
        // See if this locale already exists
    	LocaleDescriptorDB locDB = (LocaleDescriptorDB)localeDescriptors.get(localeStr);
        if ( locDB != null ) {
        	locDB.setDescription(description);
        	locDB.setTitle(title);
        }
        else {
        	locDB = new LocaleDescriptorDB();
        	
        	locDB.setTitle(title);
        	locDB.setDescription(description);
        	locDB.setLocale(localeStr);
        	// Only the resource id is copied, at this call. setId does not update descriptors made
        	// earlier.
        	locDB.setResourceOid(this.id);
        	
	        locales.add(local);
	        localeDescriptors.put(localeStr, locDB);
        }
    }
    
    
    /**
     * Add a locale description to this template.
     * 
     * @param desc The locale description.
     */
    public final void addLocaleOwnerDesc(LocaleDescriptorDB desc) {
    	// Add the locale for this description to the list of locales
        Locale local = null;
        // The string is used as stored. A locale saved as "iw" is found only by a Locale whose
        // toString gives "iw".
        String localeStr = desc.getLocale();
        
        // See if this locale already exists
        LocaleDescriptorDB locDB = (LocaleDescriptorDB)localeDescriptors.get(localeStr);
        if ( locDB != null ) {
        	locDB.setDescription( desc.getDescription() );
        	locDB.setTitle( desc.getTitle() );
        }
        else {
        	local = LocalHelper.getLocale(desc.getLocale());
	        locales.add(local);
	        // The caller's descriptor is stored, not a copy.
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
        
        LocaleDescriptorDB locDB = (LocaleDescriptorDB)localeDescriptors.get(local.toString());
        // A missing locale yields "", never null.
        if ( locDB == null ) {
        	return desc;
        }
        
        desc = locDB.getDescription();
        if ( desc == null ) {
    		desc = "";
    	}
        
        return desc;
    }
    
    /**
     * Set the description for the template, for the locale.
     * 
     * @param locale The locale of the description.
     * @param description The description text.
     */
    public void setDescription(Locale locale, String description) {
    	
    	LocaleDescriptorDB locDB = (LocaleDescriptorDB)localeDescriptors.get(locale.toString());
    	
        if ( locDB != null ) {
        	locDB.setDescription(description);
        }
        else {
        	// A missing entry is created with an empty title.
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
        
        LocaleDescriptorDB locDB = (LocaleDescriptorDB)localeDescriptors.get(local.toString());
        
        if ( locDB == null ) {
        	return title;
        }
        
        title = locDB.getTitle();
        if ( title == null ) {
    		title = "";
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
    	
    	LocaleDescriptorDB locDB = (LocaleDescriptorDB)localeDescriptors.get(locale.toString());
    	
        if ( locDB != null ) {
        	locDB.setTitle(title);
        }
        else {
        	// A missing entry is created with an empty description.
        	addLocaleOwnerInfo(locale, title, "");
        }
    }
    
    /** Removes all information about a locale for this template 
     * 
     * @param local The locale instance whose information is removed.
     */
    public final void removeLocale (Locale local) {
    	String locByString = local.toString();
        
    	localeDescriptors.remove(locByString);
        // Removing a locale that is not present is a no-op in both structures.
        locales.remove(local);
    }

    public Iterable<Locale> getLocaleSet() {
        return locales;
    }
    
    /** Determine if this template supports a particular locale. 
     * 
     * @param local The locale instance to query
     * 
     * @return True if the locale is supported, or False if not.
     */
    public boolean supportsLocale(Locale local) {
        String locByString = local.toString();
        
        return localeDescriptors.containsKey(locByString);
    }

    public final int getByteCount() {
        return byteCount;
    }
    
    public final void setByteCount(int byteCount) {
        // Not checked against content.length.
        this.byteCount = byteCount;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
