/*
 * Records which parts of a navigation node were changed, keyed by the string constants below, and
 * whether its page and tree data are persisted; clear resets both flags and all recorded changes,
 * so the state looks new again.
 */
package com.ibm.mm.server.persistence.rdbms.model;

import java.util.HashMap;

public class NavNodeState {

    private boolean isPagePersisted = false;
    /**
     * Only keys matter, since each value is null, so marking the same change twice leaves one
     * entry.
     */
    private HashMap<String, Object> modifiedVals = new HashMap<String, Object>(5);
    private boolean isTreePersisted = false;
    
    public static final String PAGE_BODY = "p_body";
    public static final String PAGE_CONTENT = "p_content";
    public static final String PAGE_LOCALE = "p_locale";
    public static final String TREE_PARENT = "t_parent";
    public static final String TREE_BODY = "t_body";
    
    public NavNodeState()
    {
        isPagePersisted = false;
        isTreePersisted = false;
    }

    public void setModified(String modification)
    {
        modifiedVals.put(modification,null);
    }

    public void clear()
    {
        modifiedVals.clear();
        isPagePersisted = false;
        isTreePersisted = false;
    }

    public boolean isModified(String modification)
    {
        // True only after setModified with that key and before the next clear.
        return modifiedVals.containsKey(modification);
    }

    public boolean isPagePersisted()
    {
        return isPagePersisted;
    }

    public void setPagePersisted(boolean pagePersisted)
    {
        this.isPagePersisted = pagePersisted;
    }

    public boolean isTreePersisted() {
        return isTreePersisted;
    }

    public void setTreePersisted(boolean treePersisted) {
        this.isTreePersisted = treePersisted;
    }

}
