/*
 * Holds one path node of the relational file store. It adds a name, path, owner, collection type,
 * lock state, and a cached parent ID and lock owner to the id kept by CommonFileNode. The URI is
 * built lazily from the path and cached. The file-store type and the integer collection type are
 * kept in step: setType writes the matching code, and getType derives the type from the code when
 * none was set.
 */
package com.ibm.mm.server.persistence.rdbms.model;

import com.ibm.mashups.user.User;
import com.ibm.mm.framework.persistence.filestore.FileStoreInstance.Type;
import com.ibm.mm.server.persistence.rdbms.service.filestore.FileStoreHomeImplRdbms;

import java.net.URI;

public class PathNodeDB extends CommonFileNode {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, , (C) 5724-U69 Copyright Example Corp. 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    public final static int UNKNOWN_COLL_TYPE = -1;
    public final static int ROOT_COLL_TYPE = 0;
    public final static int FOLDER_COLL_TYPE = 1;
    public final static int FILE_COLL_TYPE = 2;
    private java.lang.String name;
    private java.lang.String path;
    private java.lang.String owner;
    private int collectionType;
    private java.lang.String locked;
    private String parentID;		// Allow parentID to be cached here
    private User lockOwner;			// Allow lock owner to be cached here
    private java.net.URI uri;
    private Type type;
    
    public PathNodeDB() {
        super();
    }

    /**
     * Assigns type directly rather than through setType, so collectionType keeps its default of 0
     * after this constructor.
     */
    public PathNodeDB(String id, String path, Type type) {
        super(id);
        this.path = path;
        this.type = type;
    }

    public java.lang.String getLocked() {
        return locked;
    }

    public void setLocked(java.lang.String locked) {
        this.locked = locked;
    }

    public java.lang.String getName() {
        return name;
    }

    public java.lang.String getPath() {
        return path;
    }

    public void setPath(java.lang.String path) {
        this.path = path;
    }

    public void setName(java.lang.String name) {
        this.name = name;
    }

    public java.lang.String getOwner() {
        return owner;
    }

    public void setOwner(java.lang.String owner) {
        this.owner = owner;
    }

    public int getCollectionType() {
        return collectionType;
    }

    public void setCollectionType(int collectionType) {
        this.collectionType = collectionType;
    }

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    public User getLockOwner() {
        return lockOwner;
    }

    public void setLockOwner(User lockOwner) {
        this.lockOwner = lockOwner;
    }
    
    public URI getURI() {
        // The URI is built from path on the first call and then cached, so a later setPath leaves
        // the cached URI as it is. With no path and no URI set, the result is null.
        if (this.uri == null && this.path != null) {
            this.uri = FileStoreHomeImplRdbms.createURI(this.path);
        }
        return this.uri;
    }
    
    public void setURI(URI uri) {
        this.uri = uri;
    }
    
    // Derives the type from the stored collection type when not set explicitly
    public Type getType() {
        // Codes 0 and 1 both give DIRECTORY and 3 gives FILE. Any other code, such as -1, leaves
        // type null, so each later call tries the derivation again.
        if (this.type == null) {
            if (this.collectionType == 1 ||
                this.collectionType == 0) {
                this.type = Type.DIRECTORY;
            }
            else if (this.collectionType == 3) {
                this.type = Type.FILE;
            }
        }
        return this.type;
    }    
    
    public void setType(Type type) {
        this.type = type;
        // DIRECTORY writes 1 and FILE writes 3, the codes that getType maps back. A null or any
        // other type leaves collectionType unchanged.
        if (Type.DIRECTORY.equals(type)) {
            this.collectionType = 1;
        }
        else if (Type.FILE.equals(type)) {
            this.collectionType = 3;
        }
    }
}
