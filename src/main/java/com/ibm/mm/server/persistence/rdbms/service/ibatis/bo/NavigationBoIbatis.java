/*
 * Wraps a NavigationDao so callers can read and change navigation pages, their content fragments,
 * topology descriptors, page navigation data and sharing queries through one object bound to an
 * execution context. Nearly every method forwards its arguments to the DAO and returns the result
 * unchanged, sometimes under a different method name. deleteTreeNode and clipTreeNode combine
 * several DAO calls in a fixed order. Both take an isSharedPage flag that decides whether more
 * data is removed.
 */
package com.ibm.mm.server.persistence.rdbms.service.ibatis.bo;

import com.ibm.mashups.user.Group;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.dao.NavigationDao;
import com.ibm.mm.server.persistence.rdbms.model.FragmentDB;
import com.ibm.mm.server.persistence.rdbms.model.NavNodeContentAndThemeDB;
import com.ibm.mm.server.persistence.rdbms.model.NavNodeState;
import com.ibm.mm.server.persistence.rdbms.model.NavigationNodeDB;
import com.ibm.mm.server.persistence.rdbms.model.PageNavDataDB;
import com.ibm.mm.server.persistence.rdbms.model.TopologyDescriptorDB;

import java.util.List;

public class NavigationBoIbatis extends BaseBoIbatis {
	
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, " +
	", (C) 5724-U69 Copyright Example Corp. 2008, 2010 - All Rights reserved. " +
	"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	/**
	 * Set only in the constructor from the base class's DAO factory and shared by every call on
	 * this instance.
	 */
	private NavigationDao _dao;
	
	/**
	 * Constructor
	 * 
	 * @param ctx
	 * @throws DataBackendException
	 */
	public NavigationBoIbatis(final ExecutionContext ctx) throws DataBackendException {
		// Must come first, since the DAO factory used on the next line is reached through the base
		// class this call sets up.
		super(ctx);
		
		_dao = getDaoFactory().getNavigationDao();
	}
	
	/**
	 * inserts a new NavigationNodeDB in the database
	 * 
	 * @param page
	 * @throws DataBackendException
	 */
	public NavigationNodeDB insertPage(NavigationNodeDB page)
			throws DataBackendException {
	
		return _dao.insertPage(page);
	}
	
	public NavigationNodeDB updatePage(NavNodeState state, NavigationNodeDB page)
			throws DataBackendException {
	
		return _dao.updatePage(state, page);
	}
	
	public void updatePageContent(FragmentDB page)
			throws DataBackendException {
	
		_dao.updatePageContent(page);
	}
	
	public boolean pageExists(String pageOid, String ownerOid)
			throws DataBackendException {
	
		return _dao.pageExists(pageOid, ownerOid);
	}
	
	/**
	 * Two lookups exist, one with an owner oid and one without; each goes to the DAO overload of
	 * the same shape.
	 */
	public NavigationNodeDB findPage(String pageOid, String ownerOid)
			throws DataBackendException {
	
		return _dao.findPage(pageOid, ownerOid);
	}
	
	public NavigationNodeDB findPage(String pageOid)
			throws DataBackendException {
	
		return _dao.findPage(pageOid);
	}
	public FragmentDB findPageFragment(String pageOid)
	      throws DataBackendException {
	
		return _dao.findPageFragment(pageOid);
	}
	/**
	 * This overload forwards the User to the DAO together with the page oid.
	 */
	public FragmentDB findPageFragment(String pageOid, User user)
	      throws DataBackendException {
	
		return _dao.findPageFragment(pageOid, user);
	}
	
	public byte[] findContent(String pageOid) throws DataBackendException 
	{
		  return _dao.findContent(pageOid);
	}
	
	public List<NavigationNodeDB> findPageSet(List<String> pageOids) throws DataBackendException
	{
		return _dao.findPageSet(pageOids);
	}
	
	public String readPageOwner(String _pageOid) throws DataBackendException {
		return _dao.readPageOwner(_pageOid);
	}
	
	public NavigationNodeDB findPageByTD(TopologyDescriptorDB td) 
			throws DataBackendException
	{
		return _dao.findPageByTD(td);
	}
	
	/**
	 * Forwards to the DAO's findTreePageIds under a read name, passing the user oid unchanged.
	 */
	public List<String> readTreePageIds(String _userOid) throws DataBackendException
	{
		return _dao.findTreePageIds(_userOid);
	}
	
	/**
	 * The participant id and group id list go to the DAO as given; no merging or filtering of the
	 * ids happens here.
	 */
	public List<String> readCommunityIdsViaAclForParticipant(
			final String participantId, final List<String> groupIds)
			throws DataBackendException {
		return _dao.findCommunityIdsViaAclForParticipant(participantId, groupIds);
	}
	
	public List<NavigationNodeDB> readPagesViaCommunities(
			final List<String> communityIds, final List<String> allMembers)
			throws DataBackendException {
		return _dao.findPagesViaCommunities(communityIds, allMembers);
	}

	/**
	 * 
	 * @param pageOid
	 * @param treeOwnerOid
	 * @return
	 */
	public List<TopologyDescriptorDB> findChildrenTdByPageAndOwner(
			final String pageOid, final String treeOwnerOid)
			throws DataBackendException {
		return _dao.findChildrenTdByPageAndOwner(pageOid, treeOwnerOid);
	}
	
	public TopologyDescriptorDB insertTopologyDescriptor(TopologyDescriptorDB td) throws DataBackendException
	{
		return _dao.insertTopologyDescriptor(td);
	}
	
	public void updateTopologyDescriptor(TopologyDescriptorDB td) throws DataBackendException
	{
		_dao.updateTopologyDescriptor(td);
	}
	
	public TopologyDescriptorDB findTopologyDescByPageAndOwner(TopologyDescriptorDB td)
			throws DataBackendException
	{
		return _dao.findTopologyDescByPageAndOwner(td);
	}
	
	public PageNavDataDB findPageNavDataByPageAndTreeOwner(
			final String pageOid, final String userOid) throws DataBackendException {
		return _dao.findPageNavDataByPageAndTreeOwner(pageOid, userOid);
	}
	
	public List<PageNavDataDB> readPageNavDataChildrenByTreeOwnerAndPage(
			PageNavDataDB pnd) throws DataBackendException {
		return _dao.readPageNavDataChildrenByTreeOwnerAndPage(pnd);
	}
	
	public void changeParent(String pageOid, String oldParentOid, String newParentOid) throws DataBackendException
	{
		_dao.changeNodeParent(pageOid, oldParentOid, newParentOid);
	}
	
	public void deleteTreeNode(TopologyDescriptorDB _descriptor, boolean isSharedPage) throws DataBackendException{
		// The tree node is deleted first. A page delete through the same descriptor is issued only
		// when isSharedPage is true, so for a non-shared page this method sends no page delete.
		_dao.deleteTreeNode(_descriptor);
		if (isSharedPage) {
			_dao.deletePage(_descriptor);
		}
	}
	
	public List<TopologyDescriptorDB> clipTreeNode(TopologyDescriptorDB _descriptor, boolean isSharedPage) throws DataBackendException{
		// Children are found by the descriptor's page oid and owner oid, and before the clip, so
		// the list reflects the tree as it was before clipTreeNode ran.
		List<TopologyDescriptorDB> descs = _dao.findChildrenTdByPageAndOwner(_descriptor.getPageOid(), _descriptor.getOwnerOid());
		_dao.clipTreeNode(_descriptor);
		// Each child descriptor gets the clipped node's parent oid in memory only, and the updated
		// list is returned for the caller to use. With node B under A and children C and D, C and
		// D come back with parent oid A. With no children the loop is skipped and the empty list
		// is returned.
		for(int i=0; i<descs.size(); i++)
			descs.get(i).setParentOid((_descriptor.getParentOid()));
		// For a shared page the tree node is also deleted, after the clip; a non-shared page's
		// node is only clipped.
		if(isSharedPage){
			_dao.deleteTreeNode(_descriptor);
		}
		return descs;
	}
	
	public void updateMetadata(FragmentDB _page)
			throws DataBackendException {
		_dao.updateMetadata(_page);
	}
	
	public List<NavigationNodeDB> readSharedPages(final User _user, final List<Group> _designatedGroups)
	throws DataBackendException{
		return _dao.readSharedPages(_user, _designatedGroups);
	}
	
	public List<String> readAllPages() throws DataBackendException {
		return _dao.readAllPages();
	}

	/**
	 * startCount and maxCount are passed to the DAO unchanged; this class does not check their
	 * range.
	 */
	public List<String> readAllPages(int startCount, int maxCount) throws DataBackendException {
		return _dao.readAllPages(startCount, maxCount);
	}

	public boolean pageExists(String pageOid) throws DataBackendException {
		return _dao.pageExists(pageOid);
	}
	
	public List<NavNodeContentAndThemeDB> readAllContentAndThemes(int startCount, int maxCount) throws DataBackendException {
		return _dao.readAllContentAndThemes(startCount, maxCount);
	}
}
