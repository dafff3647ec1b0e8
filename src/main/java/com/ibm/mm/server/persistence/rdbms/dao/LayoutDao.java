/*
 * Declares persistence for page layouts in three groups: layout nodes, topology descriptors that
 * place nodes in a tree, and view markup tied to a layout node id. Insert methods return the
 * stored record. Tree edits go through descriptors: moving a node to a new parent, clipping, and
 * deleting a node or a tree node. Every method reports failure with DataBackendException.
 */
package com.ibm.mm.server.persistence.rdbms.dao;

import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.model.NodeState;
import com.ibm.mm.server.persistence.rdbms.model.layout.LayoutNodeDB;
import com.ibm.mm.server.persistence.rdbms.model.layout.LayoutTopologyDescriptorDB;
import com.ibm.mm.server.persistence.rdbms.model.layout.LayoutViewMarkupDB;

import java.util.List;

public interface LayoutDao {
	
	public LayoutNodeDB insertLayoutNode(LayoutNodeDB layoutNodeDB) throws DataBackendException;
	/**
	 * Takes a NodeState along with the node and returns a LayoutNodeDB, unlike updateMetaData,
	 * which returns nothing.
	 */
	public LayoutNodeDB updateLayoutNode(NodeState modified, LayoutNodeDB layoutNode) throws DataBackendException;
	/**
	 * Both the current and the new parent ids are passed, so the caller must already know the
	 * node's present parent.
	 */
	public void changeNodeParent(String layoutNodeID, String currentParentNodeID, String newParentNodeID) throws DataBackendException;
	public void updateMetaData(LayoutNodeDB layoutNodeDB) throws DataBackendException;
	public LayoutNodeDB findByTD(LayoutTopologyDescriptorDB td) throws DataBackendException;
	public List<LayoutNodeDB> findLayoutNodeSet(List<String> oids) throws DataBackendException;
	
	public LayoutTopologyDescriptorDB insertTopologyDescriptor(LayoutTopologyDescriptorDB topologyDescriptorDB) throws DataBackendException;
	public void updateTopologyDescriptor(LayoutTopologyDescriptorDB topologyDescriptorDB) throws DataBackendException;
	public LayoutTopologyDescriptorDB findTopologyDescByPageAndOwner(LayoutTopologyDescriptorDB topologyDescriptorDB) throws DataBackendException;
	public List<LayoutTopologyDescriptorDB> findChildrenTopologyByIdAndPage(String parentID, String layoutNodeID)  throws DataBackendException;
	/**
	 * Node deletion is driven by a topology descriptor rather than a node id, as are the clip and
	 * tree-node delete after it.
	 */
	public void deleteLayoutNode(LayoutTopologyDescriptorDB topologyDescriptorDB) throws DataBackendException;	
	public void clipTreeNode(LayoutTopologyDescriptorDB topologyDescriptorDB) throws DataBackendException;
	public void deleteTreeNode(LayoutTopologyDescriptorDB topologyDescriptorDB) throws DataBackendException;
	
	public LayoutViewMarkupDB insertLayoutViewMarkup(LayoutViewMarkupDB layoutViewMarkupDB) throws DataBackendException;
	public LayoutViewMarkupDB updateLayoutViewMarkup(LayoutViewMarkupDB layoutViewMarkupDB) throws DataBackendException;
	public LayoutViewMarkupDB findLayoutViewMarkup(String layoutNodeID)  throws DataBackendException;

	/**
	 * Has the same signature as findLayoutViewMarkup; the implementation decides how the two
	 * lookups differ.
	 */
	public LayoutViewMarkupDB findLayoutViewMarkupModified(String layoutNodeID)  throws DataBackendException;

	/**
	 * Two separate bulk deletes keyed by one id string: one for layout nodes and one for their
	 * markup records.
	 */
	public void deleteLayoutNodeByPage(String layoutNodeID)  throws DataBackendException;
	public void deleteLayoutMarkupNodeByPage(String layoutNodeID)  throws DataBackendException;
}
