/*
 * Declares storage for a tree of path nodes and file nodes, each of which can be read by URI, by
 * path string or by id. Paths form a hierarchy under a root created with a byte quota, with parent
 * and child lookups and prefix-based bulk reads and deletes. Files carry metadata and byte
 * content, which are written through separate calls. Every method reports failure with
 * DataBackendException.
 */
package com.ibm.mm.server.persistence.rdbms.dao;

import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.model.FileStoreNodeDB;
import com.ibm.mm.server.persistence.rdbms.model.PathNodeDB;

import java.net.URI;
import java.util.Set;

public interface FileStoreDao {

	static final String COPYRIGHT = "Licensed Materials - Property of ExampleSoft, , (C) 5724-U69 Copyright ExampleSoft Ltd. 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with ExampleSoft Ltd."; //$NON-NLS-1$
	
	public PathNodeDB readPathByURI(URI uri) throws DataBackendException;
	
	public PathNodeDB readPathByPath(String path) throws DataBackendException;
	
	public PathNodeDB readPathByID(String id) throws DataBackendException;
	
	public PathNodeDB getRoot() throws DataBackendException;
	
	/**
	 * The quota is an int count of bytes, so it cannot exceed Integer.MAX_VALUE, 2147483647 bytes.
	 */
	public void createRoot(int quotaInBytes) throws DataBackendException;
	
	public void createPath(PathNodeDB path) throws DataBackendException;
	
	public void createFile(FileStoreNodeDB file) throws DataBackendException;
	
	public FileStoreNodeDB readFileByURI(URI uri) throws DataBackendException;
	
	public FileStoreNodeDB readFileByID(String id) throws DataBackendException;
	
	public FileStoreNodeDB readFileByPath(String path) throws DataBackendException;
	
	/**
	 * Takes a path id argument, unlike readFileByID, which takes the file's own id.
	 */
	public FileStoreNodeDB readFileByPathID(String pathId) throws DataBackendException;
	
	public void deletePath(PathNodeDB pathToDelete) throws DataBackendException;
	
	public void deletePathByPath(String path) throws DataBackendException;
	
	/**
	 * Takes a prefix rather than a full path, unlike deletePathByPath. readAnyPathesByPath below
	 * returns a Set for the same kind of argument.
	 */
	public void deleteAnyPathsByPath(String pathPrefix) throws DataBackendException;
	
	public void deleteFile(String path) throws DataBackendException;
	
	public void updateFile(FileStoreNodeDB file) throws DataBackendException;
	
	public void updatePath(PathNodeDB path) throws DataBackendException;
	
	public Set<PathNodeDB> getChildren(PathNodeDB path) throws DataBackendException;
	
	public Set<PathNodeDB> readAnyPathesByPath(String pathPrefix) throws DataBackendException;
	
	/**
	 * getParent is overloaded so a parent path can be found for either a path node or a file node.
	 */
	public PathNodeDB getParent(PathNodeDB path) throws DataBackendException;

	public PathNodeDB getParent(FileStoreNodeDB file) throws DataBackendException;

	/**
	 * Content is written apart from updateFile, so changing both metadata and content takes two
	 * calls.
	 */
	public void updateFileContent(FileStoreNodeDB file) throws DataBackendException;
	
	/**
	 * Content comes back as a raw byte array, addressed either by path id here or by path string
	 * below.
	 */
	public byte[] readFileContent(String pathID) throws DataBackendException;

	public byte[] readFileContentByPath(String path) throws DataBackendException;

}
