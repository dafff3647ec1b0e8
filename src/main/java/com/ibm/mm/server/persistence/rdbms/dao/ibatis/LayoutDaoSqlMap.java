package com.ibm.mm.server.persistence.rdbms.dao.ibatis;

import com.ibatis.dao.client.DaoManager;
import com.ibatis.sqlmap.client.SqlMapExecutor;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.dao.LayoutDao;
import com.ibm.mm.server.persistence.rdbms.model.NodeState;
import com.ibm.mm.server.persistence.rdbms.model.layout.LayoutNodeDB;
import com.ibm.mm.server.persistence.rdbms.model.layout.LayoutTopologyDescriptorDB;
import com.ibm.mm.server.persistence.rdbms.model.layout.LayoutViewMarkupDB;
import com.ibm.mm.server.persistence.rdbms.model.layout.MetaDataPageDescriptorDB;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements LayoutDao on top of BaseDao, whose getSqlMapExecutor and logSqlException back every
 * database call and error log here.
 */
public class LayoutDaoSqlMap extends BaseDao implements LayoutDao {

	protected static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, , " //$NON-NLS-1$
			+ "(C) 5724-U69 Copyright Example Corp. 2008, 2010 - All Rights reserved. " //$NON-NLS-1$
			+ "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp."; //$NON-NLS-1$

	/** Class name for tracing */
	private static final String LOG_CLASS = LayoutDaoSqlMap.class.getName();
	/** Log level of tracing for this class */
	private static final Level LOG_LEVEL = Level.FINER;
	/** Static logger object for this class */
	private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);

	/**
	 * Constructor
	 * 
	 * @param daoManager the DAO manager
	 */
	public LayoutDaoSqlMap(DaoManager daoManager) {
		// Hands the manager to BaseDao; this class keeps no per-instance state of its own.
		super(daoManager);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.mm.server.persistence.rdbms.dao.LayoutDao#insertLayoutNode(com
	 * .ibm.mm.server.persistence.rdbms.model.layout.LayoutNodeDB)
	 */
	@Override
	public LayoutNodeDB insertLayoutNode(LayoutNodeDB nodeDB) throws DataBackendException {
		// The level check is captured once and reused for the entry and exit traces, so argument
		// objects reach the logger only when FINER is enabled.
		boolean loggable = LOGGER.isLoggable(LOG_LEVEL);
		final String methodName = "insertLayoutNode(nodeDB)"; //$NON-NLS-1$
		if (loggable) {
			LOGGER.entering(LOG_CLASS, methodName, nodeDB);
		}
		try {
			SqlMapExecutor sqlMap = getSqlMapExecutor(methodName, LOG_CLASS);
			// The value returned by insert is ignored; the method returns the same nodeDB object
			// it was given.
			sqlMap.insert("insertLayoutNode", nodeDB); //$NON-NLS-1$
		} catch (SQLException e) {
			logSqlException(e, "insertLayoutNode"); //$NON-NLS-1$
			final String msg = "RDBMS_LAYOUT_INSERT_ERROR_2"; //$NON-NLS-1$
			// The page id and node oid fill the parameters of RDBMS_LAYOUT_INSERT_ERROR_2 in the
			// Messages bundle, which is resolved through this class's class loader.
			throw new DataBackendException(msg, new Object[] { nodeDB.getPageId(), nodeDB.getOid() },
					"com.ibm.mm.server.persistence.rdbms.resources.Messages", //$NON-NLS-1$
					this.getClass().getClassLoader());
		}
		if (loggable) {
			LOGGER.exiting(LOG_CLASS, methodName, nodeDB);
		}
		return nodeDB;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.mm.server.persistence.rdbms.dao.LayoutDao#updateMetaData(com
	 * .ibm.mm.server.persistence.rdbms.model.layout.LayoutNodeDB)
	 */
	@Override
	public void updateMetaData(LayoutNodeDB nodeDB) throws DataBackendException {
		boolean loggable = LOGGER.isLoggable(LOG_LEVEL);
		final String methodName = "updateMetaData(nodeDB)"; //$NON-NLS-1$
		if (loggable) {
			LOGGER.entering(LOG_CLASS, methodName, nodeDB);
		}
		try {
			SqlMapExecutor sqlMap = getSqlMapExecutor(methodName, LOG_CLASS);
			// Replace-all update: every stored descriptor for this oid and page is deleted first,
			// then the node's current array is inserted, so a descriptor missing from the array is
			// gone afterward.
			Map<String,Object> layoutMap = new HashMap<String, Object>(2);
			layoutMap.put("oid", nodeDB.getOid()); //$NON-NLS-1$
			layoutMap.put("pageOid", nodeDB.getPageId()); //$NON-NLS-1$
			sqlMap.delete("deleteLayoutNodeMetaDataDescriptors", layoutMap);//$NON-NLS-1$
			MetaDataPageDescriptorDB[] tmp = nodeDB.getMetaData();
			// A null array leaves the node with no stored descriptors at all, because the delete
			// above has already run.
			if (tmp != null) {
				if (loggable) {
					Object[] parms = { Integer.valueOf(tmp.length) };
					LOGGER.log(LOG_LEVEL, "There are {0} entries in the metadata table.", parms); //$NON-NLS-1$
				}			
				for (MetaDataPageDescriptorDB descDB : tmp) {
					String value = descDB.getValue();
					// Example: a value of null or "" is inserted as _BLANK_, while a single space
					// is not empty and is stored as is.
					if (value == null || "".equals(value)) { //$NON-NLS-1$ 
						/*
						 * Empty values are stored as a placeholder and restored
						 * to an empty string after the insert.
						 */
						descDB.setValue("_BLANK_"); //$NON-NLS-1$ 

					}
					if (loggable) {
						LOGGER.log(LOG_LEVEL, "Inserting MetaData: {0}", descDB); //$NON-NLS-1$
					}
					// Each descriptor is inserted with its own statement, in array order.
					sqlMap.insert("insertLayoutNodeMetaDataDescriptor", descDB); //$NON-NLS-1$
					// The value is read again because the local still holds the value from before
					// the placeholder was set; a descriptor that came in with null holds "" rather
					// than null after this step.
					value = descDB.getValue();
					if ("_BLANK_".equals(value)) { //$NON-NLS-1$
					    descDB.setValue(""); //$NON-NLS-1$
                    }
				}
				if (loggable) {
					LOGGER.log(LOG_LEVEL, "Executing update"); //$NON-NLS-1$
				}
			}
			// Reached whether or not there were descriptors, so anything batched on this executor
			// is submitted before the method returns.
			sqlMap.executeBatch();
		} catch (SQLException e) {
			logSqlException(e, "updateMetadata"); //$NON-NLS-1$
			final String msg = "RDBMS_LAYOUT_UPDATE_ERROR_1"; //$NON-NLS-1$
			throw new DataBackendException(msg, new Object[] { nodeDB.getPageId(), nodeDB.getOid() },
					"com.ibm.mm.server.persistence.rdbms.resources.Messages", //$NON-NLS-1$
					this.getClass().getClassLoader());
		}
		if (loggable) {
			LOGGER.exiting(LOG_CLASS, methodName);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.mm.server.persistence.rdbms.dao.LayoutDao#findByTD(com.ibm.mm
	 * .server.persistence.rdbms.model.layout.LayoutTopologyDescriptorDB)
	 */
	@Override
	public LayoutNodeDB findByTD(LayoutTopologyDescriptorDB layoutTopology) throws DataBackendException {
		boolean loggable = LOGGER.isLoggable(LOG_LEVEL);
		LayoutNodeDB layoutNode = null;
		final String methodName = "findByTD(layoutTopology)"; //$NON-NLS-1$
		if (loggable) {
			LOGGER.entering(LOG_CLASS, methodName, layoutTopology);
		}
		try {
			SqlMapExecutor sqlMap = getSqlMapExecutor(methodName, LOG_CLASS);
			// The "find" query can return several rows; buildLayoutNodeDB folds them into a single
			// node, and the null checks below allow it to yield none.
			List<LayoutNodeDB> results = sqlMap.queryForList("find", layoutTopology); //$NON-NLS-1$
			layoutNode = LayoutNodeDB.buildLayoutNodeDB(results);

			// addMetaData returns at once for a null node, so a missing node costs no metadata
			// query.
			addMetaData(layoutNode);

			// find Layout TopologyDescriptor; the tree row of a deleted node can outlive it until the
			// tree is clipped, so it is set only on a node that was found
			LayoutTopologyDescriptorDB layoutTopologyDB = findTopologyDescByPageAndOwner(layoutTopology);
			if (layoutTopologyDB != null && layoutNode != null) {
				layoutNode.setTopologyDescriptor(layoutTopologyDB);
			}
		} catch (SQLException e) {
			logSqlException(e, "findPageByTD"); //$NON-NLS-1$
			final String msg = "RDBMS_LAYOUT_FIND_ERROR_2"; //$NON-NLS-1$
			// The page oid and layout node oid come from the input descriptor, because no node may
			// have been built yet.
			throw new DataBackendException(msg, new Object[] { layoutTopology.getPageOid(), layoutTopology.getLayoutNodeOid() },
					"com.ibm.mm.server.persistence.rdbms.resources.Messages", //$NON-NLS-1$
					this.getClass().getClassLoader());
		}
		if (loggable) {
			LOGGER.exiting(LOG_CLASS, methodName, layoutNode);
		}
		return layoutNode;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.mm.server.persistence.rdbms.dao.LayoutDao#findLayoutNodeSet(java
	 * .util.List)
	 */
	@Override
	public List<LayoutNodeDB> findLayoutNodeSet(List<String> idList) throws DataBackendException {
		boolean loggable = LOGGER.isLoggable(LOG_LEVEL);
		List<LayoutNodeDB> layoutNodes = null;
		final String methodName = "findLayoutNodeSet(idList)"; //$NON-NLS-1$
		if (loggable) {
			LOGGER.entering(LOG_CLASS, methodName, idList);
		}
		try {
			SqlMapExecutor sqlMap = getSqlMapExecutor(methodName, LOG_CLASS);
			HashMap<String, Object> params = new HashMap<String, Object>();
			// The whole id list is bound under the single key oidList, so one query serves all
			// ids.
			params.put("oidList", idList); //$NON-NLS-1$
			List<LayoutNodeDB> results = sqlMap.queryForList("findLayoutNodeSet", params); //$NON-NLS-1$
			// Rows are grouped into nodes here; the list overload of addMetaData then reads
			// metadata for all of them in one query instead of one query per node.
			layoutNodes = LayoutNodeDB.buildLayoutNodeDBList(results);
			// add the metadata
			if (layoutNodes.size() != 0) {
				addMetaData(layoutNodes);
			}
		} catch (SQLException e) {
			logSqlException(e, "findPageSet"); //$NON-NLS-1$
			final String msg = "RDBMS_LAYOUT_FINDNODESET_ERROR_0"; //$NON-NLS-1$
			// Unlike the other lookups, this error carries no message parameters, so the requested
			// ids do not appear in it.
			throw new DataBackendException(msg, "com.ibm.mm.server.persistence.rdbms.resources.Messages", //$NON-NLS-1$
					this.getClass().getClassLoader());
		}
		if (loggable) {
			LOGGER.exiting(LOG_CLASS, methodName, layoutNodes);
		}
		return layoutNodes;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.mm.server.persistence.rdbms.dao.LayoutDao#findTopologyDescByPageAndOwner
	 * (com.ibm.mm.server.persistence.rdbms.model.layout.
	 * LayoutTopologyDescriptorDB)
	 */
	@Override
	public LayoutTopologyDescriptorDB findTopologyDescByPageAndOwner(LayoutTopologyDescriptorDB layoutTopologyInput) throws DataBackendException {
		boolean loggable = LOGGER.isLoggable(LOG_LEVEL);
		LayoutTopologyDescriptorDB layoutTopologyOutput = null;
		final String methodName = "findTopologyDescByPageAndOwner(layoutTopology)"; //$NON-NLS-1$
		if (loggable) {
			LOGGER.entering(LOG_CLASS, methodName, layoutTopologyInput);
		}
		try {
			SqlMapExecutor sqlMap = getSqlMapExecutor(methodName, LOG_CLASS);
			// queryForObject yields null when no topology row matches, and findByTD relies on that
			// null to leave the node's topology unset.
			layoutTopologyOutput = (LayoutTopologyDescriptorDB) sqlMap.queryForObject("findTDByPageAndOwner", layoutTopologyInput); //$NON-NLS-1$
		} catch (SQLException e) {
			logSqlException(e, "findTDByOwnerAndPage"); //$NON-NLS-1$
			final String msg = "RDBMS_LAYOUT_FINDTD_ERROR_2"; //$NON-NLS-1$
			throw new DataBackendException(msg, new Object[] { layoutTopologyInput.getPageOid(), layoutTopologyInput.getLayoutNodeOid() },
					"com.ibm.mm.server.persistence.rdbms.resources.Messages", //$NON-NLS-1$
					this.getClass().getClassLoader());
		}
		if (loggable) {
			LOGGER.exiting(LOG_CLASS, methodName, layoutTopologyOutput);
		}
		return layoutTopologyOutput;
	}

	/**
	 * Reads the metadata descriptors of the given node and sets them on it.
	 * 
	 * @param nodeDB the layout node, may be null
	 * @throws DataBackendException if the metadata could not be read
	 */
	public void addMetaData(LayoutNodeDB nodeDB) throws DataBackendException {
		boolean loggable = LOGGER.isLoggable(LOG_LEVEL);
		final String methodName = "addMetaData(nodeDB)"; //$NON-NLS-1$
		if (loggable) {
			LOGGER.entering(LOG_CLASS, methodName, nodeDB);
		}
		// A null node is accepted and ignored, which lets findByTD pass its result through
		// unchecked; the exiting trace is skipped on this path.
		if (nodeDB == null) {
			return;
		}
		try {
			SqlMapExecutor sqlMap = getSqlMapExecutor(methodName, LOG_CLASS);
			Map<String,String> layoutMap = new HashMap<String, String>(2);
			// The keys here are layoutNodeId and pageId, not the oid and pageOid used by
			// updateMetaData's delete; each name must match its own mapped statement.
			layoutMap.put("layoutNodeId", nodeDB.getOid()); //$NON-NLS-1$
			layoutMap.put("pageId", nodeDB.getPageId()); //$NON-NLS-1$
			List<?> descList = sqlMap.queryForList("readMetaData", layoutMap); //$NON-NLS-1$
			// A null list returns without touching the node's metadata, while an empty list goes
			// on to set an empty array.
			if (descList == null) {
				return;
			}
			// toArray given an array of exactly the right size fills and returns that same array,
			// which is what makes the cast to MetaDataPageDescriptorDB[] hold.
			MetaDataPageDescriptorDB[] descriptions = (MetaDataPageDescriptorDB[]) descList.toArray(new MetaDataPageDescriptorDB[descList.size()]);
			for (MetaDataPageDescriptorDB desc : descriptions) {
                // This reverses the _BLANK_ placeholder written by updateMetaData, so a value
                // stored literally as _BLANK_ also reads back as an empty string.
                if ("_BLANK_".equals(desc.getValue())) {//$NON-NLS-1$
                    desc.setValue("");  //$NON-NLS-1$
                }
            }
			if (loggable) {
				Object[] parms = { Integer.valueOf(descriptions.length) };
				LOGGER.log(LOG_LEVEL, "There are {0} entries in the metadata table.", parms); //$NON-NLS-1$
			}
			nodeDB.setMetaData(descriptions);
		} catch (SQLException e) {
			logSqlException(e, "addMetaData"); //$NON-NLS-1$
			final String msg = "RDBMS_LAYOUT_ADDMETADATA_ERROR_0"; //$NON-NLS-1$
			// The empty parameter array means the failure message does not say which node failed.
			throw new DataBackendException(msg, new Object[] {}, "com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass() //$NON-NLS-1$
					.getClassLoader());
		}
		if (loggable) {
			LOGGER.exiting(LOG_CLASS, methodName);
		}
	}

	/**
	 * Reads the metadata descriptors of all given nodes in one query and adds
	 * each descriptor to the node it belongs to.
	 * 
	 * @param nodes the layout nodes, may be null
	 * @throws DataBackendException if the metadata could not be read
	 */
	public void addMetaData(List<LayoutNodeDB> nodes) throws DataBackendException {
		boolean loggable = LOGGER.isLoggable(LOG_LEVEL);
		final String methodName = "addMetaData(nodes)"; //$NON-NLS-1$
		if (loggable) {
			LOGGER.entering(LOG_CLASS, methodName, nodes);
		}
		if (nodes == null) {
			return;
		}
		try {
			// Ids are collected in list order, duplicates included; a null element throws
			// NullPointerException here, which the broad catch below turns into
			// DataBackendException.
			ArrayList<String> layoutNodeIdList = new ArrayList<String>();
			for (LayoutNodeDB oneNode : nodes) {
				// add this node's ID to the list
				layoutNodeIdList.add(oneNode.getOid());
			}
			SqlMapExecutor sqlMap = getSqlMapExecutor(methodName, LOG_CLASS);
			Map<String, List<String>> layoutMap = new HashMap<String, List<String>>();
			layoutMap.put("layoutNodeIdList", layoutNodeIdList); //$NON-NLS-1$
			List<MetaDataPageDescriptorDB> descList = sqlMap.queryForList("batchReadLayoutMetaData", layoutMap); //$NON-NLS-1$
			// Now need to put each Metadata descriptor in the appropriate node
			if (descList == null || descList.size() == 0) {
				if (loggable) {
					LOGGER.exiting(LOG_CLASS, methodName);
				}
				return;
			}
			// The descriptors are read by node oid alone, so they are matched to the nodes by oid
			// and page id, as buildLayoutNodeDBList groups the nodes.
			Map<String, LayoutNodeDB> nodeMap = new HashMap<String, LayoutNodeDB>();
			for (LayoutNodeDB oneNode : nodes) {
				// Example: a node with oid N1 on page P1 gets the key N1P1, which a descriptor
				// with resource oid N1 and page oid P1 finds; if two nodes produce the same key,
				// the later one in the list replaces the earlier in the map.
				nodeMap.put(oneNode.getOid() + oneNode.getPageId(), oneNode);
			}
			for (MetaDataPageDescriptorDB descDB : descList) {
				LayoutNodeDB node = nodeMap.get(descDB.getResourceOid() + descDB.getPageOid());
                // The placeholder is reversed for every descriptor, including those that match no
                // node.
                if ("_BLANK_".equals(descDB.getValue())) { //$NON-NLS-1$ 
                    descDB.setValue(""); //$NON-NLS-1$
                }
				// Descriptors that belong to none of the given nodes are dropped without notice.
				if (node != null) {
					// Matched descriptors are added one at a time through addMetaDataDescriptor,
					// so a node can receive several from this loop.
					node.addMetaDataDescriptor(descDB);
				}
			}
		} catch (SQLException e) {
			logSqlException(e, "addMetaData"); //$NON-NLS-1$
			final String msg = "RDBMS_LAYOUT_ADDMETADATASET_ERROR_0"; //$NON-NLS-1$
			throw new DataBackendException(msg, new Object[] {}, "com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass() //$NON-NLS-1$
					.getClassLoader());
		} catch (Exception e) {
			// The SQLException catch has to come before this broader one, or Java rejects the
			// later catch as unreachable; anything else thrown in the block is printed, logged at
			// SEVERE whatever the trace level, and reported with the same message key.
			e.printStackTrace();
			LOGGER.log(Level.SEVERE, "An exception happened", e); //$NON-NLS-1$
			final String msg = "RDBMS_LAYOUT_ADDMETADATASET_ERROR_0"; //$NON-NLS-1$
			throw new DataBackendException(msg, new Object[] {}, "com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass() //$NON-NLS-1$
					.getClassLoader());
		}
		if (loggable) {
			LOGGER.exiting(LOG_CLASS, methodName);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.mm.server.persistence.rdbms.dao.LayoutDao#findChildrenTopologyByIdAndPage
	 * (java.lang.String, java.lang.String)
	 */
	@Override
	public List<LayoutTopologyDescriptorDB> findChildrenTopologyByIdAndPage(String layoutNodeId, String pageId) throws DataBackendException {
		boolean loggable = LOGGER.isLoggable(LOG_LEVEL);
		List<LayoutTopologyDescriptorDB> layoutTopologyDescs = null;
		final String methodName = "findChildrenTopologyByIdAndPage(layoutNodeId, pageId)"; //$NON-NLS-1$
		if (loggable) {
			LOGGER.entering(LOG_CLASS, methodName, new Object[] { layoutNodeId, pageId });
		}
		try {
			SqlMapExecutor sqlMap = getSqlMapExecutor(methodName, LOG_CLASS);
			Map<String,String> layoutMap = new HashMap<String, String>(2);
			layoutMap.put("pageId", pageId); //$NON-NLS-1$
			layoutMap.put("layoutNodeId", layoutNodeId); //$NON-NLS-1$
			// The list from queryForList is returned as is; with no children it is an empty list,
			// not null.
			List<LayoutTopologyDescriptorDB> results = sqlMap.queryForList("findChildrenTDByIdAndPage", layoutMap); //$NON-NLS-1$
			layoutTopologyDescs = results;
		} catch (SQLException e) {
			logSqlException(e, "findChildrenTdByOwner"); //$NON-NLS-1$
			final String msg = "RDBMS_LAYOUT_TREECHILDREAD_ERROR_2"; //$NON-NLS-1$
			throw new DataBackendException(msg, new Object[] { layoutNodeId, pageId },
					"com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass().getClassLoader()); //$NON-NLS-1$
		}
		if (loggable) {
			LOGGER.exiting(LOG_CLASS, methodName);
		}
		return layoutTopologyDescs;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.mm.server.persistence.rdbms.dao.LayoutDao#clipTreeNode(com.ibm
	 * .mm.server.persistence.rdbms.model.layout.LayoutTopologyDescriptorDB)
	 */
	@Override
	public void clipTreeNode(LayoutTopologyDescriptorDB nodeTD) throws DataBackendException {
		boolean loggable = LOGGER.isLoggable(LOG_LEVEL);
		final String methodName = "clipTreeNode(nodeTD)"; //$NON-NLS-1$
		if (loggable) {
			LOGGER.entering(LOG_CLASS, methodName, nodeTD);
		}
		try {
			SqlMapExecutor sqlMap = getSqlMapExecutor(methodName, LOG_CLASS);
			// clipLayoutTreeNode runs as an update, not a delete, with the whole descriptor as its
			// parameter.
			sqlMap.update("clipLayoutTreeNode", nodeTD); //$NON-NLS-1$
		} catch (SQLException e) {
			logSqlException(e, "clipTreeNode"); //$NON-NLS-1$
			// Here, as in changeNodeParent, the SQLException text becomes the exception message
			// instead of a bundle key with parameters.
			throw new DataBackendException(e.getMessage());
		}
		if (loggable) {
			LOGGER.exiting(LOG_CLASS, methodName);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.mm.server.persistence.rdbms.dao.LayoutDao#deleteTreeNode(com
	 * .ibm.mm.
	 * server.persistence.rdbms.model.layout.LayoutTopologyDescriptorDB)
	 */
	@Override
	public void deleteTreeNode(LayoutTopologyDescriptorDB td) throws DataBackendException {
		boolean loggable = LOGGER.isLoggable(LOG_LEVEL);
		final String methodName = "deleteTreeNode(td)"; //$NON-NLS-1$
		if (loggable) {
			LOGGER.entering(LOG_CLASS, methodName, td);
		}
		try {
			SqlMapExecutor sqlMap = getSqlMapExecutor(methodName, LOG_CLASS);
			// Removes the tree row for this descriptor; the node row itself is removed separately
			// by deleteLayoutNode.
			sqlMap.delete("deleteLayoutTreeNode", td); //$NON-NLS-1$
		} catch (SQLException e) {
			logSqlException(e, "deleteLayoutTreeNode"); //$NON-NLS-1$
			final String msg = "RDBMS_LAYOUT_TREEDELETE_ERROR_2"; //$NON-NLS-1$
			throw new DataBackendException(msg, new Object[] { td.getPageOid(), td.getLayoutNodeOid() },
					"com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass().getClassLoader()); //$NON-NLS-1$
		}
		if (loggable) {
			LOGGER.exiting(LOG_CLASS, methodName);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.mm.server.persistence.rdbms.dao.LayoutDao#deleteLayoutNode(com
	 * .ibm
	 * .mm.server.persistence.rdbms.model.layout.LayoutTopologyDescriptorDB)
	 */
	@Override
	public void deleteLayoutNode(LayoutTopologyDescriptorDB td) throws DataBackendException {
		boolean loggable = LOGGER.isLoggable(LOG_LEVEL);
		final String methodName = "deleteLayoutNode(td)"; //$NON-NLS-1$
		if (loggable) {
			LOGGER.entering(LOG_CLASS, methodName, td);
		}
		try {
			SqlMapExecutor sqlMap = getSqlMapExecutor(methodName, LOG_CLASS);
			// The parameter is a topology descriptor, not a LayoutNodeDB; its page and node oids
			// are the same ones that name the node in the error message below.
			sqlMap.delete("deleteLayoutNode", td); //$NON-NLS-1$
		} catch (SQLException e) {
			logSqlException(e, "deleteLayoutNode"); //$NON-NLS-1$
			final String msg = "RDBMS_LAYOUT_DELETE_ERROR_2"; //$NON-NLS-1$
			throw new DataBackendException(msg, new Object[] { td.getPageOid(), td.getLayoutNodeOid() },
					"com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass().getClassLoader()); //$NON-NLS-1$
		}
		if (loggable) {
			LOGGER.exiting(LOG_CLASS, methodName);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.mm.server.persistence.rdbms.dao.LayoutDao#changeNodeParent(java
	 * .lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void changeNodeParent(String pageId, String layoutNodeId, String newParentId) throws DataBackendException {
		boolean loggable = LOGGER.isLoggable(LOG_LEVEL);
		final String methodName = "changeNodeParent(pageId, layoutNodeId, newParentId)"; //$NON-NLS-1$
		if (loggable) {
			LOGGER.entering(LOG_CLASS, methodName, new Object[] { pageId, layoutNodeId, newParentId });
		}
		try {
			SqlMapExecutor sqlMap = getSqlMapExecutor(methodName, LOG_CLASS);
			// All three strings are bound by name for changeLayoutNodeParent, and null values are
			// put into the map as they are.
			Map<String,String> layoutMap = new HashMap<String, String>(3);
			layoutMap.put("pageId", pageId); //$NON-NLS-1$
			layoutMap.put("layoutNodeId", layoutNodeId); //$NON-NLS-1$
			layoutMap.put("newParentId", newParentId); //$NON-NLS-1$
			sqlMap.update("changeLayoutNodeParent", layoutMap); //$NON-NLS-1$
		} catch (SQLException e) {
			logSqlException(e, "changeNodeParent"); //$NON-NLS-1$
			throw new DataBackendException(e.getMessage());
		}
		if (loggable) {
			LOGGER.exiting(LOG_CLASS, methodName);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.mm.server.persistence.rdbms.dao.LayoutDao#insertTopologyDescriptor
	 * (com.ibm.mm.
	 * server.persistence.rdbms.model.layout.LayoutTopologyDescriptorDB)
	 */
	@Override
	public LayoutTopologyDescriptorDB insertTopologyDescriptor(LayoutTopologyDescriptorDB nodeTd) throws DataBackendException {
		boolean loggable = LOGGER.isLoggable(LOG_LEVEL);
		LayoutTopologyDescriptorDB tdDB = null;
		final String methodName = "insertTopologyDescriptor(td)"; //$NON-NLS-1$
		if (loggable) {
			LOGGER.entering(LOG_CLASS, methodName, nodeTd);
		}
		try {
			SqlMapExecutor sqlMap = getSqlMapExecutor(methodName, LOG_CLASS);
			// Unlike insertLayoutNode, the method returns whatever sqlMap.insert yields, cast to
			// the descriptor type, rather than the nodeTd argument.
			tdDB = (LayoutTopologyDescriptorDB) sqlMap.insert("insertLayoutTopologyDescriptor", nodeTd); //$NON-NLS-1$
		} catch (SQLException e) {
			logSqlException(e, "insertTopologyDescriptor"); //$NON-NLS-1$
			final String msg = "RDBMS_LAYOUT_INSERT_ERROR_3"; //$NON-NLS-1$
			// This message names the page, node and parent oid, so RDBMS_LAYOUT_INSERT_ERROR_3
			// takes three parameters, against two for the node-level keys.
			throw new DataBackendException(msg, new Object[] { nodeTd.getPageOid(), nodeTd.getLayoutNodeOid(), nodeTd.getParentOid() },
					"com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass().getClassLoader()); //$NON-NLS-1$
		}
		if (loggable) {
			LOGGER.exiting(LOG_CLASS, methodName, tdDB);
		}
		return tdDB;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.mm.server.persistence.rdbms.dao.LayoutDao#updateLayoutNode(com
	 * .ibm.
	 * mm.server.persistence.rdbms.model.NodeState,
	 * com.ibm.mm.server.persistence
	 * .rdbms.model.layout.LayoutNodeDB)
	 */
	@Override
	public LayoutNodeDB updateLayoutNode(NodeState ns, LayoutNodeDB node) throws DataBackendException {
		boolean loggable = LOGGER.isLoggable(LOG_LEVEL);
		final String methodName = "updateLayoutNode(nodeState, layoutNodeDB)"; //$NON-NLS-1$
		if (loggable) {
			LOGGER.entering(LOG_CLASS, methodName, new Object[] { ns, node });
		}
		try {
			// A call can use two executors: this one for the locale delete, and one from the
			// no-argument getSqlMapExecutor for the content update.
			SqlMapExecutor sqlMapCopy = getSqlMapExecutor(methodName, LOG_CLASS);
			// Each modification flag is tested on its own; with neither n_content nor n_locale
			// set, no statement runs and the node comes back unchanged.
			if (ns.hasModification("n_content")) { //$NON-NLS-1$
				/*
				 * If the content changed, update the existing entry.
				 */
				SqlMapExecutor sqlMap = getSqlMapExecutor();
				sqlMap.update("updateLayoutNode", node); //$NON-NLS-1$
			}

			if (ns.hasModification("n_locale")) { //$NON-NLS-1$
				String pageID = node.getPageId();
				// ensure that the locale descriptors are all deleted.
				Map<String,Object> layoutMap = new HashMap<String, Object>(2);
				layoutMap.put("oid", node.getOid()); //$NON-NLS-1$
				layoutMap.put("pageOid", pageID); //$NON-NLS-1$
				// This only deletes the node's locale descriptors on its page; nothing in this
				// method writes new ones.
				sqlMapCopy.delete("deleteLayoutNodeLocaleDescriptor", layoutMap); //$NON-NLS-1$
			}
		} catch (SQLException e) {
			logSqlException(e, "updateNode"); //$NON-NLS-1$
			final String msg = "RDBMS_LAYOUT_UPDATE_ERROR_2"; //$NON-NLS-1$
			throw new DataBackendException(msg, new Object[] { node.getPageId(), node.getOid() },
					"com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass().getClassLoader()); //$NON-NLS-1$
		}

		if (loggable) {
			LOGGER.exiting(LOG_CLASS, methodName);
		}
		// The same node object that was passed in is returned.
		return node;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.mm.server.persistence.rdbms.dao.LayoutDao#updateTopologyDescriptor
	 * (com.ibm.mm
	 * .server.persistence.rdbms.model.layout.LayoutTopologyDescriptorDB)
	 */
	@Override
	public void updateTopologyDescriptor(LayoutTopologyDescriptorDB nodeTD) throws DataBackendException {
		boolean loggable = LOGGER.isLoggable(LOG_LEVEL);
		final String methodName = "updateTopologyDescriptor(td)"; //$NON-NLS-1$
		if (loggable) {
			LOGGER.entering(LOG_CLASS, methodName, nodeTD);
		}
		try {
			SqlMapExecutor sqlMap = getSqlMapExecutor(methodName, LOG_CLASS);
			sqlMap.update("updateLayoutTopologyDescriptor", nodeTD); //$NON-NLS-1$
		} catch (SQLException e) {
			logSqlException(e, "updateTopologyDescriptor"); //$NON-NLS-1$
			final String msg = "RDBMS_LAYOUT_UPDATE_ERROR_3"; //$NON-NLS-1$
			// The update error takes the same three oids as the insert error of
			// insertTopologyDescriptor.
			throw new DataBackendException(msg, new Object[] { nodeTD.getPageOid(), nodeTD.getLayoutNodeOid(), nodeTD.getParentOid() },
					"com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass().getClassLoader()); //$NON-NLS-1$
		}
		if (loggable) {
			LOGGER.exiting(LOG_CLASS, methodName);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.mm.server.persistence.rdbms.dao.LayoutDao#findLayoutViewMarkup
	 * (java.lang.String)
	 */
	@Override
	public LayoutViewMarkupDB findLayoutViewMarkup(String pageOID) throws DataBackendException {
		boolean loggable = LOGGER.isLoggable(LOG_LEVEL);
		final String methodName = "findLayoutViewMarkup(pageId)"; //$NON-NLS-1$
		if (loggable) {
			LOGGER.entering(LOG_CLASS, methodName, pageOID);
		}
		LayoutViewMarkupDB layoutViewMarkupDB = null;
		try {
			SqlMapExecutor sqlMap = getSqlMapExecutor(methodName, LOG_CLASS);
			// The page oid is the whole parameter, and queryForObject yields null when no markup
			// row exists for it.
			layoutViewMarkupDB = (LayoutViewMarkupDB) sqlMap.queryForObject("findLayoutViewMarkup", pageOID); //$NON-NLS-1$
		} catch (SQLException e) {
			logSqlException(e, "findLayoutViewMarkup"); //$NON-NLS-1$
			// Failures in the markup methods carry a fixed text, not a bundle key or the page oid.
			throw new DataBackendException("Better exception!"); //$NON-NLS-1$
		}
		if (layoutViewMarkupDB != null) {
			// The page oid is written onto the result, so the returned object carries the key it
			// was looked up by.
			layoutViewMarkupDB.setPageOid(pageOID);
		}
		if (loggable) {
			LOGGER.exiting(LOG_CLASS, methodName, layoutViewMarkupDB);
		}
		return layoutViewMarkupDB;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.mm.server.persistence.rdbms.dao.LayoutDao#findLayoutViewMarkupModified
	 * (java.lang.String)
	 */
	@Override
	public LayoutViewMarkupDB findLayoutViewMarkupModified(String pageOID) throws DataBackendException {
		boolean loggable = LOGGER.isLoggable(LOG_LEVEL);
		final String methodName = "findLayoutViewMarkupModified(pageId)"; //$NON-NLS-1$
		if (loggable) {
			LOGGER.entering(LOG_CLASS, methodName, pageOID);
		}
		LayoutViewMarkupDB layoutViewMarkupDB = null;
		try {
			SqlMapExecutor sqlMap = getSqlMapExecutor(methodName, LOG_CLASS);
			// This works like findLayoutViewMarkup but uses the findLayoutViewMarkupModified
			// statement; the null check and the page oid assignment behave the same way.
			layoutViewMarkupDB = (LayoutViewMarkupDB) sqlMap.queryForObject("findLayoutViewMarkupModified", pageOID); //$NON-NLS-1$
		} catch (SQLException e) {
			logSqlException(e, "findLayoutViewMarkupModified"); //$NON-NLS-1$
			throw new DataBackendException("Better exception!"); //$NON-NLS-1$
		}
		if (layoutViewMarkupDB != null) {
			layoutViewMarkupDB.setPageOid(pageOID);
		}
		if (loggable) {
			LOGGER.exiting(LOG_CLASS, methodName, layoutViewMarkupDB);
		}
		return layoutViewMarkupDB;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.mm.server.persistence.rdbms.dao.LayoutDao#insertLayoutViewMarkup
	 * (com.ibm.mm.
	 * server.persistence.rdbms.model.layout.LayoutViewMarkupDB)
	 */
	@Override
	public LayoutViewMarkupDB insertLayoutViewMarkup(LayoutViewMarkupDB layoutViewMarkupDB) throws DataBackendException {
		boolean loggable = LOGGER.isLoggable(LOG_LEVEL);
		final String methodName = "insertLayoutViewMarkup(LayoutViewMarkupDB markupDB)"; //$NON-NLS-1$
		if (loggable) {
			LOGGER.entering(LOG_CLASS, methodName, layoutViewMarkupDB);
		}
		try {
			SqlMapExecutor sqlMap = getSqlMapExecutor(methodName, LOG_CLASS);
			// The value returned by insert is ignored, and the argument is returned unchanged.
			sqlMap.insert("insertLayoutViewMarkup", layoutViewMarkupDB); //$NON-NLS-1$
		} catch (SQLException e) {
			logSqlException(e, "insertLayoutViewMarkup"); //$NON-NLS-1$
			throw new DataBackendException("Better exception!"); //$NON-NLS-1$
		}
		if (loggable) {
			LOGGER.exiting(LOG_CLASS, methodName, layoutViewMarkupDB);
		}
		return layoutViewMarkupDB;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.mm.server.persistence.rdbms.dao.LayoutDao#updateLayoutViewMarkup
	 * (com.ibm.mm.
	 * server.persistence.rdbms.model.layout.LayoutViewMarkupDB)
	 */
	@Override
	public LayoutViewMarkupDB updateLayoutViewMarkup(LayoutViewMarkupDB layoutViewMarkupDB) throws DataBackendException {
		boolean loggable = LOGGER.isLoggable(LOG_LEVEL);
		final String methodName = "updateTopologyDescriptor(td)"; //$NON-NLS-1$
		if (loggable) {
			LOGGER.entering(LOG_CLASS, methodName, layoutViewMarkupDB);
		}
		try {
			SqlMapExecutor sqlMap = getSqlMapExecutor(methodName, LOG_CLASS);
			// The value returned by update is ignored, so the caller cannot tell from here whether
			// a row matched.
			sqlMap.update("updateLayoutViewMarkup", layoutViewMarkupDB); //$NON-NLS-1$
		} catch (SQLException e) {
			logSqlException(e, "updateLayoutViewMarkup"); //$NON-NLS-1$
			throw new DataBackendException("Better exception!"); //$NON-NLS-1$
		}
		if (loggable) {
			LOGGER.exiting(LOG_CLASS, methodName, layoutViewMarkupDB);
		}
		return layoutViewMarkupDB;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.mm.server.persistence.rdbms.dao.LayoutDao#deleteLayoutNodeByPage
	 * (java.lang.String)
	 */
	@Override
	public void deleteLayoutNodeByPage(String pageID) throws DataBackendException {
		boolean loggable = LOGGER.isLoggable(LOG_LEVEL);
		final String methodName = "deleteLayoutNodeByPage(pageId)"; //$NON-NLS-1$
		if (loggable) {
			LOGGER.entering(LOG_CLASS, methodName, pageID);
		}
		try {
			SqlMapExecutor sqlMap = getSqlMapExecutor(methodName, LOG_CLASS);
			// The page id string is passed as the entire parameter of deleteLayoutNodeByPage.
			sqlMap.delete("deleteLayoutNodeByPage", pageID); //$NON-NLS-1$
		} catch (SQLException e) {
			logSqlException(e, "deleteLayoutNodeByPage(pageId)"); //$NON-NLS-1$
			final String msg = "RDBMS_LAYOUT_DELETE_ERROR_2"; //$NON-NLS-1$
			// This shares its message key with deleteLayoutNode but passes one parameter instead
			// of two.
			throw new DataBackendException(msg, new Object[] { pageID },
					"com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass().getClassLoader()); //$NON-NLS-1$
		}
		if (loggable) {
			LOGGER.exiting(LOG_CLASS, methodName);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.mm.server.persistence.rdbms.dao.LayoutDao#deleteLayoutMarkupNodeByPage
	 * (java.lang.String)
	 */
	@Override
	public void deleteLayoutMarkupNodeByPage(String pageID) throws DataBackendException {
		boolean loggable = LOGGER.isLoggable(LOG_LEVEL);
		final String methodName = "deleteLayoutMarkupNodeByPage(pageId)"; //$NON-NLS-1$
		if (loggable) {
			LOGGER.entering(LOG_CLASS, methodName, pageID);
		}
		try {
			SqlMapExecutor sqlMap = getSqlMapExecutor(methodName, LOG_CLASS);
			// The page id is the only parameter here, just as deleteLayoutNodeByPage passes it for
			// node rows.
			sqlMap.delete("deleteLayoutMarkupNodeByPage", pageID); //$NON-NLS-1$
		} catch (SQLException e) {
			logSqlException(e, "deleteLayoutMarkupNodeByPage(pageId)"); //$NON-NLS-1$
			final String msg = "RDBMS_LAYOUT_DELETE_ERROR_2"; //$NON-NLS-1$
			// Same message key and single parameter as deleteLayoutNodeByPage, so the two failures
			// produce the same message.
			throw new DataBackendException(msg, new Object[] { pageID },
					"com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass().getClassLoader()); //$NON-NLS-1$
		}
		if (loggable) {
			LOGGER.exiting(LOG_CLASS, methodName);
		}
	}
}
