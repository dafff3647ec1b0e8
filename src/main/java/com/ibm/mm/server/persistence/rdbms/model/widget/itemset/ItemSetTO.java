package com.ibm.mm.server.persistence.rdbms.model.widget.itemset;

/**
 * The ItemSet transfer object holds the title of an item set and the name of
 * a handler called when the set has changed.
 */
public class ItemSetTO {

    protected static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, "
            + ", (C) 5724-U69 Copyright Examplesoft Ltd. 2008, 2010 - "
            + "All Rights reserved. US Government Users Restricted Rights - "
            + "Use, duplication or disclosure restricted by GSA ADP Schedule "
            + "Contract with Examplesoft Ltd.";

    /**
     * The parent OID, title and handler name are independent strings. Any of them may be null, and
     * none is validated.
     */
    private String parentOid;
    /**
     * ItemTO and ItemValueTO keep their own copies of a set title. Changing it here changes
     * neither of them.
     */
    private String itemSetTitle;
    /**
     * Only the handler's name is kept. Nothing in this class invokes it.
     */
    private String onItemSetChanged;

    /*------------------------------------------------------------------------------*/
    /* ItemSetTO Execution Methods */
    /*------------------------------------------------------------------------------*/

    /**
     * getParentOid
     *
     * Returns the Object ID of the parent associated with this Item Set.
     *
     * @return
     *  The Object ID of the parent associated with this Item Set.
     */
    public String getParentOid() {
        return parentOid;
    }

    /**
     * setParentOid
     *
     * Sets the Object ID of the parent associated with this Item Set.
     *
     * @param oid
     *  The Object ID of the parent of this Item Set.
     */
    public void setParentOid(String oid) {
        parentOid = oid;
    }

    /**
     * getItemSetTitle
     *
     * Returns the name of this ItemSet.
     *
     * @return
     *  The named identity of this ItemSet.
     */
    public String getItemSetTitle() {
        return itemSetTitle;
    }

    /**
     * setItemSetTitle
     *
     * Sets the name of this ItemSet.
     *
     * @param title
     *  The named identity of this ItemSet.
     */
    public void setItemSetTitle(String title) {
        itemSetTitle = title;
    }

    /**
     * getOnItemSetChanged
     *
     * Returns the name of the handler which may be called when this ItemSet object
     * has been changed.
     *
     * @return The name of the handler which may be called when this ItemSet object
     * has been changed.
     */
    public String getOnItemSetChanged() {
        return onItemSetChanged;
    }

    /**
     * setOnItemSetChanged
     *
     * Sets the name of the handler which may be called when this ItemSet object
     * has been changed.
     *
     * @param name
     * The name of the handler which may be called when this ItemSet object
     * has been changed.
     */
    public void setOnItemSetChanged(String name) {
        onItemSetChanged = name;
    }

}
