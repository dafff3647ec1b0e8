/*
 * Wraps a LayoutDao so callers can work with layout nodes, their topology descriptors and layout
 * view markup through one object bound to an execution context. Most methods pass their arguments
 * straight to the DAO and return its result unchanged. Two parts add logic of their own.
 * clipTreeNode reads a node's children before clipping it and points them at the clipped node's
 * parent. The two markup getters turn a missing record into null or 0.
 */
package com.ibm.mm.server.persistence.rdbms.service.ibatis.bo;

import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.dao.LayoutDao;
import com.ibm.mm.server.persistence.rdbms.model.NodeState;
import com.ibm.mm.server.persistence.rdbms.model.layout.LayoutNodeDB;
import com.ibm.mm.server.persistence.rdbms.model.layout.LayoutTopologyDescriptorDB;
import com.ibm.mm.server.persistence.rdbms.model.layout.LayoutViewMarkupDB;

import java.util.List;

public class LayoutBoIbatis extends BaseBoIbatis
{
	/**
	 * Fetched once from the base class's DAO factory in the constructor and reused by every call.
	 */
	final LayoutDao _dao;

    public LayoutBoIbatis(final ExecutionContext ctx)
            throws DataBackendException
    {
        // Must run first, because getDaoFactory, used on the next line to get the DAO, comes from
        // the base class this call sets up.
        super(ctx);
        _dao = getDaoFactory().getLayoutDao();
    }
    
	public LayoutNodeDB insertLayoutNode(LayoutNodeDB layoutNode) throws DataBackendException
	{
		return _dao.insertLayoutNode(layoutNode);
	}
	
	public LayoutNodeDB updateLayoutNode(NodeState state, LayoutNodeDB layoutNode) throws DataBackendException
	{
		return _dao.updateLayoutNode(state, layoutNode);
	}
	
	public void deleteLayoutNodeWithTD(LayoutTopologyDescriptorDB ltd) throws DataBackendException
	{
		_dao.deleteLayoutNode(ltd);
	}
	
	public void changeParent(String layoutNodeOid, String oldParentOid, String newParentOid) throws DataBackendException
	{
		_dao.changeNodeParent(layoutNodeOid, oldParentOid, newParentOid);
	}
	
	public void updateMetaData(LayoutNodeDB layoutNode)
			throws DataBackendException 
	{
		_dao.updateMetaData(layoutNode);
	}

	public LayoutNodeDB findByTD(LayoutTopologyDescriptorDB ltd) throws DataBackendException
    {
		return _dao.findByTD(ltd);
    }
	
	public List<LayoutNodeDB> findLayoutNodeSet(List<String> pageOids) throws DataBackendException
    {
		return _dao.findLayoutNodeSet(pageOids);
    }
	
	public LayoutTopologyDescriptorDB findTopologyDescByPageAndOwner(LayoutTopologyDescriptorDB ltd)
			throws DataBackendException
	{
		return _dao.findTopologyDescByPageAndOwner(ltd);
	}
	
	public LayoutTopologyDescriptorDB insertTopologyDescriptor(LayoutTopologyDescriptorDB ltd)
			throws DataBackendException
	{
		return _dao.insertTopologyDescriptor(ltd);
	}
	
	public void updateTopologyDescriptor(LayoutTopologyDescriptorDB ltd)
			throws DataBackendException
	{
		_dao.updateTopologyDescriptor(ltd);
	}
	
	public List<LayoutTopologyDescriptorDB> findChildrenTopologyByIdAndPage(String _treeNodeId, String _pageOid)
		throws DataBackendException 
	{
		return _dao.findChildrenTopologyByIdAndPage(_treeNodeId,_pageOid);
	}
	
	public List<LayoutTopologyDescriptorDB> clipTreeNode(LayoutTopologyDescriptorDB ltd, boolean isSharedPage) throws DataBackendException{
		// Children are looked up by the clipped node's own layout node oid and page oid, and
		// before clipTreeNode runs, so the list holds the children as they were before the DAO
		// call.
		List<LayoutTopologyDescriptorDB> descs = _dao.findChildrenTopologyByIdAndPage(ltd.getLayoutNodeOid(), ltd.getPageOid());
		_dao.clipTreeNode(ltd);
		// Each child is given the clipped node's parent oid in memory only; nothing here writes it
		// back. For node B under A with children C and D, the returned list is C and D, both with
		// parent oid A.
		for(int i=0; i<descs.size(); i++)
			descs.get(i).setParentOid((ltd.getParentOid()));
		// For a shared page the tree node is also deleted, after the clip.
		if(isSharedPage){
			_dao.deleteTreeNode(ltd);
		}
		return descs;
	}
	
	public LayoutViewMarkupDB findLayoutViewMarkup(String jspPath) throws DataBackendException 
	{
		return _dao.findLayoutViewMarkup(jspPath);
	}
	
	public byte[] getLayoutViewMarkupContent(String jspPath) throws DataBackendException 
	{
		LayoutViewMarkupDB lvm = findLayoutViewMarkup(jspPath);
		// A missing markup record gives null rather than an exception, so callers must check for
		// null before using the bytes.
		if (lvm == null) {
			return null;
		} else {
			return lvm.getContent();
		}
	}
	
	public LayoutViewMarkupDB findLayoutViewMarkupModified(String jspPath) throws DataBackendException 
	{
		return _dao.findLayoutViewMarkupModified(jspPath);
	}
	
	public long getLayoutViewMarkupModified(String jspPath) throws DataBackendException 
	{
		LayoutViewMarkupDB lvm = findLayoutViewMarkupModified(jspPath);
		// A missing record yields 0, so a caller cannot tell an absent record from one whose
		// modified value is 0.
		if (lvm == null) {
			return 0;
		} else {
			return lvm.getModified();
		}
	}
	
	public LayoutViewMarkupDB insertLayoutViewMarkup(
			LayoutViewMarkupDB newLayoutViewMarkup) throws DataBackendException
	{
		return _dao.insertLayoutViewMarkup(newLayoutViewMarkup);
	}

	public LayoutViewMarkupDB updateLayoutViewMarkup(
			LayoutViewMarkupDB layoutViewMarkup) throws DataBackendException
	{
		return _dao.updateLayoutViewMarkup(layoutViewMarkup);
	}
	
	public void deleteLayoutNodeByPage(String pageOid) throws DataBackendException
	{
		_dao.deleteLayoutNodeByPage(pageOid);
	}
	
	public void deleteLayoutMarkupNodeByPage(String pageOid) throws DataBackendException{
		_dao.deleteLayoutMarkupNodeByPage(pageOid);
	}
}
