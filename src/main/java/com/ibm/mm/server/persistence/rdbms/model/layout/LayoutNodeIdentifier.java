package com.ibm.mm.server.persistence.rdbms.model.layout;

/**
 * A simple bean which holds the page ID and layout node ID.
 * 
 */
public class LayoutNodeIdentifier {

    protected static final String COPYRIGHT = "Licensed Materials - Property of IBM, "
        + ", (C) 5724-U69 Copyright IBM Corp. 2008, 2010 - All Rights reserved. US Government"
        + " Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP"
        + " Schedule Contract with IBM Corp.";

    /**
     * equals and hashCode are not overridden, so two identifiers holding the same IDs are distinct
     * keys in maps and sets.
     */
    private String pageId;

    private String layoutNodeId;

    public LayoutNodeIdentifier() {
    }

    /**
     * The argument order is page ID first, then layout node ID.
     */
    public LayoutNodeIdentifier(String pageId, String layoutNodeId) {
        this.pageId = pageId;
        this.layoutNodeId = layoutNodeId;
    }

    /**
     * @return the pageId
     */
    public String getPageId() {
        return pageId;
    }

    /**
     * @param pageId the pageId to set
     */
    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    /**
     * @return the layoutNodeId
     */
    public String getLayoutNodeId() {
        return layoutNodeId;
    }

    /**
     * @param layoutNodeId the layoutNodeId to set
     */
    public void setLayoutNodeId(String layoutNodeId) {
        this.layoutNodeId = layoutNodeId;
    }

}
