package com.ibm.mm.server.persistence.rdbms.service.ibatis.bo;

import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.dao.FileStoreDao;
import com.ibm.mm.server.persistence.rdbms.model.FileStoreNodeDB;
import com.ibm.mm.server.persistence.rdbms.model.PathNodeDB;
import com.ibm.mm.server.persistence.rdbms.service.filestore.FileStoreHomeImplRdbms;

import java.net.URI;
import java.util.Set;

/**
 * Business object for the file store. Every method hands its arguments unchanged to the
 * FileStoreDao fetched in the constructor and returns the DAO's result as is. This class adds no
 * checks, so null or unmatched input is left to the DAO.
 */
public class FileStoreBoIbatis extends BaseBoIbatis 
{
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, " +
	", (C) 5724-U69 Copyright Example Corp. 2008, 2010 - All Rights reserved. " +
	"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	//data access object
	final private FileStoreDao _dao;
	//the home impl class
	final private FileStoreHomeImplRdbms home;
	
	/**
	 * Constructor
	 * 
	 * @param ctx
	 * @param home
	 * @throws DataBackendException
	 */
	public FileStoreBoIbatis(final ExecutionContext ctx,  final FileStoreHomeImplRdbms home) throws DataBackendException 
	{
		// Java requires the super call first. getDaoFactory() on the next line is inherited from
		// BaseBoIbatis.
		super(ctx);
		
		// The DAO is fetched once and kept in a final field, so every call on this instance goes
		// through the same DAO.
		_dao = getDaoFactory().getFileStoreDao();
		this.home = home;
	}
	
	public PathNodeDB getRoot() throws DataBackendException 
	{
		return _dao.getRoot();
	}
	
	/**
	 * createRoot
	 * 
	 * @param ownerId
	 * @throws DataBackendException
	 */
	public void createRoot(int ownerId) throws DataBackendException 
	{
		_dao.createRoot(ownerId);
	}
	
	/**
	 * readPathByURI
	 * 
	 * @param uri
	 * @return PathNodeDB
	 * @throws DataBackendException
	 */
	public PathNodeDB readPathByURI(URI uri) throws DataBackendException 
	{
		return _dao.readPathByURI(uri);
	}
	
	
	/**
	 * readPathByPath
	 * 
	 * @param path
	 * @return PathNodeDB
	 * @throws DataBackendException
	 */
	public PathNodeDB readPathByPath(String path) throws DataBackendException 
	{
		return _dao.readPathByPath(path);
	}
    
	/**
	 * readPathByID
	 * 
	 * @param id
	 * @return PathNodeDB
	 * @throws DataBackendException
	 */
	public PathNodeDB readPathByID(String id) throws DataBackendException 
	{
		return _dao.readPathByID(id);
	}
	
	/**
	 * readFileByPath
	 * 
	 * @param path
	 * @return FileStoreNodeDB
	 * @throws DataBackendException
	 */
	public FileStoreNodeDB readFileByPath(String path) throws DataBackendException 
	{
		return _dao.readFileByPath(path);
	}
	
	/**
	 * deleteFile
	 * @param _path
	 * @throws DataBackendException
	 */
	public void deleteFile(String _path) throws DataBackendException 
	{
		_dao.deleteFile(_path);
	}
	
	/**
	 * deletePath
	 * @param _pathNode
	 * @throws DataBackendException
	 */
	public void deletePath(PathNodeDB _pathNode) throws DataBackendException 
	{
		_dao.deletePath(_pathNode);
	}
	
	/**
	 * deletePathByPath
	 * @param _urlPree
	 * @throws DataBackendException
	 */
	public void deletePathByPath(String _urlPree) throws DataBackendException 
	{
		_dao.deletePathByPath(_urlPree);
	}
	
	/**
	 * delete all path and child path
	 * @param _urlPree
	 * @throws DataBackendException
	 */
	public void deleteAnyPathsByPath(String _urlPree) throws DataBackendException 
	{
		// This takes the same kind of argument as deletePathByPath but reaches a different DAO
		// call. Per its doc comment, it also removes child paths, so the two are not
		// interchangeable.
		_dao.deleteAnyPathsByPath(_urlPree);
	}
	
	/**
	 * updateFile
	 * 
	 * @param node
	 * @throws DataBackendException
	 */
	public void updateFile(FileStoreNodeDB node) throws DataBackendException 
	{
		_dao.updateFile(node);
	}
	
	/**
	 * updatePath
	 * 
	 * @param pathNode
	 * @throws DataBackendException
	 */
	public void updatePath(PathNodeDB pathNode) throws DataBackendException 
	{
		_dao.updatePath(pathNode);
	}
    
	/**
	 * getChildren
	 * 
	 * @param pathNode
	 * @throws DataBackendException
	 */
	public Set<PathNodeDB> getChildren(PathNodeDB pathNode) throws DataBackendException 
	{
		return _dao.getChildren(pathNode);
	}
	/**
	 * readAnyPathesByPath
	 * @param path
	 * @return
	 * @throws DataBackendException
	 */
	public Set<PathNodeDB> readAnyPathesByPath(String path) throws DataBackendException 
	{
		// The result is a Set, so it has no duplicates by PathNodeDB equality and no order
		// promised by the type.
		return _dao.readAnyPathesByPath(path);
	}
	
	/**
	 * createPath
	 * @param node
	 * @throws DataBackendException
	 */
	public void createPath(PathNodeDB node)  throws DataBackendException 
	{
		_dao.createPath(node);
	}
	
	/**
	 * createFile
	 * @param _fileStore
	 * @throws DataBackendException
	 */
	public void createFile(FileStoreNodeDB _fileStore) throws DataBackendException
	{
		_dao.createFile(_fileStore);
	}
	
	/**
	 * getParent
	 * @param node
	 * @return
	 * @throws DataBackendException
	 */
	public PathNodeDB getParent(PathNodeDB node) throws DataBackendException 
	{
		return _dao.getParent(node);
	}
	
	/**
	 * getParent
	 * @param node
	 * @return
	 * @throws DataBackendException
	 */
	public PathNodeDB getParent(FileStoreNodeDB node) throws DataBackendException 
	{
		return _dao.getParent(node);
	}
	
	
	/**
	 * readFileContent
	 * @param _path
	 * @return
	 * @throws DataBackendException
	 */
	public byte[] readFileContent(String _path)	throws DataBackendException 
	{
		return _dao.readFileContent(_path);
	}
	
	/**
	 * update file content
	 * @param _fileStore
	 * @throws DataBackendException
	 */
	public void updateFileContent(FileStoreNodeDB _fileStore) throws DataBackendException 
	{
		// File content is written by its own DAO call, apart from updateFile. Neither method calls
		// the other here.
		_dao.updateFileContent(_fileStore);
	}
	
	/**
	 * readFileContentByPath
	 * @param path
	 * @return
	 * @throws DataBackendException
	 */
	public byte[] readFileContentByPath(String path)	throws DataBackendException 
	{
		// Like readFileContent, this takes a path string, but it calls a different DAO method.
		return _dao.readFileContentByPath(path);
	}
}
