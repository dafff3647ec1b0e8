package com.ibm.mm.server.persistence.rdbms.model.widget.itemset;

/**
 * The Item Transfer Object represents a named item belonging to an item set.
 */
public class ItemTO {

    protected static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, "
            + ", (C) 5724-U69 Copyright Examplesoft Ltd. 2008, 2010 - "
            + "All Rights reserved. US Government Users Restricted Rights - "
            + "Use, duplication or disclosure restricted by GSA ADP Schedule "
            + "Contract with Examplesoft Ltd.";

    /**
     * An item points to its set through two separate strings, parentOid and itemSetTitle. Nothing
     * here checks that they agree with an existing ItemSetTO.
     */
    private String parentOid;
    /**
     * This is a copy of the set's title, not a reference to the set. A rename on the ItemSetTO
     * does not reach it.
     */
    private String itemSetTitle;
    private String itemName;
    private String alias;
    /**
     * Held as an int rather than a boolean. Any value is stored, not just 0 or 1.
     */
    private int readOnly;

    /*------------------------------------------------------------------------------*/
    /* ItemTO Execution Methods */
    /*------------------------------------------------------------------------------*/

    /**
     * getItemSetTitle
     *
     * Returns the name of the parent ItemSetTO of which this Item is a part.
     *
     * @return
     *  The ItemSet name associated with this.
     */
    public String getItemSetTitle() {
        return itemSetTitle;
    }

    /**
     * setItemSetTitle
     *
     * Sets the name of the parent ItemSetTO of which this Item is a part.
     *
     * @param name
     *  The named ItemSet identity which contains this.
     */
    public void setItemSetTitle(String name) {
        itemSetTitle = name;
    }

    /**
     * getItemName
     *
     * Returns the name of this Item.
     *
     * @return
     * the name of this Item.
     */
    public String getItemName() {
        return itemName;
    }

    /**
     * setItemName
     *
     * Sets the name of this Item.
     *
     * @param name
     *  the name of this Item.
     */
    public void setItemName(String name) {
        itemName = name;
    }

    /**
     * getReadOnly
     *
     * Returns the read-only flag of this Item.
     *
     * @return
     * The read-only flag of this Item.
     */
    public int getReadOnly() {
        return readOnly;
    }

    /**
     * setReadOnly
     *
     * Sets the read-only flag of this Item.
     *
     * @param isOn
     * The read-only flag of this Item.
     */
    public void setReadOnly(int isOn) {
        // Any int is accepted. Callers decide which values mean read-only.
        readOnly = isOn;
    }

    /**
     * getParentOid
     *
     * Returns the Object ID of the parent associated with this Item.
     *
     * @return
     *  The Object ID of the parent associated with this Item.
     */
    public String getParentOid() {
        return parentOid;
    }

    /**
     * setParentOid
     *
     * Sets the Object ID of the parent associated with this Item.
     *
     * @param oid
     *  The Object ID of the parent of this Item.
     */
    public void setParentOid(String oid) {
        parentOid = oid;
    }

    /**
     * getAlias
     *
     * Returns the alias of this Item.
     *
     * @return
     *  The name which may be used to identify this Item.
     */
    public String getAlias() {
        return alias;
    }

    /**
     * setAlias
     *
     * Sets the alias of this Item.
     *
     * @param midName
     *  The name which may be used to identify this Item.
     */
    public void setAlias(String midName) {
        // Stored as given. Unlike itemName, an alias may be left null.
        alias = midName;
    }
}
