/*
 * Wraps one file-store path row as a resource whose URI, type, path, lock data and timestamps are
 * copied once from a PathNodeDB and never change. The row is kept, so delete can remove it. delete
 * and getSize each open their own ExecutionContext, run one transaction through a
 * FileStoreBoIbatis bound to the owning home, and close the context in finally. The object ID is
 * wrapped so that it reports the WEBDAV resource type. Title and description are the path itself,
 * offered in English only. Owner and the create flag are held in memory only.
 */
package com.ibm.mm.server.persistence.rdbms.service.filestore;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.ResourceType;
import com.ibm.mashups.TypedObjectID;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.persistence.exceptions.ConcurrentModificationException;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.framework.persistence.filestore.FileStoreInstance;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.model.FileStoreNodeDB;
import com.ibm.mm.server.persistence.rdbms.model.PathNodeDB;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.FileStoreBoIbatis;

import java.net.URI;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

public class FileStoreInstanceImplRdbms implements FileStoreInstance {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., , (C) 5724-U69 Copyright Example Corp. 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	private final URI uri;
	private final Type type;
	private final String path;
	private final User lockOwner;
	private final Date created;
	private final Date lastModified;	
	private final FileStoreHomeImplRdbms home;

	private PathNodeDB pathNodeDB;
	private long size = 0;
	private String owner;

	private String locked;

	private TypedObjectID objectID;
	
	private boolean createFlag ;

	/**
	 * getLocales hands this one shared set to every caller, and it holds just Locale.ENGLISH.
	 */
	private static final Collection<Locale> ENGLISH_COLL = new HashSet<Locale>();
	static {
		ENGLISH_COLL.add(Locale.ENGLISH);
	}

	/**
	 * getObjectID and getTypedObjectID return the same wrapper built here; pathNodeDB stays null
	 * unless the public constructor sets it.
	 */
	private FileStoreInstanceImplRdbms(FileStoreHomeImplRdbms home, ObjectID id, URI uri, Type type, String path,
			User lockOwner, Date created, Date lastModified,String locked) {
		this.uri = uri;
		this.type = type;
		this.path = path;
		this.lockOwner = lockOwner;
		this.locked = locked;

		this.created = created;
		this.lastModified = lastModified;
		this.objectID = new TypedObjectIDImpl(id);
		this.home = home;
	}
	
	/**
	 * FileStoreInstanceImplRdbms 
	 * @param pathNodeDB
	 */
	public FileStoreInstanceImplRdbms(FileStoreHomeImplRdbms home, PathNodeDB pathNodeDB) {
		// The row's created and modified longs are taken as epoch milliseconds by new Date(long).
		// The row is kept so delete can pass it to deletePath and read its id.
		this(home, pathNodeDB.getObjectID(), pathNodeDB.getURI(), pathNodeDB.getType(), pathNodeDB.getPath(),
				pathNodeDB.getLockOwner(), new Date(pathNodeDB.getCreated()), new Date(pathNodeDB.getModified()),
				pathNodeDB.getLocked());
		this.pathNodeDB = pathNodeDB;
	}

	/**
	 * 
	 * @see com.ibm.mm.framework.persistence.filestore.FileStoreInstance#getURI() 
	 */
	public URI getURI() {
		return uri;
	}
/**
 * 
 * @see com.ibm.mm.framework.persistence.filestore.FileStoreInstance#getType() 
 */
	public Type getType() {
		return type;
	}
/**
 * 
 * @see com.ibm.mm.framework.persistence.filestore.FileStoreInstance#getPath() 
 */
	public String getPath() {
		return path;
	}

	public User getLockOwner() {
		return lockOwner;
	}

	public String getLocked() {
		return locked;
	}
	
	public Date getCreated() {
		return created;
	}

	public Date getLastModified() {
		return lastModified;
	}
	
	public String toString() {
	      URI _u = getURI();
	      if(_u == null) {
	         return "null";
	      }
	      return _u.toString();
	    }
	
	public void delete() throws DataBackendException {
		// Each delete uses a fresh context, so it does not join any transaction the caller may
		// have open.
		ExecutionContext ec = new ExecutionContext();
		ec.open();
		try {
			FileStoreBoIbatis pb = new FileStoreBoIbatis(ec, home);
			ec.begin();
			// With no row the transaction commits with nothing done. For a FILE both the path row
			// and the file row keyed by the node id go in the same transaction, so a failure rolls
			// back both.
			if (pathNodeDB != null) {
				pb.deletePath(pathNodeDB);
				if (Type.FILE.equals(this.getType())) {
					pb.deleteFile(pathNodeDB.getId());
				}
			}
			ec.commit();
		} catch (DataBackendException e) {
			ec.rollback();
			throw e;
		} finally {
			ec.close();
		}
	}

	public long getSize() {
		// A size of 0 means "not loaded yet". A file that really holds 0 bytes is looked up again
		// on every call, and any non-FILE type always reports 0 without a lookup.
		if (size == 0 && Type.FILE.equals(this.getType())) {
			ExecutionContext ec = new ExecutionContext();
			ec.open();
			try {
				FileStoreBoIbatis pb = new FileStoreBoIbatis(ec, home);
				ec.begin();
				FileStoreNodeDB fileNode = pb.readFileByPath(this.getPath());
				ec.commit();
				// If no row is found, or the read fails and is rolled back, size stays 0 and the
				// method returns 0 rather than throwing.
				if (fileNode != null) {
					size = fileNode.getSize();
				}
			} catch (DataBackendException e) {
				ec.rollback();
			} finally {
				ec.close();
			}
		}
		return size;
	}
	
	public String getOwner() {
		return owner;
	}
	
	public void setOwner(String owner) {
		this.owner = owner;
	}

	public ObjectID getObjectID()
	{
		return this.objectID;
	}
	
	public TypedObjectID getTypedObjectID()
	{
		return this.objectID;
	}
	/**
	 * Identifier and unique name are delegated to the wrapped id, while the resource type is fixed
	 * to WEBDAV whatever the wrapped id holds.
	 */
	class TypedObjectIDImpl implements ObjectID, TypedObjectID 
	{
		private final ObjectID id;
		
		public TypedObjectIDImpl(ObjectID id)
		{
			super();
			this.id = id;
		}
		
		public String getIdentifier() {
			
			return id.getIdentifier();
		}

		public String getUniqueName() {
			
			return id.getUniqueName();
		}

		public ResourceType getResourceType() {
			return ResourceType.WEBDAV;
		}
	}

	public boolean existsInDB() {
		return false;
	}

	public ObjectID getUser() {
		throw new RuntimeException("@@@ getUser() is not implement in "+this.getClass().getName());
	}

	public void setObjectID(ObjectID identifier) {
		// This replaces the wrapper, so it changes what both getObjectID and getTypedObjectID
		// return from now on.
		this.objectID = new TypedObjectIDImpl(identifier);

	}

	public void setUser(ObjectID user) {
		throw new RuntimeException("@@@ setUser() is not implement in "+this.getClass().getName());
		
	}

	public void store() throws DataBackendException, ConcurrentModificationException {
		throw new RuntimeException("@@@ store() is not implement in "+this.getClass().getName());
		
	}

	/**
	 * The locale is ignored, as it is in getTitle.
	 */
	public String getDescription(Locale locale) {
		return this.getPath();
	}
	
	public Collection<Locale> getLocales() {
		return ENGLISH_COLL;
	}
	
	public String getTitle(Locale locale) {
		return this.getPath();
	}
	
	/**
	 *  indicate whether the instance is for a create
	 */
	public boolean getCreateFlag() {
		return this.createFlag;
	}
	
	/**
	 * Nothing in this class reads the flag except getCreateFlag; callers set it and read it back.
	 */
	public void setCreateFlag(boolean fg) {
		this.createFlag=fg;
	}
}
