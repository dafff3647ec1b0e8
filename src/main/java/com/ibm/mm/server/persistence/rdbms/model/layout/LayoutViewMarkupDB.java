/*
 * Carries the stored markup bytes of a page's layout view together with its oid, page oid and
 * timestamps. The content is never null: it starts as NavNodeContentDB.EMPTY_BYTE_ARRAY, and
 * setContent replaces null with that same array.
 */
package com.ibm.mm.server.persistence.rdbms.model.layout;

import com.ibm.mm.server.persistence.rdbms.model.NavNodeContentDB;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This Layout DB entity carries the markup (the actual page layout view).
 * 
 */

public class LayoutViewMarkupDB {

    protected static final String COPYRIGHT = "Licensed Materials - Property of IBM, "
            + ", (C) 5724-U69 Copyright IBM Corp. 2008, 2010 - All Rights reserved. US Government"
            + " Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP"
            + " Schedule Contract with IBM Corp.";
    
    // logger
    private static final String LOG_CLASS = LayoutViewMarkupDB.class.getName();
    private static final Level LOG_LEVEL = Level.FINER;
    private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);
    
    private String oid;
    private String pageOid;
    /**
     * Both timestamps stay 0 until they are set, since nothing in this class assigns them from the
     * clock.
     */
    private long created;
    private long modified;
    
    private byte content[] = NavNodeContentDB.EMPTY_BYTE_ARRAY;
    
    public String getOid() {
        return oid;
    }
    
    public void setOid(String oid) {
        this.oid = oid;
    }
    
    public String getPageOid() {
        return pageOid;
    }
    
    public void setPageOid(String pageOid) {
        this.pageOid = pageOid;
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
    
    /**
     * Returns the stored array itself, not a copy, so changes made by the caller show up in this
     * object.
     */
    public byte[] getContent() {
        return content;
    }
    
    public void setContent(byte content[]) {
        // Null becomes the shared empty array, so readers can use content.length without a null
        // check; a non-null array is kept by reference.
        if (content == null) {
            this.content = NavNodeContentDB.EMPTY_BYTE_ARRAY;
        } else {
            this.content = content;
        }
    }
}
