/*
 * Keeps one page's wires in memory, keyed by wire ObjectID, and writes the pending changes to the
 * database in store. addWire and removeWire change the wires map at once. Any item they displace
 * or remove is queued in deletedWires. store then deletes the queued items that are flagged as
 * stored and inserts the map items that are not, all in one transaction. The existsInDB flag on
 * nodeDB tells whether the page has stored wires, and the home's exists reads it. If a
 * DataBackendException occurs, store rolls back and restores every flag it changed. The queue is
 * kept so a later store can retry.
 */
package com.ibm.mm.server.persistence.rdbms.service.wire;

import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.persistence.exceptions.ConcurrentModificationException;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.framework.persistence.wire.WireInstance;
import com.ibm.mm.framework.persistence.wire.WireInstanceHome;
import com.ibm.mm.framework.persistence.wire.WireItem;
import com.ibm.mm.server.persistence.ObjectIDImpl;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.ObjectIDImplRdbms;
import com.ibm.mm.server.persistence.rdbms.dao.ibatis.WireDaoSqlMap;
import com.ibm.mm.server.persistence.rdbms.model.WireInstanceDB;
import com.ibm.mm.server.persistence.rdbms.model.WireItemDB;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.WireBoIbatis;
import com.ibm.mm.server.persistence.wire.WireInstanceImpl;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WireInstanceImplRdbms implements WireInstance {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, "
                                            + ", (C) 5724-U69 Copyright Example Vendor Corp. 2008, 2010 - All Rights reserved. " + //$NON-NLS-1$
                                            "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp."; //$NON-NLS-1$

    private static final String LOG_CLASS = WireInstanceImplRdbms.class.getName();

    private static final Level LOG_LEVEL = Level.FINER;

    private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);

    private final WireInstanceHomeImplRdbms home;

    /**
     * Null until setWires or the first addWire runs; getWires shields callers from that null.
     */
    private Map<ObjectID, WireItemImplRdbms> wires;
    /**
     * Items removed or replaced since the last successful store; store clears it only after
     * commit.
     */
    private final Set<WireItemImplRdbms> deletedWires;

    private ObjectID id;

    private Date dateCreated;

    private Date dateLastModified;

    private ObjectID user;

    /**
     * Holds the row-level existsInDB flag that store updates and that existsInDB reports.
     */
    private final WireInstanceDB nodeDB;

    public WireInstanceImplRdbms(WireInstanceHomeImplRdbms home) {
        this.home = home;
        // Builds an unsaved set. The id, dates, user and wires stay unset until setters or addWire
        // fill them.
        nodeDB = new WireInstanceDB(false);

        deletedWires = new HashSet<WireItemImplRdbms>();
    }

    public WireInstanceImplRdbms(WireInstanceHomeImplRdbms home, WireInstanceDB nodeDB) {
        this.home = home;
        this.nodeDB = nodeDB;

        setCreated(new Date(nodeDB.getCreated()));
        setLastModified(new Date(nodeDB.getModified()));
        setObjectID(new ObjectIDImplRdbms(nodeDB.getId()));
        setUser(new ObjectIDImplRdbms(nodeDB.getUser()));
        // The map returned by nodeDB.getWires() becomes this instance's wires map.
        setWires(nodeDB.getWires());

        deletedWires = new HashSet<WireItemImplRdbms>();
    }

    public void setCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setLastModified(Date dateLastModified) {
        this.dateLastModified = dateLastModified;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.mm.framework.persistence.wire.WireInstance#getWires()
     */
    public Map<ObjectID, ? extends WireItem> getWires() {
        if (wires == null) {
            // Returns a new empty map on each call while wires is null, so entries put into it are
            // not kept; use addWire instead.
            return new HashMap<ObjectID, WireItemImplRdbms>();
        } else {
            return wires;
        }
    }

    /**
     * @param wires
     */
    public void setWires(Map<ObjectID, WireItemImplRdbms> wires) {
        this.wires = wires;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.mm.framework.persistence.wire.WireInstance#addWire(com.ibm.mm.framework.persistence.wire.WireItem)
     */
    public void addWire(WireItem wire) {
        if (LOGGER.isLoggable(LOG_LEVEL)) {
            LOGGER.entering(LOG_CLASS, "addWire(wire)", new Object[] { wire }); //$NON-NLS-1$
        }

        if (wires == null) {
            wires = new HashMap<ObjectID, WireItemImplRdbms>();
        }
        // The wire must be a WireItemImplRdbms or the cast throws ClassCastException. A wire with
        // the same id replaces the old entry, and the replaced one is queued for deletion.
        WireItemImplRdbms replaced = wires.put(wire.getObjectID(), (WireItemImplRdbms) wire);
        // Re-adding the very same object is not queued for deletion. Adding a different object
        // with an equal id queues the old one, and store deletes it if it is flagged as stored.
        if ((replaced != null) && (replaced != wire)) {
            deletedWires.add(replaced);
        }

        if (LOGGER.isLoggable(LOG_LEVEL)) {
            LOGGER.exiting(LOG_CLASS, "addWire(wire)"); //$NON-NLS-1$
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.mm.framework.persistence.wire.WireInstance#removeWire(com.ibm.mm.framework.persistence.wire.WireItem)
     */
    public boolean removeWire(WireItem wire) {
        if (LOGGER.isLoggable(LOG_LEVEL)) {
            LOGGER.entering(LOG_CLASS, "removeWire(wire)", new Object[] { wire }); //$NON-NLS-1$
        }

        WireItem removedWire = null;
        // Returns false without queueing anything when there is no map, no wire, or no wire id.
        if ((wires == null) || (wire == null) || (wire.getObjectID() == null)) {
            if (LOGGER.isLoggable(LOG_LEVEL)) {
                LOGGER.exiting(LOG_CLASS, "removeWire(wire)"); //$NON-NLS-1$
            }
            return false;
        }

        // Removal goes by id, so any WireItem with a matching id removes the stored entry. The
        // entry taken from the map is what gets queued, not the argument.
        removedWire = wires.remove(wire.getObjectID());
        if (removedWire != null) {
            deletedWires.add((WireItemImplRdbms) removedWire);
        }

        if (removedWire != null) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.mm.framework.persistence.wire.WireInstance#createWire(com.ibm.mashups.ObjectID)
     */
    public WireItem createWire(ObjectID id) {
        if (LOGGER.isLoggable(LOG_LEVEL)) {
            LOGGER.entering(LOG_CLASS, "createWire(objectID)", new Object[] { id }); //$NON-NLS-1$
        }

        ObjectID wo;
        // A null id is replaced by a new ObjectIDImpl, so the wire item always gets an id object.
        if (id == null) {
            wo = new ObjectIDImpl("", null); //$NON-NLS-1$
        } else {
            wo = id;
        }
        WireItemDB wiDB = new WireItemDB();

        wiDB.setId(wo.getIdentifier());
        wiDB.setPageID(getObjectID().getIdentifier());
        wiDB.existsInDB = false;
        // The item is not put into the wires map. The caller must pass it to addWire, and store
        // then inserts it because its existsInDB is false.
        WireItemImplRdbms wireItem = new WireItemImplRdbms(wo, this);
        wireItem.setPageID(getObjectID());
        wireItem.existsInDB = false;

        if (LOGGER.isLoggable(LOG_LEVEL)) {
            LOGGER.exiting(LOG_CLASS, "createWire(objectID)"); //$NON-NLS-1$
        }

        return wireItem;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.mm.framework.persistence.wire.WireInstance#getWireInstanceHome()
     */
    public WireInstanceHome getWireInstanceHome() {
        return home;
    }

    public Date getCreated() {
        return dateCreated;
    }

    public Date getLastModified() {
        return dateLastModified;
    }

    public void setObjectID(ObjectID objectID) {
        this.id = objectID;
    }

    /**
     * @return if WireInstance already exists in DB
     */
    public boolean existsInDB() {
        if (nodeDB != null) {
            return nodeDB.existsInDB;
        } else {
            return false;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.mm.framework.persistence.wire.WireInstance#getUser()
     */
    public ObjectID getUser() {
        return user;
    }

    /**
     * @param user
     *            the user to set
     */
    public void setUser(ObjectID user) {
        this.user = user;
    }

    @Override
    public void store() throws DataBackendException, ConcurrentModificationException {
        if (LOGGER.isLoggable(LOG_LEVEL)) {
            LOGGER.entering(LOG_CLASS, "store()"); //$NON-NLS-1$
        }

        ExecutionContext context = new ExecutionContext();
        context.open();

        // Snapshot of the row flag, so the catch block can restore it after a rollback.
        boolean nodeExisted = this.nodeDB.existsInDB;
        Set<WireItemImplRdbms> storedDeleted = new HashSet<WireItemImplRdbms>();
        // These sets record which items had their existsInDB flag flipped, so exactly those are
        // reset on rollback.
        Set<WireItemImplRdbms> inserted = new HashSet<WireItemImplRdbms>();

        try {
            WireBoIbatis wbo = new WireBoIbatis(context);
            // start transaction
            context.begin();

            WireItemDB wire;
            // delete old wires
            for (Iterator<WireItemImplRdbms> iter = deletedWires.iterator(); iter.hasNext();) {
                WireItemImplRdbms wireItem = iter.next();

                // Queued items that were never stored are skipped here; they leave the queue when
                // it is cleared after commit.
                if (wireItem.existsInDB) {
                    wire = WireDaoSqlMap.convertItemImpl2ItemDB(wireItem);
                    wbo.deleteWire(wire);

                    wire.existsInDB = false;
                    wireItem.existsInDB = false;
                    storedDeleted.add(wireItem);
                    // Set to false only if no wires remain, and set back to true below
                    // as soon as one wire is inserted.
                    if ((wires == null) || wires.isEmpty()) {
                        this.nodeDB.existsInDB = false;
                    }
                }
            }

            // insert new wires
            if (wires != null) {
                for (Iterator<WireItemImplRdbms> iter = wires.values().iterator(); iter.hasNext();) {
                    WireItemImplRdbms wireItem = iter.next();

                    // Only items flagged as not stored are written; an item already flagged as
                    // stored is left as it is. For example, with wires {A stored, B new} and queue
                    // {C stored}: C is deleted, the row flag is kept because the map is not empty,
                    // B is inserted and the flag is set to true.
                    if (!wireItem.existsInDB) {
                        wire = WireDaoSqlMap.convertItemImpl2ItemDB(wireItem);
                        wbo.insertWire(wire);

                        wire.existsInDB = true;
                        wireItem.existsInDB = true;
                        inserted.add(wireItem);
                        this.nodeDB.existsInDB = true;
                    }
                }
            }

            context.commit();
            // The queue is emptied only once the deletes are committed. The existsInDB flags
            // change before commit and are restored if the transaction rolls back.
            deletedWires.clear();

            if (LOGGER.isLoggable(LOG_LEVEL)) {
                LOGGER.exiting(LOG_CLASS, "store()"); //$NON-NLS-1$
            }
        } catch (DataBackendException e) {
            // After rollback, the item and row flags go back to their values before store.
            // deletedWires is left untouched, so a later store retries the same deletes.
            context.rollback();

            for (WireItemImplRdbms wireItem : inserted) {
                wireItem.existsInDB = false;
            }
            for (WireItemImplRdbms wireItem : storedDeleted) {
                wireItem.existsInDB = true;
            }
            this.nodeDB.existsInDB = nodeExisted;

            // reThrow
            throw e;
        } finally {
            context.close();
        }
    }

    @Override
    public void delete() throws DataBackendException, ConcurrentModificationException {
        throw new RuntimeException("@14@ WireInstanceImplRdbms @@@"); //$NON-NLS-1$
    }

    @Override
    public ObjectID getObjectID() {
        return id;
    }

    @Override
    public int hashCode() {
        // Hashes by id alone, which matches equals.
        return id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // An instance is also equal to a WireInstanceImpl with an equal id. With a null id, it is
        // equal only to itself.
        if (WireInstanceImpl.class.isInstance(obj) || WireInstanceImplRdbms.class.isInstance(obj)) {
            if ((this == obj) || ((id != null) && id.equals(((WireInstance) obj).getObjectID()))) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
