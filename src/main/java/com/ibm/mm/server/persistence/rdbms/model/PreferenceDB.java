/*
 * Carries one preference record: its ids, unique name, parent, widget instance, account and page
 * links, an int type and state, and created and modified times kept as millisecond longs. Several
 * string fields start with fixed placeholder values instead of null. The Date accessors convert to
 * and from the stored longs.
 */
package com.ibm.mm.server.persistence.rdbms.model;

import java.util.Date;

public class PreferenceDB {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, , (C) 5724-U69 Copyright Example Corp. 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    private String oid;
    /**
     * A new instance returns these placeholder strings, not null, from its getters until a setter
     * replaces them; the setters do not block null.
     */
    private String uniqueName = "NULL__VALUE";
    private String parentOid = "000000000000000000000000000000000000";
	
	private int type;
	
	private String widgetInstId = "NULL__VALUE";
	private String accountId = "000000000000000000000000000000000000";
	private String pageId = "NULL__VALUE";
	/**
	 * Unlike the strings, created and modified start at 0 and the constructor does not stamp them,
	 * so getCreatedAsDate on a fresh instance returns the epoch.
	 */
	private long created;
	private long modified;
	private int state = 1;

    /** Default constructor */
    public PreferenceDB() {
        super();
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public void setUniqueName(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    public String getParentOid() {
        return parentOid;
    }

    public void setParentOid(String parentOid) {
        this.parentOid = parentOid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getWidgetInstId() {
        return widgetInstId;
    }

    public void setWidgetInstId(String wid) {
        this.widgetInstId = wid;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String aid) {
        this.accountId = aid;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getModified() {
        return modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }
    
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
    
    /**
     * Builds a new Date on each call, so changing the returned Date leaves created untouched.
     */
    public java.util.Date getCreatedAsDate() {
        return new java.util.Date(created);
    }
    
    /**
     * Keeps only the millisecond value from getTime(); a null argument throws
     * NullPointerException.
     */
    public void setCreatedDate(Date createdDate) {
        this.created = createdDate.getTime();
    }
    
    public java.util.Date getModifiedAsDate() {
        return new java.util.Date(modified);
    }
    
    public void setModifiedDate(Date modifiedDate) {
        this.modified = modifiedDate.getTime();
    }
    
    /**
     * @return Returns the pageId.
     */
    public final String getPageId() {
        return this.pageId;
    }
    /**
     * @param pageId The pageId to set.
     */
    public final void setPageId(String pageId) {
        this.pageId = pageId;
    }

}
