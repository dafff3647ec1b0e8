/*
 * Flattens one wire, a link from a source widget event to a target widget event, into plain string
 * columns for a database row. The second constructor reads a WireItemImplRdbms and keeps the
 * identifier strings of its page, widgets, events and pages, plus the two event names. The
 * no-argument constructor only stamps the timestamps and leaves every other field for the setters.
 * The existsInDB flag records whether the row is already stored.
 */
package com.ibm.mm.server.persistence.rdbms.model;

import com.ibm.mm.server.persistence.rdbms.service.wire.WireItemImplRdbms;

public class WireItemDB {

	private static final String COPYRIGHT = "Licensed Materials - Property of IBM, " 
		+ ", (C) 5724-U69 Copyright IBM Corp. 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - "  
		+ "Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * Holds the ID of the owning wire instance, not of the wire itself, because the second
	 * constructor sets it from createFor.
	 */
	private String id;
	
	private String pageID;
	
	private long created;
	
	private long modified;

	/** OID of the source widget instance. */
	private String sourceWidget;
	/** OID of the source event.  */
	private String sourceEvent;
	/** Name of the source event. */
	private String sourceEventName;
	/** OID of the source page. */
	private String sourcePage;
	/** OID of the target widget instance. */
	private String targetWidget;
	/** OID of the target event. */
	private String targetEvent;
	/** Name of the target event. */
	private String targetEventName;
	/** OID of the target page. */
	private String targetPage;

	/** Flag tells whether this instance exists in the database. */
	public boolean existsInDB = false;
	
	
	/**
	 * Reads the clock twice, so created and modified can differ if the clock ticks between the two
	 * calls.
	 */
	public WireItemDB() {
		this.created = System.currentTimeMillis();
		this.modified = System.currentTimeMillis();
	}

	/**
	 * @param createFor
	 *          ID of the wire instance that this item is created for.
	 */
	public WireItemDB(String createFor, WireItemImplRdbms wire, boolean existsInDB) {
		
		this.id = createFor;
		// The wire must have its page ID and all source and target widget, event and page objects
		// set: each chain is dereferenced without a null check, so a missing one throws
		// NullPointerException and no object is built.
		String pageId = wire.getPageID().getIdentifier(); 
		this.pageID = pageId;
		this.existsInDB = existsInDB;
		
		this.created = System.currentTimeMillis();
		this.modified = System.currentTimeMillis();
		
		// Only the identifier string of each ObjectID is stored, so the row holds plain strings
		// rather than object references.
		this.sourceWidget = wire.getSourceWidget().getObjectID().getIdentifier();
		this.sourcePage = wire.getSourcePage().getObjectID().getIdentifier();
		this.sourceEvent = wire.getSourceEvent().getObjectID().getIdentifier();
		// Event names are copied as given, while the widgets, events and pages are reduced to
		// their identifier strings.
		this.sourceEventName = wire.getSourceEventName();
		
		this.targetWidget = wire.getTargetWidget().getObjectID().getIdentifier();
		this.targetEvent = wire.getTargetEvent().getObjectID().getIdentifier();
		this.targetEventName = wire.getTargetEventName();
		this.targetPage = wire.getTargetPage().getObjectID().getIdentifier();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPageID() {
		return pageID;
	}

	public void setPageID(String pageID) {
		this.pageID = pageID;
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
	

	public String getSourceWidget() {
		return sourceWidget;
	}

	public void setSourceWidget(String sourceWidget) {
		this.sourceWidget = sourceWidget;
	}

	public String getSourceEvent() {
		return sourceEvent;
	}

	public void setSourceEvent(String sourceEvent) {
		this.sourceEvent = sourceEvent;
	}

	public String getSourceEventName() {
		return sourceEventName;
	}

	public void setSourceEventName(String sourceEventName) {
		this.sourceEventName = sourceEventName;
	}

	public String getSourcePage() {
		return sourcePage;
	}

	public void setSourcePage(String sourcePage) {
		this.sourcePage = sourcePage;
	}

	public String getTargetWidget() {
		return targetWidget;
	}

	public void setTargetWidget(String targetWidget) {
		this.targetWidget = targetWidget;
	}

	public String getTargetEvent() {
		return targetEvent;
	}

	public void setTargetEvent(String targetEvent) {
		this.targetEvent = targetEvent;
	}

	public String getTargetEventName() {
		return targetEventName;
	}

	public void setTargetEventName(String targetEventName) {
		this.targetEventName = targetEventName;
	}

	public String getTargetPage() {
		return targetPage;
	}

	public void setTargetPage(String targetPage) {
		this.targetPage = targetPage;
	}	
}
