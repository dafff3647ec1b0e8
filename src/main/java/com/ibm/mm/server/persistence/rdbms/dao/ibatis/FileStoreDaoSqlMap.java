/*
 * Maps file-store operations onto named SQL map statements run through the executor inherited from
 * BaseDao, for a tree of directory path nodes and file nodes kept in a relational database. Paths
 * and files are separate records: a file is reached by first resolving its path node from a path
 * string and then querying the file by that node's id, and URI lookups decode the URI's path
 * before taking the same route. When its key argument is null, a method skips the database and
 * returns null, an empty result or nothing. A SQLException is wrapped in a DataBackendException
 * that carries a message key and the offending argument. The root directory is the path node with
 * id "0", written by createRoot and read back by getRoot.
 */
package com.ibm.mm.server.persistence.rdbms.dao.ibatis;

import com.ibatis.dao.client.DaoManager;
import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.framework.persistence.filestore.FileStoreInstance;
import com.ibm.mm.framework.persistence.filestore.exceptions.FileNotFoundException;
import com.ibm.mm.server.persistence.rdbms.dao.FileStoreDao;
import com.ibm.mm.server.persistence.rdbms.model.FileStoreNodeDB;
import com.ibm.mm.server.persistence.rdbms.model.PathNodeDB;
import com.ibm.mm.server.persistence.rdbms.service.filestore.FileStoreHomeImplRdbms;

import java.net.URI;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds no state of its own beyond the shared logger, so every call goes straight to the executor
 * and nothing is cached between calls.
 */
public class FileStoreDaoSqlMap extends BaseDao implements FileStoreDao {
	private static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor, , (C) 5724-U69 Copyright Sample Vendor Corp. 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor Corp.";
	/** Logger */
	private static final LogMgr LOGGER = Log.get("com.ibm.mm.server.persistence.rdbms.resources.Messages",
			FileStoreDaoSqlMap.class);

	/**
	 * Constructor
	 * 
	 * @param daoManager
	 */
	public FileStoreDaoSqlMap(DaoManager daoManager) {
		// The DaoManager is handed to BaseDao, from which this class inherits getSqlMapExecutor
		// and logSqlException, both used by every database method below.
		super(daoManager);
	}

	/**
	 * {@inheritDoc}
	 */
	public PathNodeDB getRoot() throws DataBackendException {
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceEntry("getRoot()");
		}

		Object root = null;
		try {
			// Looks up id "0", the same id createRoot assigns, so a store whose root was never
			// inserted yields null here rather than an exception.
			root = getSqlMapExecutor().queryForObject("readPathByID", "0");
		} catch (SQLException sqle) {
			logSqlException(sqle, "getRoot");
			throw new DataBackendException("RDBMS_FILESTORE_PATH_READ_BYPATH_1", new Object[] {},
					"com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader());

		}
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceExit("getRoot()", root);
		}
		return (PathNodeDB) root;
	}

	/**
	 * {@inheritDoc}
	 */
	public void createRoot(int tries) throws DataBackendException {
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceEntry("createRoot(attempts)", new Object[] { Integer.valueOf(tries) });
		}
		// One timestamp is used for both the created and modified times, so a freshly made root
		// reports identical values for the two.
		long now = System.currentTimeMillis();
		PathNodeDB rootNode = new PathNodeDB("0", "/", FileStoreInstance.Type.DIRECTORY);
		rootNode.setCollectionType(0);
		rootNode.setCreated(now);
		rootNode.setId("0");
		rootNode.setModified(now);
		rootNode.setName("/");
		rootNode.setOwner("0");
		// Parent id "-1" is set only on the root; every other node written through this class
		// carries whatever parent id the caller supplies.
		rootNode.setParentID("-1");
		rootNode.setPath("/");
		rootNode.setLocked("non-migration create");
		// The attempt count picks the insert route: tries 0, 1 or 2 insert directly, while 3 or
		// more go through createPath, which runs the same insertPathNode statement but adds debug
		// tracing and logs the SQL failure before wrapping it.
		if (tries < 3) {
			try {
				getSqlMapExecutor().insert("insertPathNode", rootNode);
			} catch (SQLException sqle) {
				// This direct route wraps the failure without calling logSqlException, so only the
				// thrown DataBackendException records it.
				throw new DataBackendException("RDBMS_PATH_CREATE_1", new Object[] { rootNode },
						"com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader());

			}
		} else {
			createPath(rootNode);
		}
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceExit("createRoot(attempts)");
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void createPath(PathNodeDB path) throws DataBackendException {
		// With entry tracing enabled, the node's id, name and path are each written as a separate
		// debug line before the insert.
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceEntry("createPath(PathNodeDB path)", new Object[] { path });
			if (path != null) {
				LOGGER.traceDebug("createPath(PathNodeDB path)", new StringBuilder("id  : ").append(path.getId())
						.toString());
				LOGGER.traceDebug("createPath(PathNodeDB path)", new StringBuilder("name: ").append(path.getName())
						.toString());
				LOGGER.traceDebug("createPath(PathNodeDB path)", new StringBuilder("path: ").append(path.getPath())
						.toString());
			}
		}

		// A null node is ignored without error, and the method returns as if the insert had
		// happened.
		if (path != null) {
			try {
				getSqlMapExecutor().insert("insertPathNode", path);
			} catch (SQLException sqle) {
				// On failure the message and stack trace go to standard output, then the inherited
				// logger records the exception before it is rethrown as a DataBackendException.
				System.out.println(sqle.getLocalizedMessage());
				sqle.printStackTrace();
				logSqlException(sqle, "insertPathNode");
				throw new DataBackendException("RDBMS_PATH_CREATE_1", new Object[] { path },
						"com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader());

			}
		}

		if (LOGGER.isTraceEntryExitEnabled())
			LOGGER.traceExit("createPath(PathNodeDB path)");
	}

	/**
	 * {@inheritDoc}
	 */
	public PathNodeDB readPathByURI(URI uri) throws DataBackendException {
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceEntry("readPathByURI(uri)", new Object[] { uri });
		}

		// A null URI gives a null path, which readPathByPath treats as "nothing to look up" and
		// answers with null.
		String path = getPathFromURI(uri);
		if (LOGGER.isTraceEntryExitEnabled()) {
			// The exit trace records the decoded path, not the node, because the lookup happens
			// only in the call below.
			LOGGER.traceExit("readPathByURI(uri)", path);
		}

		return (PathNodeDB) readPathByPath(path);
	}

	/**
	 * {@inheritDoc}
	 */
	public PathNodeDB readPathByPath(String path) throws DataBackendException {
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceEntry("readPathByPath(path)", path);
		}

		PathNodeDB pathNodeDB = null;
		// Without a path no query runs and null is returned; a path with no matching row also
		// returns null.
		if (path != null) {
			try {
				pathNodeDB = (PathNodeDB) getSqlMapExecutor().queryForObject("readPathByPath", path);
			} catch (SQLException sqle) {
				logSqlException(sqle, "readPathByPath");
				throw new DataBackendException("RDBMS_FILESTORE_PATH_READ_BYPATH_1", new Object[] { path },
						"com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader());

			}
		}

		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceExit("readPathByPath(path)", pathNodeDB);
		}
		return pathNodeDB;
	}

	/**
	 * {@inheritDoc}
	 */
	public PathNodeDB readPathByID(String id) throws DataBackendException {
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceEntry("readPathByID(id)", id);
		}

		PathNodeDB pathNodeDB = null;
		// A null id skips the query; both that case and an unknown id end with a null result.
		if (id != null) {
			try {
				pathNodeDB = (PathNodeDB) getSqlMapExecutor().queryForObject("readPathByID", id);
			} catch (SQLException sqle) {
				logSqlException(sqle, "readPathByID");
				throw new DataBackendException("RDBMS_FILESTORE_PATH_READ_BYID_1", new Object[] { id },
						"com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader());

			}
		}
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceExit("readPathByID(id)", pathNodeDB);
		}

		return (PathNodeDB) pathNodeDB;
	}

	/**
	 * {@inheritDoc}
	 */
	public void createFile(FileStoreNodeDB file) throws DataBackendException {
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceEntry("createFile(file)", new Object[] { file });
		}

		// A null file is ignored; otherwise the node is inserted as given, so its ids must already
		// be set by the caller.
		if (file != null) {
			try {
				getSqlMapExecutor().insert("insertFileNode", file);
			} catch (SQLException sqle) {
				logSqlException(sqle, "createFile");
				throw new DataBackendException("RDBMS_FILE_CREATE_1", new Object[] { file },
						"com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader());

			}
		}
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceExit("createFile(file)");
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public FileStoreNodeDB readFileByURI(URI uri) throws DataBackendException {
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceEntry("readFileByURI(uri)", new Object[] { uri });
		}

		// Files use the same URI-to-path decoding as path nodes, then follow readFileByPath's
		// two-step lookup.
		String path = getPathFromURI(uri);
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceExit("readFileByURI(uri)", path);
		}

		return readFileByPath(path);
	}

	/**
	 * {@inheritDoc}
	 */
	public FileStoreNodeDB readFileByID(String id) throws DataBackendException {
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceEntry("readFileByID(id)", id);
		}

		FileStoreNodeDB fileStoreNodeDB = null;
		if (id != null) {
			try {
				fileStoreNodeDB = (FileStoreNodeDB) getSqlMapExecutor().queryForObject("readFileByID", id);

				// Returning here leaves the method before the exit trace, so a missing file shows
				// an entry trace with no matching exit.
				if (fileStoreNodeDB == null)
					return null;
			} catch (SQLException sqle) {
				logSqlException(sqle, "readFileByID");
				throw new DataBackendException("RDBMS_FILESTORE_FILE_READ_BYID_1", new Object[] { id },
						"com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader());
			}
		}

		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceExit("readFileByID(id)", fileStoreNodeDB);
		}

		return fileStoreNodeDB;
	}

	/**
	 * {@inheritDoc}
	 */
	public FileStoreNodeDB readFileByPath(String path) throws DataBackendException {
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceEntry("readFileByPath(path)", path);
		}

		FileStoreNodeDB fileStoreNodeDB = null;
		if (path != null) {
			// Unlike the other reads, an unknown path raises FileNotFoundException instead of
			// returning null; a known path with no file attached still returns null from the call
			// below.
			PathNodeDB pathNodeDB = (PathNodeDB) readPathByPath(path);
			if (pathNodeDB == null)
				throw new FileNotFoundException(path, null);
			// The path node's own id is the key for the file lookup, which is how a file is tied
			// to its directory entry.
			fileStoreNodeDB = (FileStoreNodeDB) readFileByPathID(pathNodeDB.getId());
		}

		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceExit("readFileByPath(path)", fileStoreNodeDB);
		}

		return fileStoreNodeDB;
	}

	/**
	 * {@inheritDoc}
	 */
	public FileStoreNodeDB readFileByPathID(String parentID) throws DataBackendException {
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceEntry("readFileByPathID(parentID)", parentID);
		}

		FileStoreNodeDB fileStoreNodeDB = null;
		if (parentID != null) {
			try {
				// queryForObject expects at most one file row per path id; no row gives null.
				fileStoreNodeDB = (FileStoreNodeDB) getSqlMapExecutor().queryForObject("readFileByPathID", parentID);
			} catch (SQLException sqle) {
				logSqlException(sqle, "readFileByPathID");
				throw new DataBackendException("RDBMS_FILESTORE_FILE_READ_BYPATHID_1", new Object[] { parentID },
						"com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader());

			}
		}
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceExit("readFileByPathID(parentID)", fileStoreNodeDB);
		}

		return (FileStoreNodeDB) fileStoreNodeDB;
	}

	/**
	 * {@inheritDoc}
	 */
	public void deletePath(PathNodeDB path) throws DataBackendException {
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceEntry("deletePath(PathNodeDB path)", new Object[] { path });
			if (path != null) {
				LOGGER.traceDebug("deletePath(PathNodeDB path)", new StringBuilder("id  : ").append(path.getId())
						.toString());
				LOGGER.traceDebug("deletePath(PathNodeDB path)", new StringBuilder("name: ").append(path.getName())
						.toString());
				LOGGER.traceDebug("deletePath(PathNodeDB path)", new StringBuilder("path: ").append(path.getPath())
						.toString());
			}
		}

		if (path != null) {
			try {
				// The whole node is passed, so which of its fields select the row is decided by
				// the deletePath statement in the SQL map.
				getSqlMapExecutor().delete("deletePath", path);
			} catch (SQLException sqle) {
				logSqlException(sqle, "deletePath");
				throw new DataBackendException("RDBMS_PATH_DELETE_1", new Object[] { path },
						"com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader());

			}
		}

		if (LOGGER.isTraceEntryExitEnabled())
			LOGGER.traceExit("deletePath(PathNodeDB path)");
	}

	/**
	 * {@inheritDoc}
	 */
	public void deletePathByPath(String path) throws DataBackendException {
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceEntry("deletePathByPath(path)", path);
		}

		if (path != null) {
			try {
				// The path string is handed over unchanged, so no wildcard rewriting applies here,
				// unlike deleteAnyPathsByPath.
				getSqlMapExecutor().delete("deletePathByPath", path);
			} catch (SQLException sqle) {
				logSqlException(sqle, "deletePathByPath");
				throw new DataBackendException("RDBMS_PATH_DELETE_1", new Object[] { path },
						"com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader());

			}
		}

		if (LOGGER.isTraceEntryExitEnabled())
			LOGGER.traceExit("deleteAnyPathsByPath(path)");
	}

	/**
	 * Deletes every path node matched by a pattern, where the caller marks the wildcard spot with
	 * the text "_wildcard_" instead of a raw SQL percent sign.
	 */
	public void deleteAnyPathsByPath(String path) throws DataBackendException {
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceEntry("deleteAnyPathsByPath(path)", path);
		}

		if (path != null) {
			int pos = path.indexOf("_wildcard_");

			// replace the first wildcard marker with the SQL LIKE wildcard
			if (pos != -1) {
				StringBuffer buff = new StringBuffer("");
				// The marker is 10 characters long, so pos + 10 resumes right after it; for
				// "/a/_wildcard_/b", pos is 3 and the result is "/a/" + "%" + "/b", giving
				// "/a/%/b". Only the first marker is replaced, and any later one stays literal
				// text.
				buff.append(path.substring(0, pos)).append("%").append(path.substring(pos + 10));
				path = buff.toString();
			}
			try {
				getSqlMapExecutor().delete("deleteAnyPathsByPath", path);
			} catch (SQLException sqle) {
				logSqlException(sqle, "deleteAnyPathsByPath");
				// The message argument is the rewritten pattern, so logs show the percent form
				// rather than the caller's marker form.
				throw new DataBackendException("RDBMS_PATH_DELETE_1", new Object[] { path },
						"com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader());

			}
		}

		if (LOGGER.isTraceEntryExitEnabled())
			LOGGER.traceExit("deleteAnyPathsByPath(path)");
	}

	/**
	 * {@inheritDoc}
	 */
	public void updateFile(FileStoreNodeDB file) throws DataBackendException {
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceEntry("updateFile(file)", new Object[] { file });
			if (file != null) {
				LOGGER.traceDebug("updateFile(FileStoreNodeDB file)", new StringBuilder("id  : ").append(file.getId())
						.toString());
			}
		}

		if (file != null) {
			try {
				// The affected row count is not checked, so an update that matches no row returns
				// normally.
				getSqlMapExecutor().update("updateFile", file);
			} catch (SQLException sqle) {
				logSqlException(sqle, "updateFile");
				throw new DataBackendException("RDBMS_FILE_UPDATE_1", new Object[] { file },
						"com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader());

			}
		}

		if (LOGGER.isTraceEntryExitEnabled())
			LOGGER.traceExit("updateFile(file)");
	}

	/**
	 * {@inheritDoc}
	 */
	public void updatePath(PathNodeDB path) throws DataBackendException {
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceEntry("updatePath(PathNodeDB path)", new Object[] { path });
			if (path != null) {
				LOGGER.traceDebug("updatePath(PathNodeDB path)", new StringBuilder("id  : ").append(path.getId())
						.toString());
				LOGGER.traceDebug("updatePath(PathNodeDB path)", new StringBuilder("name: ").append(path.getName())
						.toString());
				LOGGER.traceDebug("updatePath(PathNodeDB path)", new StringBuilder("path: ").append(path.getPath())
						.toString());
			}
		}

		if (path != null) {
			try {
				// As with updateFile, no row count is checked, so updating a node that is not
				// stored raises nothing.
				getSqlMapExecutor().update("updatePath", path);
			} catch (SQLException sqle) {
				logSqlException(sqle, "updatePath");
				throw new DataBackendException("RDBMS_PATH_UPDATE_1", new Object[] { path },
						"com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader());

			}
		}

		if (LOGGER.isTraceEntryExitEnabled())
			LOGGER.traceExit("updatePath(PathNodeDB path)");
	}

	/**
	 * {@inheritDoc}
	 */
	public void deleteFile(String id) throws DataBackendException {
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceEntry("deleteFile(id)", id);
		}
		if (id != null) {
			try {
				// A null id skips the delete; an id with no row deletes nothing and returns
				// normally.
				getSqlMapExecutor().delete("deleteFile", id);
			} catch (SQLException sqle) {
				logSqlException(sqle, "deleteFile");
				throw new DataBackendException("RDBMS_FILE_DELETE_1", new Object[] { id },
						"com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader());
			}
		}
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceExit("deleteFile(file)");
		}
	}

	/**
	 * This method returns the decoded path portion of the URI.
	 * 
	 * @param uri
	 * @return String
	 */
	private String getPathFromURI(URI uri) {
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceEntry("getPathFromURI(uri)", new Object[] { uri });
		}

		String path = null;
		if (uri != null) {
			// Only the URI's path component is used, so scheme, host, query and fragment play no
			// part in the lookup; the result then passes through
			// FileStoreHomeImplRdbms.decodePath.
			path = FileStoreHomeImplRdbms.decodePath(uri.getPath());
		}

		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceExit("getPathFromURI(uri)", path);
		}

		return path;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Set<PathNodeDB> getChildren(PathNodeDB path) throws DataBackendException {
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceEntry("getChildren(PathNodeDB path)", new Object[] { path });
			if (path != null) {
				LOGGER.traceDebug("getChildren(PathNodeDB path)", new StringBuilder("id  : ").append(path.getId())
						.toString());
				LOGGER.traceDebug("getChildren(PathNodeDB path)", new StringBuilder("name: ").append(path.getName())
						.toString());
				LOGGER.traceDebug("getChildren(PathNodeDB path)", new StringBuilder("path: ").append(path.getPath())
						.toString());
			}
		}
		Set<PathNodeDB> out = null;
		// Three outcomes reach the caller: a null path gives an empty set, a path whose query
		// returns no children gives null, and otherwise a new HashSet of the children.
		if (path != null) {
			try {
				// Children are found by matching their parent id against this node's id, so one
				// level of the tree is returned, not the whole subtree.
				List children = getSqlMapExecutor().queryForList("readPathsByParent", path.getId());
				if (children == null || children.size() == 0) {
					if (LOGGER.isTraceEntryExitEnabled()) {
						LOGGER.traceExit("getChildren(PathNodeDB path)", null);
					}
					return null;
				}
				// The set is sized to the list so it need not grow while copying, and entries
				// equal under PathNodeDB's equals collapse into one.
				out = new HashSet<PathNodeDB>(children.size());
				for (PathNodeDB child : (List<PathNodeDB>) children) {
					out.add(child);
				}

			} catch (SQLException sqle) {
				logSqlException(sqle, "readPathsByParent");
				throw new DataBackendException("RDBMS_FILE_GET_CHILDREN_1", new Object[] { path.getId() },
						"com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader());

			}
		}
		// Reached with out still null only when path was null, since a non-null path either filled
		// the set or returned early.
		if (out == null) {
			// return empty object to avoid having to do null checks
			out = Collections.emptySet();
		}

		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceExit("getChildren(PathNodeDB path)", out);
		}

		return out;
	}

	@Override
	public PathNodeDB getParent(PathNodeDB path) throws DataBackendException {
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceEntry("getParent(PathNodeDB path)", new Object[] { path });
			if (path != null) {
				LOGGER.traceDebug("getParent(PathNodeDB path)", new StringBuilder("id  : ").append(path.getId())
						.toString());
				LOGGER.traceDebug("getParent(PathNodeDB path)", new StringBuilder("name: ").append(path.getName())
						.toString());
				LOGGER.traceDebug("getParent(PathNodeDB path)", new StringBuilder("path: ").append(path.getPath())
						.toString());
			}
		}

		PathNodeDB parent = null;
		if (path != null) {
			try {
				// The node's parent id is the key, so the root, whose parent id is "-1", finds a
				// parent only if a row with that key exists.
				parent = (PathNodeDB) getSqlMapExecutor().queryForObject("readPathByParent", path.getParentID());
				if (parent == null) {
					// This early return skips the exit trace, as in readFileByID.
					return null;
				}
			} catch (SQLException sqle) {
				logSqlException(sqle, "readPathByParent");
				throw new DataBackendException("RDBMS_FILESTORE_PATH_READ_BYPATH_1", new Object[] { path },
						"com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader());

			}
		}

		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceExit("getParent(PathNodeDB path)", parent);
		}
		return (PathNodeDB) parent;
	}

	@Override
	public PathNodeDB getParent(FileStoreNodeDB file) throws DataBackendException {
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceEntry("getParent(file)", new Object[] { file });
			if (file != null) {
				LOGGER.traceDebug("getParent(FileStoreNodeDB file)", new StringBuilder("id  : ").append(file.getId())
						.toString());
			}
		}

		PathNodeDB parent = null;
		if (file != null) {
			try {
				// The file's own id is the key here, rather than a parent id field, so the
				// statement is expected to map a file id to its directory node.
				parent = (PathNodeDB) getSqlMapExecutor().queryForObject("readPathByParent", file.getId());
			} catch (SQLException sqle) {
				logSqlException(sqle, "readPathByParent");
				throw new DataBackendException("RDBMS_FILESTORE_PATH_READ_BYPATH_1", new Object[] { file },
						"com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader());

			}
		}

		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceExit("getParent(file)", parent);
		}
		return (PathNodeDB) parent;
	}

	/**
	 * Writes a file node through its own statement, separate from updateFile, so content and the
	 * other file fields are stored by different calls.
	 */
	public void updateFileContent(FileStoreNodeDB node) throws DataBackendException {
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceEntry("updateFileContent(nodeDB)", new Object[] { node });
			if (node != null) {
				LOGGER.traceDebug("updateFileContent(FileStoreNodeDB nodeDB)", new StringBuilder("id  : ").append(
						node.getId()).toString());
			}
		}

		if (node != null) {
			try {
				// A null node is ignored; as with the other updates, a node matching no row raises
				// nothing.
				getSqlMapExecutor().update("updateFileContent", node);
			} catch (SQLException sqle) {
				logSqlException(sqle, "updateFileContent");
				throw new DataBackendException("RDBMS_File_UPDATE_CONTENT_1", new Object[] { node },
						"com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader());

			}
		}
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceExit("updateFileContent(nodeDB)");
		}
	}

	@Override
	public byte[] readFileContent(String id) throws DataBackendException {
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceEntry("readFileContent(id), id");
		}
		// Starts from an empty array so that a null id or a missing row both return zero bytes
		// rather than null.
		byte[] out = new byte[0];
		if (id != null) {
			FileStoreNodeDB node = null;
			try {
				node = (FileStoreNodeDB) getSqlMapExecutor().queryForObject("readFileContent", id);
				if (node != null) {
					// When a row exists, the node's content is returned as the statement loaded
					// it, in place of the empty default.
					out = node.getContent();
				}
			} catch (SQLException sqle) {
				logSqlException(sqle, "readFileContent");
				throw new DataBackendException("RDBMS_FILECONTENT_FINDBYID_ERROR_1", new Object[] { id },
						"com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader());

			}
		}
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceExit("readFileContent(id)", out);
		}
		return out;
	}

	/**
	 * Finds every path node matching a pattern written with the "_wildcard_" marker, mirroring
	 * deleteAnyPathsByPath but returning the matches.
	 */
	@SuppressWarnings("unchecked")
	public Set<PathNodeDB> readAnyPathesByPath(String path) throws DataBackendException {
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceEntry("readAnyPathesByPath(path)", path);
		}

		Set<PathNodeDB> out = null;
		if (path != null) {
			int pos = path.indexOf("_wildcard_");

			// replace the first wildcard marker with the SQL LIKE wildcard
			if (pos != -1) {
				path.replaceAll("_wildcard_", "%");
				StringBuffer buff = new StringBuffer("");
				// The same 10-character skip as in deleteAnyPathsByPath: "/x_wildcard_" has pos 2
				// and becomes "/x%"; only the first marker becomes a percent sign.
				buff.append(path.substring(0, pos)).append("%").append(path.substring(pos + 10));
				path = buff.toString();
			}
			try {
				List children = getSqlMapExecutor().queryForList("readAnyPathesByPath", path);
				// As in getChildren, no matches returns null, while a null pattern falls through
				// to an empty set.
				if (children == null || children.size() == 0) {
					if (LOGGER.isTraceEntryExitEnabled()) {
						LOGGER.traceExit("readAnyPathesByPath(path)", null);
					}
					return null;
				}
				out = new HashSet<PathNodeDB>(children.size());
				for (PathNodeDB child : (List<PathNodeDB>) children) {
					out.add(child);
				}

			} catch (SQLException sqle) {
				logSqlException(sqle, "readAnyPathesByPath");
				throw new DataBackendException("RDBMS_FILE_GET_CHILDREN_1", new Object[] { path },
						"com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader());

			}
		}
		if (out == null) {
			// return empty object to avoid having to do null checks
			out = Collections.emptySet();
		}

		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceExit("readAnyPathesByPath(path)", out);
		}

		return out;
	}

	/**
	 * Reads content in a single query keyed by the path string, instead of the path-then-id route
	 * that readFileByPath takes.
	 */
	public byte[] readFileContentByPath(String path) throws DataBackendException {
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceEntry("readFileContentByPath(path)", path);
		}
		byte[] out = new byte[0];
		if (path != null) {
			FileStoreNodeDB node = null;
			try {
				// A null path or no matching row leaves the empty array as the result; a matching
				// row returns its content.
				node = (FileStoreNodeDB) getSqlMapExecutor().queryForObject("readFileContentByPath", path);
				if (node != null) {
					out = node.getContent();
				}
			} catch (SQLException sqle) {
				logSqlException(sqle, "readFileContentByPath");
				throw new DataBackendException("RDBMS_FILECONTENT_FINDBYID_ERROR_1", new Object[] { path },
						"com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader());

			}
		}
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceExit("readFileContentByPath(path)", out);
		}
		return out;
	}

}
