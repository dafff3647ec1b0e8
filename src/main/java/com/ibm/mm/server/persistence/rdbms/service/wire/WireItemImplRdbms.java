/*
 * Holds one wire: its id, the source and target widget, event, event name and page, and the id of
 * the page that owns it. The public existsInDB flag is read and set directly by
 * WireInstanceImplRdbms.store to decide whether the item is inserted or deleted. An item is either
 * created detached, with an explicit page id, or attached to a wire set, whose ObjectID becomes
 * its page id. Each setter returns the value it replaced. Equality and hashing go by ObjectID
 * alone and also accept a WireItemImpl, which is what HashMap and HashSet use in the owning wire
 * set.
 */
package com.ibm.mm.server.persistence.rdbms.service.wire;

import com.ibm.mashups.Identifiable;
import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.persistence.wire.WireItem;
import com.ibm.mm.server.persistence.wire.WireItemImpl;

public class WireItemImplRdbms implements WireItem {

    private ObjectID id;

    private Identifiable sourceWidget;

    private Identifiable sourceEvent;

    private String sourceEventName;

    private Identifiable sourcePage;

    private Identifiable targetWidget;

    private Identifiable targetEvent;

    private String targetEventName;

    private Identifiable targetPage;

    private ObjectID pageID;

    /**
     * Starts false, so a new item is inserted on the next store. store sets it to true after
     * inserting and back to false after deleting, and a rolled-back store restores it.
     */
    public boolean existsInDB = false;

    /**
     * WireItemImplRdbms that is not yet connected to a wireInstance
     * 
     * @param id
     * @param pageID
     */
    public WireItemImplRdbms(ObjectID id, ObjectID pageID) {
        this.id = id;
        // A detached item has no back-reference; its page id comes only from the argument.
        wireInstanceImpl = null;
        this.pageID = pageID;
    }

    /**
     * The owning wire set, or null for a detached item.
     */
    private WireInstanceImplRdbms wireInstanceImpl;

    public WireItemImplRdbms(ObjectID id, WireInstanceImplRdbms wireInstanceImpl) {
        this.id = id;
        this.wireInstanceImpl = wireInstanceImpl;
        // The page id is copied once here. A later setObjectID on the instance, or a later
        // setWireInstance, does not update it.
        if (this.wireInstanceImpl != null) {
            pageID = this.wireInstanceImpl.getObjectID();
        }
    }

    public WireInstanceImplRdbms getWireInstance() {
        return wireInstanceImpl;
    }

    public void setWireInstance(WireInstanceImplRdbms wireInstanceImpl) {
        // Changes only the back-reference; pageID keeps its earlier value unless setPageID is
        // called.
        this.wireInstanceImpl = wireInstanceImpl;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.mashups.Identifiable#setObjectID(com.ibm.mashups.ObjectID)
     */
    public void setObjectID(ObjectID objectID) {
        this.id = objectID;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.mashups.Identifiable#getObjectID()
     */
    public ObjectID getObjectID() {
        return id;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.mm.framework.persistence.wire.WireItem#getSourceWidget()
     */
    public Identifiable getSourceWidget() {
        return sourceWidget;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.mm.framework.persistence.wire.WireItem#getSourceEvent()
     */
    public Identifiable getSourceEvent() {
        return sourceEvent;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.mm.framework.persistence.wire.WireItem#getSourceEventName()
     */
    public String getSourceEventName() {
        return sourceEventName;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.mm.framework.persistence.wire.WireItem#getSourcePage()
     */
    public Identifiable getSourcePage() {
        return sourcePage;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.mm.framework.persistence.wire.WireItem#getTargetWidget()
     */
    public Identifiable getTargetWidget() {
        return targetWidget;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.mm.framework.persistence.wire.WireItem#getTargetEvent()
     */
    public Identifiable getTargetEvent() {
        return targetEvent;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.mm.framework.persistence.wire.WireItem#getTargetEventName()
     */
    public String getTargetEventName() {
        return targetEventName;
    }

    public Identifiable getTargetPage() {
        return targetPage;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.mm.framework.persistence.wire.WireItem#getPageID()
     */
    public ObjectID getPageID() {
        return pageID;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.mm.framework.persistence.wire.WireItem#setSourceWidget(com.ibm.mashups.Identifiable)
     */
    public Identifiable setSourceWidget(Identifiable sourceWidget) {
        // Each setter returns the value it replaced, so callers can tell what changed. For
        // example, setSourceWidget(w2) after setSourceWidget(w1) returns w1, and the first call
        // returns null.
        Identifiable oldSourceWidget = this.sourceWidget;
        this.sourceWidget = sourceWidget;
        return oldSourceWidget;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.mm.framework.persistence.wire.WireItem#setSourceEvent(com.ibm.mashups.Identifiable)
     */
    public Identifiable setSourceEvent(Identifiable sourceEvent) {
        Identifiable oldSourceEvent = this.sourceEvent;
        this.sourceEvent = sourceEvent;
        return oldSourceEvent;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.mm.framework.persistence.wire.WireItem#setSourceEventName(java.lang.String)
     */
    public String setSourceEventName(String sourceEventName) {
        String oldSourceEventName = this.sourceEventName;
        this.sourceEventName = sourceEventName;
        return oldSourceEventName;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.mm.framework.persistence.wire.WireItem#setSourcePage(com.ibm.mashups.Identifiable)
     */
    public Identifiable setSourcePage(Identifiable sourcePage) {
        Identifiable oldSourcePage = this.sourcePage;
        this.sourcePage = sourcePage;
        return oldSourcePage;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.mm.framework.persistence.wire.WireItem#setTargetWidget(com.ibm.mashups.Identifiable)
     */
    public Identifiable setTargetWidget(Identifiable targetWidget) {
        Identifiable oldTargetWidget = this.targetWidget;
        this.targetWidget = targetWidget;
        return oldTargetWidget;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.mm.framework.persistence.wire.WireItem#setTargetEvent(com.ibm.mashups.Identifiable)
     */
    public Identifiable setTargetEvent(Identifiable targetEvent) {
        Identifiable oldTargetEvent = this.targetEvent;
        this.targetEvent = targetEvent;
        return oldTargetEvent;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.mm.framework.persistence.wire.WireItem#setTargetEventName(java.lang.String)
     */
    public String setTargetEventName(String targetEventName) {
        String oldTargetEventName = this.targetEventName;
        this.targetEventName = targetEventName;
        return oldTargetEventName;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.mm.framework.persistence.wire.WireItem#setTargetPage(com.ibm.mashups.Identifiable)
     */
    public Identifiable setTargetPage(Identifiable targetPage) {
        Identifiable oldTargetPage = this.targetPage;
        this.targetPage = targetPage;
        return oldTargetPage;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.mm.framework.persistence.wire.WireItem#setPageID(com.ibm.mashups.ObjectID)
     */
    public ObjectID setPageID(ObjectID pageID) {
        ObjectID oldPageID = this.pageID;
        this.pageID = pageID;
        return oldPageID;
    }

    @Override
    public int hashCode() {
        // deletedWires is a HashSet keyed by this hash and equals, so items with equal ids
        // collapse into one entry. For example, removeWire(A), then addWire(A2) with A's id, then
        // removeWire(A2) leaves only A queued.
        return id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (WireItemImpl.class.isInstance(obj) || WireItemImplRdbms.class.isInstance(obj)) {
            // Reads this item's id without a null check and compares it with the other object's
            // getObjectID().
            if (id.equals(((WireItem) obj).getObjectID())) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
