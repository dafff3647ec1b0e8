/*
 * Holds one name/value metadata entry for a resource on a page, which LayoutNodeDB creates and
 * matches by name. Name and value start as non-null placeholder strings, and setValue turns a
 * value of a single space into the empty string.
 */
package com.ibm.mm.server.persistence.rdbms.model.layout;

/*
 *  This bean holds a single name/value meta data entry of a resource on a page.
 */

public class MetaDataPageDescriptorDB {
    private static final String COPYRIGHT = "Licensed Materials - Property of IBM, "
        + ", (C) 5724-U69 Copyright IBM Corp. 2008, 2010 - All Rights reserved. US Government"
        + " Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP"
        + " Schedule Contract with IBM Corp.";
    
    public String resourceOid;
    public String pageOid;
    /**
     * Because these defaults are not null, callers such as LayoutNodeDB.addMetaData can call
     * getName().equals(...) without a NullPointerException on an entry whose name was never set.
     */
    public String name = "NULL__NAME";
    public String value = "NULL__VALUE";
    
    public String getResourceOid() {
        return resourceOid;
    }
    
    public void setResourceOid(String resourceOid) {
        this.resourceOid = resourceOid;
    }
    
    public String getPageOid() {
        return pageOid;
    }
    
    public void setPageOid(String pageOid) {
        this.pageOid = pageOid;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getValue() {
        return value;
    }
    
    public void setValue(String value) {
        // Only an exact single space is turned into "", so a value stored as one space comes back
        // empty. Null is kept as null, and other whitespace, such as two spaces, is kept
        // unchanged.
        if ((value != null) && value.equals(" ")) {
            this.value = "";
        } else {
            this.value = value;
        }
    }
    
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\n");
        buffer.append(name).append("=").append(value).append("\n");
        buffer.append("Page: ").append(pageOid).append("\n");
        buffer.append("Res:  ").append(resourceOid);
        return buffer.toString();
    }
}
