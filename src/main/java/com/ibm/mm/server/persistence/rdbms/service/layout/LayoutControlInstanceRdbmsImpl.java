/*
 * Holds a layout control's skin twice: as an ObjectID for callers, and as a raw identifier on the
 * wrapped node record. The constructor builds the ObjectID from the record's skin id. setSkin
 * updates both copies, marks the node content as modified, and traces entry and exit at FINER
 * level.
 */
package com.ibm.mm.server.persistence.rdbms.service.layout;

import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.persistence.layout.LayoutControlInstance;
import com.ibm.mm.server.persistence.ObjectIDImpl;
import com.ibm.mm.server.persistence.rdbms.model.layout.LayoutNodeDB;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LayoutControlInstanceRdbmsImpl extends
		LayoutNodeInstanceRdbmsImpl implements LayoutControlInstance {
	protected static final String COPYRIGHT = "Licensed Materials - Property of IBM, "
            + ", (C) 5724-U69 Copyright IBM Corp. 2008, 2010 - All Rights reserved. "
            + "US Government Users Restricted Rights - Use, duplication or disclosure "
            + "restricted by GSA ADP Schedule Contract with IBM Corp.";

    private static final String LOG_CLASS = LayoutControlInstanceRdbmsImpl.class.getName();
    private static final Level LOG_LEVEL = Level.FINER;
    private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);

    /**
     * Stays null when the record has no skin id, so getSkin can return null.
     */
    protected ObjectID skinID = null;

    public LayoutControlInstanceRdbmsImpl(LayoutNodeDB layout, LayoutHomeRdbmsImpl home) {
        super(layout, home);
        if (layout.getSkinId() != null)
            skinID = new ObjectIDImpl(layout.getSkinId());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.mm.framework.persistence.layout.LayoutControlInstance#getSkin()
     */
    public ObjectID getSkin() {
        return skinID;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.mm.framework.persistence.layout.LayoutControlInstance#setSkin(com.ibm.mashups.ObjectID)
     */
    public void setSkin(ObjectID skinID) {
        // Checked once, so the entry and exit traces are either both written or both skipped.
        boolean isLoggable = LOGGER.isLoggable(LOG_LEVEL);
        if (isLoggable)
            LOGGER.entering(LOG_CLASS, "setSkin(id)", new Object[] { skinID });

        this.skinID = skinID;
        // Keeps the record in step with the cached ObjectID, so a control rebuilt from the record
        // reads back the same skin.
        layoutNodeDB.setSkinId(skinID.getIdentifier());
        nodeState.addModification("n_content");

        if (isLoggable)
            LOGGER.exiting(LOG_CLASS, "setSkin(id)");
    }
}
