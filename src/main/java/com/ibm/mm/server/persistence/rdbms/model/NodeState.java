package com.ibm.mm.server.persistence.rdbms.model;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Tracks the modifications and persistence state of a node.
 */
public class NodeState {
    protected static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, " + //$NON-NLS-1$
                ", (C) 5724-U69 Copyright Example Vendor 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor."; //$NON-NLS-1$

    private static final String LOG_CLASS = NodeState.class.getName();
    private static final Level LOG_LEVEL = Level.FINER;
    private static final Logger LOGGER = Logger.getLogger( LOG_CLASS );

    /**
     * Node content has been modified
     */
    public static final String NODE_CONTENT = "n_content"; //$NON-NLS-1$
    /**
     * Node locale has been modified
     */
    public static final String NODE_LOCALE = "n_locale"; //$NON-NLS-1$
    /**
     * Metadata has been modified
     */
    public static final String NODE_METADATA = "n_metadata"; //$NON-NLS-1$
    /**
     * Tree parent has been modified
     */
    public static final String TREE_PARENT = "t_parent"; //$NON-NLS-1$
    /**
     * Tree data has been modified
     */
    public static final String TREE_BODY = "t_body"; //$NON-NLS-1$
    /**
     * Page locale has been modified
     */
    public static final String PAGE_LOCALE = "p_locale"; //$NON-NLS-1$

    private boolean nodePersisted = false;
    private boolean treePersisted = false;
    /**
     * Modification names are held as keys with null values. Matching is exact and case-sensitive.
     * TREE_PARENT, TREE_BODY and PAGE_LOCALE share their text with NavNodeState's constants.
     */
    private final Map<String, Object> modifications = new HashMap<String, Object>();

    /**
     * Add a modification to the modification status.
     * @param modification
     */
    public void addModification( final String modification ) {
        // Entry and exit logging runs only when FINER is enabled for this class's logger.
        boolean loggable = LOGGER.isLoggable( LOG_LEVEL );
        if (loggable) LOGGER.entering( LOG_CLASS, "addModification(modification)", new Object[] { modification  }); //$NON-NLS-1$
        // The check keeps one entry per name, so adding the same name twice is harmless.
        if (!this.modifications.containsKey( modification ))
            this.modifications.put( modification, null );
        if (loggable) LOGGER.exiting( LOG_CLASS, "addModification(modification)" ); //$NON-NLS-1$
    }

    /**
     * Does this have a specific modification?
     * @param modification
     * @return boolean
     */
    public boolean hasModification( final String modification ) {
        boolean loggable = LOGGER.isLoggable( LOG_LEVEL );
        if (loggable) LOGGER.entering( LOG_CLASS, "hasModification(modification)", new Object[] { modification  });//$NON-NLS-1$
        boolean modified = this.modifications.containsKey( modification );
        if (loggable) LOGGER.exiting( LOG_CLASS, "hasModification(modification)", modified ); //$NON-NLS-1$
        return modified;
    }

    /**
     * Is the node persisted?
     * @return boolean
     */
    public boolean isNodePersisted() {
        return this.nodePersisted;
    }

    /**
     * Set the node persistence
     * @param persisted
     */
    public void setNodePersisted( final boolean persisted ) {
        this.nodePersisted = persisted;
    }

    /**
     * Is the tree data persisted?
     * @return boolean
     */
    public boolean isTreePersisted() {
        return this.treePersisted;
    }

    /**
     * Set the tree persistence
     * @param persisted
     */
    public void setTreePersisted( final boolean persisted ) {
        this.treePersisted = persisted;
    }

    /**
     * Clear this state so that it is as if it was new.
     */
    public void clear() {
        // Modifications and both persistence flags are reset together. A cleared state reports
        // nothing modified and nothing persisted.
        this.modifications.clear();
        this.nodePersisted = false;
        this.treePersisted = false;
    }
}
