/*
 * Holds one navigation node (page) as read from or written to the database, with a topology
 * descriptor for parent, owner and ordinal, and one locale descriptor per locale for title and
 * description. Setting the oid or owner also writes it into the topology descriptor, and the owner
 * is pushed into every locale descriptor already present. The `locales` list and the
 * `localeDescriptors` map are changed together by the add, remove and clear methods. A query
 * returns one instance per locale row, carrying the flat `locale`, `title` and `description`
 * fields. buildNavigationNodeDBList groups those rows by node, and buildNavigationNodeDB folds
 * each group into a single node.
 */
package com.ibm.mm.server.persistence.rdbms.model;

import com.ibm.mm.framework.Platform;
import com.ibm.mm.framework.services.IConfigService;
import com.ibm.mm.util.LocalHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NavigationNodeDB {
	
	private static final String COPYRIGHT = "Licensed Materials - Property of IBM, "
    + ", (C) " + "5724-U69 Copyright IBM Corp. 2008, 2010 - All Rights reserved. "
    + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP "
    + "Schedule Contract with IBM Corp.";
	public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
	
	private String oid;
	private String ownerId;
	
    private long created;
    /**
     * Defaults to "1", and setThemeId puts "1" back when given null.
     */
    private String themeId = "1";
    /**
     * Stays null until getThemeName or setThemeName fills it from the config service's default
     * theme key.
     */
    private String themeName = null;
    private int byteCount = 0;
    private int isZipped;
	private String communityId;
	private String spaceId;
	private long modified;
	private int state = 1;
	/**
	 * Keyed by Locale.toString(), such as "en_US". This is the same key getTitle(Locale),
	 * getDescription(Locale) and supportsLocale use for lookups.
	 */
	private HashMap<String, LocaleOwnerDescriptorDB> localeDescriptors = new HashMap();
    /**
     * Keeps locales in insertion order, alongside the map. getLocaleSet hands out this list
     * itself.
     */
    private ArrayList<Locale> locales = new ArrayList();
	private TopologyDescriptorDB topologyDescriptor = null;
	/**
	 * Starts at 1. setTopologyDescriptor may change it to 0, and getType reports 2 for one fixed
	 * oid whatever is stored here.
	 */
	private int type = 1;
	private HashMap<String, String> metadata;
	
	// fields to store localeowner descriptors from db, they are used to construct localedescriptorDB by buildNavigationNodeDB 
	private String locale;
    private String title;
    private String description;

	/**
	 * Creates the topology descriptor first, so setOid, setOwnerId, setParentId and setOrdinal can
	 * write into it without a null check. created and modified get the same timestamp.
	 */
	public NavigationNodeDB() {
	     topologyDescriptor = new TopologyDescriptorDB();
        long now = System.currentTimeMillis();
        this.created = now;
        this.modified = now;
        this.byteCount = 0;
        this.state = 1;
	}
	
	public final String getOid() {
		return this.oid;
	}
	
	/**
	 * Only the topology descriptor gets the new oid. Locale descriptors made earlier by
	 * addLocaleOwnerInfo keep the resource oid they were given, so set the oid before adding
	 * locale info.
	 */
	public final void setOid(String oid) {
        this.oid = oid;
        this.topologyDescriptor.setPageOid(oid);
	}
	
	public String getPageOid() {
	    return this.oid;
	}
	
	public final String getOwnerId() {
		return this.ownerId;
	}
	
	/**
	 * Updates the topology descriptor and each locale descriptor already stored. Descriptors added
	 * later through addLocaleOwnerInfo take this owner, but those passed to addLocaleOwnerDesc are
	 * stored as they are.
	 */
	public final void setOwnerId(String ownerId) {
	    this.ownerId = ownerId;
	    this.topologyDescriptor.setOwnerOid(ownerId);
	    if (localeDescriptors != null) {
	    	for (LocaleOwnerDescriptorDB ownerDB : localeDescriptors.values()) {
	    		ownerDB.setOwnerOid(ownerId);
	    	}
	    }
	}
	
	public final void setParentId(String parentId) {
		this.topologyDescriptor.setParentOid(parentId);
	}
	
	public final String getThemeId() {
		return this.themeId;
	}
	
	public final void setThemeId(String themeId) {
		if (themeId == null)
			this.themeId = "1";
		else
			this.themeId = themeId;
	}
	
	/**
	 * Loads the default lazily from the platform config service. If the config returns null, the
	 * lookup runs again on the next call.
	 */
	public final String getThemeName() {
		if(themeName ==null){
		    IConfigService configService = (IConfigService ) Platform.getInstance().getPlatformService("com.ibm.mashups.service.config"); 
		    themeName = configService.getString("com.ibm.mashups.theme.defaultThemeId");
		}
		return this.themeName;
	}
	
	/**
	 * A null argument is replaced at once by the configured default rather than left for the
	 * getter.
	 */
	public final void setThemeName(String themeName) {
		if (themeName == null){
		    IConfigService configService = (IConfigService ) Platform.getInstance().getPlatformService("com.ibm.mashups.service.config"); 
		    this.themeName = configService.getString("com.ibm.mashups.theme.defaultThemeId");
		}
		else
		    this.themeName = themeName;
	}
	
	public final long getCreated() {
		return this.created;
	}
	
	public final void setCreated(long time) {
		this.created = time;
	}
	
	public final long getModified() {
		return this.modified;
	}
	
	public final void setModified(long modified) {
		this.modified = modified;
	}
	
	public final int getState() {
		return this.state;
	}
	
	public final void setState(int state) {
		this.state = state;
	}
	
	/**
	 * Copies the map values into a new array. The order follows HashMap iteration, not the order
	 * kept in the `locales` list.
	 */
	public final LocaleOwnerDescriptorDB[] getLocales() {
		Collection descriptors = localeDescriptors.values();
		LocaleOwnerDescriptorDB[] lods = new LocaleOwnerDescriptorDB[descriptors.size()];
		Iterator iter = descriptors.iterator();
		for (int i = 0; iter.hasNext(); i++) {
			Object object = iter.next();
			lods[i] = (LocaleOwnerDescriptorDB)object;
		}
		return lods;
	}
	
	/**
	 * Clears both collections before adding, so the result holds only the given descriptors.
	 * Duplicate locales in the array merge into one, and the last title and description win.
	 */
	public final void setLocales(LocaleOwnerDescriptorDB[] locales) {
		clearLocales();
		for (int i = 0; i < locales.length; i++)
			addLocaleOwnerDesc(locales[i]);
	}
	
	public void clearLocales() {
	    locales.clear();
	    localeDescriptors.clear();
	}
	
	/**
	 * Updates or inserts by locale.toString(). For a known locale only the title and description
	 * change. A new one gets the current ownerId and oid and is appended to `locales`. Example:
	 * adding en with "A", then en with "B", leaves one descriptor titled "B" and one list entry.
	 */
	public final void addLocaleOwnerInfo(Locale locale, String title, String description) {
		String localeString = locale.toString();
		LocaleOwnerDescriptorDB lod = (LocaleOwnerDescriptorDB)localeDescriptors.get(localeString);
		if (lod != null) {
			lod.setDescription(description);
			lod.setTitle(title);
		} else {
			lod = new LocaleOwnerDescriptorDB();
			lod.setTitle(title);
			lod.setDescription(description);
			lod.setLocale(localeString);
			lod.setOwnerOid(this.ownerId);
			lod.setResourceOid(this.oid);
			locales.add(locale);
			localeDescriptors.put(localeString, lod);
		}
	}
	
	/**
	 * Unlike addLocaleOwnerInfo, stores the given object itself and does not set its owner or
	 * resource oid. The list entry is the Locale that LocalHelper builds from the descriptor's
	 * locale string.
	 */
	public final void addLocaleOwnerDesc(LocaleOwnerDescriptorDB lod) {
		String localeString = lod.getLocale();
		LocaleOwnerDescriptorDB existingLOD = (LocaleOwnerDescriptorDB)localeDescriptors.get(localeString);
		if (existingLOD != null) {
			existingLOD.setDescription(lod.getDescription());
			existingLOD.setTitle(lod.getTitle());
		} else {
		    Locale l = LocalHelper.getLocale(lod.getLocale());
			locales.add(l);
			localeDescriptors.put(localeString, lod);
		}
	}
	
	/**
	 * Never returns null. A missing locale or a null description both give "".
	 */
	public String getDescription(Locale p_locale) {
        LocaleDescriptorDB desc = (LocaleDescriptorDB)this.localeDescriptors.get(p_locale.toString());
        if (desc == null)
            return "";
        String str = desc.getDescription();
        if (str == null)
            str = "";
        return str;
    }
    
    /**
     * Does nothing when the locale has no descriptor, because only addLocaleOwnerInfo or
     * addLocaleOwnerDesc create one.
     */
    public void setDescription(Locale p_locale, String description) {
        LocaleDescriptorDB desc = (LocaleDescriptorDB)this.localeDescriptors.get(p_locale.toString());
        if (desc != null)
            desc.setDescription(description);
    }
	
	public String getTitle(Locale p_locale) {
		LocaleDescriptorDB desc = (LocaleDescriptorDB)localeDescriptors.get(p_locale.toString());
		if (desc == null)
			return "";
		String str = desc.getTitle();
		if (str == null)
			str = "";
		return str;
	}
	
	public void setTitle(Locale p_locale, String title) {
		LocaleDescriptorDB desc = (LocaleDescriptorDB)localeDescriptors.get(p_locale.toString());
		if (desc != null)
			desc.setTitle(title);
	}
	
	/**
	 * Removes from the map by string key and from the list by Locale equality, keeping the two
	 * collections in step.
	 */
	public final void removeLocale(Locale locale) {
		localeDescriptors.remove(locale.toString());
		locales.remove(locale);
	}
		
	/**
	 * Returns the live list, so changes made by the caller affect this node.
	 */
	public Iterable<Locale> getLocaleSet() {
		return this.locales;
	}
	
	public final int getByteCount() {
		return byteCount;
	}
	
	public final void setByteCount(int byteCount) {
		this.byteCount = byteCount;
	}
	
	public final int getIsZipped() {
		return isZipped;
	}
	
	public final void setIsZipped(int isZipped) {
		this.isZipped = isZipped;
	}	
	
	public TopologyDescriptorDB getTopologyDescriptor() {
        return this.topologyDescriptor;
    }
    
    /**
     * Null is ignored and the current descriptor kept. Type becomes 0 only if spaceId is null or
     * the 36-zero constant and the new parent oid equals that constant. Otherwise type is left as
     * it was, not reset to 1. Call setSpaceId before this for the space to be checked.
     */
    public void setTopologyDescriptor(TopologyDescriptorDB p_atd) {
        if(p_atd != null ) {
            this.topologyDescriptor = p_atd;           
            // no space and parent is the empty root oid: switch to type 0
			if((this.spaceId == null || "000000000000000000000000000000000000".equals(this.spaceId)) && "000000000000000000000000000000000000".equals(p_atd.getParentOid()))
			    this.type = 0;
        }
    }
    
    public final String getCommunityId() {
        return this.communityId;
    }
    public final void setCommunityId(String p_communityId) {
        this.communityId = p_communityId;
    }
    
    public final String getSpaceId() {
        return this.spaceId;
    }
    
    public final void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }
    
    /**
     * An oid equal to that exact literal always yields 2, whatever setType stored.
     */
    public int getType() {
        if("USER_NAVTREE_OPTOUT_NODE_ROOT_OID000".equals(this.oid)){
            return 2;
        }
        return this.type;
    }
    
    public void setType(int type) {
        this.type = type;
    }
    
	/**
	 * Falls back to the 36-zero constant when no topology descriptor is present.
	 */
	public String getParentId() {
	    if(this.topologyDescriptor!=null)
	        return this.topologyDescriptor.getParentOid();
	    else{
	        return "000000000000000000000000000000000000";
	    }
	}

	public void setOrdinal(int i) {
		this.topologyDescriptor.setOrdinal(i);
	}
	/**
	 * Compares by Locale.toString() against the map keys, so "en" and "en_US" count as different
	 * locales.
	 */
	public boolean supportsLocale(Locale locale) {
		String key = locale.toString();
		return localeDescriptors.containsKey(key);
	}

    /**
     * These flat row fields are separate from the per-locale map. For example, getTitle() returns
     * the raw row value, while getTitle(Locale) reads the map.
     */
    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
	
    /**
     * Returns null for a null or empty list. The first row becomes the result, and every row, the
     * first included, is added to its locale map. A first row with a null or "" locale is returned
     * unchanged. Example: rows (en, "Home") and (de, "Start") give the first row with descriptors
     * en→Home and de→Start. Rows are assumed to belong to one node, which is not checked.
     */
    public static NavigationNodeDB buildNavigationNodeDB(List<NavigationNodeDB> nodes) {
        if (nodes == null || nodes.size() == 0) {
            return null;
        }
        NavigationNodeDB node = nodes.get(0);
        
        //which means one record
        if (node.locale == null || node.locale.equals("")) {
            return node;
        }
        
        for(NavigationNodeDB tmp : nodes) {
            Locale locale = LocalHelper.getLocale(tmp.locale);
            node.addLocaleOwnerInfo(locale, tmp.title, tmp.description);
        }
        return node;
    }
    
    /**
     * Groups rows by oid concatenated with ownerId, so oid "p1" with owner "u1" gives key "p1u1"
     * and a null owner adds "null". Each group has at least one row, so no null ends up in the
     * result. Output order follows HashMap iteration, not input order.
     */
    public static List<NavigationNodeDB> buildNavigationNodeDBList(List<NavigationNodeDB> nodes) {
        Map<String, ArrayList<NavigationNodeDB>> map = new HashMap<String, ArrayList<NavigationNodeDB>>();
        for (NavigationNodeDB node : nodes) {
            String key = node.oid + node.ownerId;
            ArrayList<NavigationNodeDB> list = map.get(key);
            if (list == null) {
                list = new ArrayList<NavigationNodeDB>();
                map.put(key, list);
            }
            list.add(node);
        }
        
        List<NavigationNodeDB> res = new ArrayList<NavigationNodeDB>();
        for (ArrayList<NavigationNodeDB> list :map.values()) {
            res.add(NavigationNodeDB.buildNavigationNodeDB(list));
        }
        return res;
    }
    
    /**
     * Returns the field itself, which is null until setMetadata is called.
     */
    public Map<String, String> getMetadata() {
        return metadata;
    }

    public void setMetadata(HashMap<String, String> metadata) {
        this.metadata = metadata;
    }
}
