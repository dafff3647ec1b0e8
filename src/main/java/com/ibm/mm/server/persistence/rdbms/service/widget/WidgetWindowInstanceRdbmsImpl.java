package com.ibm.mm.server.persistence.rdbms.service.widget;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.widget.event.EventNode;
import com.ibm.mm.framework.persistence.widget.WidgetWindowInstance;
import com.ibm.mm.server.persistence.ObjectIDImpl;
import com.ibm.mm.server.persistence.rdbms.model.widget.WidgetWindowTO;

import java.util.Collection;
import java.util.List;

/**
 *
 * The WidgetWindowInstance represents the collection of properties of a Widget Window or Page.
 */
public class WidgetWindowInstanceRdbmsImpl extends WidgetNodeInstanceRdbmsImpl<WidgetWindowTO> implements
		WidgetWindowInstance {
	
	protected static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, , (C) 5724-U69 Copyright Examplesoft 2008, 2010 - All Rights reserved. " +
    		"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule" +
    		" Contract with Examplesoft.";
	
    /**
     * Cached IDs, built lazily from the transfer object on first read. The setters below keep each
     * cache and the transfer object in step.
     */
    private ObjectID pageObjectID = null;
    private ObjectID definitionObjectID = null;
    private ObjectID instanceObjectID = null;
            	
    /**
     *  @param to the transfer object for this class
     *  @param resourceHome the resource home
     */
    public WidgetWindowInstanceRdbmsImpl(WidgetWindowTO to, WidgetResourceHomeRdbmsImpl resourceHome) {
        super(to, resourceHome);
    }
	
    /**
     * Returns the ObjectID of page for this widget window. 
     * @return the ObjectID for the page
     */
    public ObjectID getPageObjectID() {
        // Built only once. A later change made directly on the transfer object's page oid is not
        // seen here while the cache is set.
        if (this.pageObjectID == null) {
            this.pageObjectID = new ObjectIDImpl(this.transferObject.getPageOid());
        }
        return pageObjectID;
    }

	/**
	 * Set the ObjectID of the page this widget belongs to 
	 * @param pageObjectID the page ID     
	 */
    public void setPageObjectID(ObjectID pageObjectID) {
        // Compared by reference, so an equal but distinct ObjectID still counts as a change and is
        // recorded as a modification.
        if (this.pageObjectID != pageObjectID
                || (pageObjectID == null && this.transferObject.getPageOid() != null)) {
            this.pageObjectID = pageObjectID;
            if (pageObjectID != null) {
                this.transferObject.setPageOid(this.pageObjectID.getIdentifier());
            } else {
                this.transferObject.setPageOid(null);
            }
            // Recorded under "n_content" only when the value actually changed, so setting the
            // same instance twice adds nothing.
            nodeState.addModification("n_content");
        }
    }

    /** 
     * Returns the identifier for this the corresponding definition in the definition storage 
     * @return the identifier for the definition 
     */
    public ObjectID getDefinitionObjectID() {
        // Same lazy caching as the page ID: the definition oid is read from the transfer object
        // once.
        if (this.definitionObjectID == null) {
            this.definitionObjectID = new ObjectIDImpl(this.transferObject.getDefinitionOid());
        }
        return definitionObjectID;
    }

    /**
     * Set the identifier for this the corresponding definition. 
     * @param definitionObjectID the definition ID
     */
    public void setDefinitionObjectID(ObjectID definitionObjectID) {
        // Reference comparison, as in setPageObjectID; passing null clears the transfer object's
        // definition oid.
        if (this.definitionObjectID != definitionObjectID
                || (definitionObjectID == null && this.transferObject.getDefinitionOid() != null)) {
            this.definitionObjectID = definitionObjectID;
            if (definitionObjectID != null) {
                this.transferObject.setDefinitionOid(this.definitionObjectID.getIdentifier());
            } else {
                this.transferObject.setDefinitionOid(null);
            }
            nodeState.addModification("n_content");
        }
    }
    
    /** 
     * Returns the identifier for the top-level widget instance in this window. 
     * @return the identifier for the top-level instance
     */
    public ObjectID getInstanceObjectID() {
        // Same lazy caching as the page ID, for the top-level instance oid.
        if (this.instanceObjectID == null) {
            this.instanceObjectID = new ObjectIDImpl(this.transferObject.getInstanceOid());
        }
        return instanceObjectID;
    }

    /**
     * Set the identifier for the top-level widget instance in this window, if present. 
     * @param instanceObjectID the instance ID
     */
    public void setInstanceObjectID(ObjectID instanceObjectID) {
        // Reference comparison, as in setPageObjectID; passing null clears the transfer object's
        // instance oid.
        if (this.instanceObjectID != instanceObjectID
                || (instanceObjectID == null && this.transferObject.getInstanceOid() != null)) {
            this.instanceObjectID = instanceObjectID;
            if (instanceObjectID != null) {
                this.transferObject.setInstanceOid(this.instanceObjectID.getIdentifier());
            } else {
                this.transferObject.setInstanceOid(null);
            }
            nodeState.addModification("n_content");
        }
    }
    
    /**
     * Widget events are not kept on a window.
     * @return always <code>null</code>
     */
    public List<WidgetEventInstanceRdbmsImpl> getWidgetEvents() {
    	// Callers get null, not an empty list, and must check for it.
    	return null;
    }

    /**
     * Does nothing; widget events are not kept on a window.
	 * @param widgetEvents ignored
     */
    public void setWidgetEvents(Collection<WidgetEventInstanceRdbmsImpl> widgetEvents) {
    }
    
    /**
     * This overload ignores its argument as well; a window never keeps event nodes.
     */
    public void setWidgetEvents(List<EventNode> eventNodes) {
    }
    
}
