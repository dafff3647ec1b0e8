/*
 * Declares persistence for navigation pages, their content fragments, the topology descriptors
 * that place pages in per-owner trees, and per-page navigation data. Pages are read singly by oid,
 * by oid within a tree, by descriptor, in oid sets, via communities, or as pages shared with a
 * user and groups. Page oids can be read all at once or in windows of startIndex and numResults.
 * Tree structure is changed through descriptors: insert, update, reparent, clip and delete. Every
 * method reports failure with DataBackendException.
 */
package com.ibm.mm.server.persistence.rdbms.dao;

import com.ibm.mashups.user.Group;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.model.FragmentDB;
import com.ibm.mm.server.persistence.rdbms.model.NavNodeContentAndThemeDB;
import com.ibm.mm.server.persistence.rdbms.model.NavNodeState;
import com.ibm.mm.server.persistence.rdbms.model.NavigationNodeDB;
import com.ibm.mm.server.persistence.rdbms.model.PageNavDataDB;
import com.ibm.mm.server.persistence.rdbms.model.TopologyDescriptorDB;

import java.util.List;

public interface NavigationDao {

	static final String COPYRIGHT = "Licensed Materials - Property of ExampleSoft, , (C) 5724-U69 Copyright ExampleSoft Ltd. 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with ExampleSoft Ltd."; //$NON-NLS-1$

	public NavigationNodeDB insertPage(NavigationNodeDB pageDB) throws DataBackendException;
	/**
	 * Takes a NavNodeState with the page and returns a NavigationNodeDB, in the same shape as the
	 * layout node update.
	 */
	public NavigationNodeDB updatePage(NavNodeState modified, NavigationNodeDB page) throws DataBackendException;
	/**
	 * Page content is written as a FragmentDB, separately from the page record. updateMetadata
	 * below also takes a fragment.
	 */
	public void updatePageContent(FragmentDB fragmentDB) throws DataBackendException;
	public NavigationNodeDB findPage(String oid) throws DataBackendException;

	/**
	 * Finds a page fragment using a pageID.
	 * 
	 * @param pageID pageID
	 * @return FragmentDB found.
	 * @throws DataBackendException if fails.
	 */
	public FragmentDB findPageFragment(String pageID) throws DataBackendException;
	
	/**
	 * Finds a page fragment using a pageID and user.
	 * 
	 * @param pageID pageID
	 * @param user user
	 * @return FragmentDB found.
	 * @throws DataBackendException if fails.
	 */
	public FragmentDB findPageFragment(String pageID, User user) throws DataBackendException;
		
	/**
	 * Returns raw bytes for an oid, without the FragmentDB wrapper that findPageFragment returns.
	 */
	public byte[] findContent(String oid) throws DataBackendException;
	public List<NavigationNodeDB> findPageSet(List<String> oids) throws DataBackendException;
	/**
	 * Overload of findPage that also takes treePageOid; the one-argument form takes only the page
	 * oid.
	 */
	public NavigationNodeDB findPage(String pageOid, String treePageOid) throws DataBackendException;
	public NavigationNodeDB findPageByTD(TopologyDescriptorDB td) throws DataBackendException;
	public String readPageOwner(String pageOid) throws DataBackendException;
	/**
	 * Returns community ids as Strings for a page oid and a list of group oids.
	 */
	public List<String> findCommunityIdsViaAclForParticipant(String pageOid, List<String> groupOids) throws DataBackendException;
	public List<String> findTreePageIds(String treeOid) throws DataBackendException;
	public List<NavigationNodeDB> findPagesViaCommunities(List<String> communityOids, List<String> excludedOids) throws DataBackendException;
	/**
	 * pageExists is overloaded: this form takes a tree oid too, while the one-argument form below
	 * takes a single oid.
	 */
	public boolean pageExists(String pageId, String treeOid) throws DataBackendException;
	public void deletePage(TopologyDescriptorDB topologyDescriptorDB) throws DataBackendException;
	public TopologyDescriptorDB insertTopologyDescriptor(TopologyDescriptorDB topologyDescriptorDB) throws DataBackendException;
	public void updateTopologyDescriptor(TopologyDescriptorDB topologyDescriptorDB) throws DataBackendException;
	/**
	 * Children are listed by page id and owner, while the single descriptor lookup after it takes
	 * a whole TopologyDescriptorDB.
	 */
	public List<TopologyDescriptorDB> findChildrenTdByPageAndOwner(String pageId, String owner)  throws DataBackendException;
	public TopologyDescriptorDB findTopologyDescByPageAndOwner(TopologyDescriptorDB topologyDescriptorDB) throws DataBackendException;
	public void deleteTreeNode(TopologyDescriptorDB topologyDescriptorDB) throws DataBackendException;
	/**
	 * Navigation data for one page is keyed by page id and tree owner. The children read takes a
	 * whole PageNavDataDB instead of the two strings.
	 */
	public PageNavDataDB findPageNavDataByPageAndTreeOwner(String pageId, String treeOwner) throws DataBackendException;
	public List<PageNavDataDB> readPageNavDataChildrenByTreeOwnerAndPage(PageNavDataDB pageNavDataDB) throws DataBackendException;
	/**
	 * Needs both the current and the new parent ids, as in the layout tree.
	 */
	public void changeNodeParent(String tdID, String currentParentNodeID, String newParentNodeID) throws DataBackendException;
	public void clipTreeNode(TopologyDescriptorDB topologyDescriptorDB) throws DataBackendException;
	public void updateMetadata(FragmentDB fragment) throws DataBackendException;
	/**
	 * Takes the User and that user's Group list together and returns full page records, not oids.
	 */
	public List<NavigationNodeDB> readSharedPages(User user, List<Group> groups) throws DataBackendException;

	/*
	 * Reads all page oids
	 * @return List of page oid Strings
	 */
	public List<String> readAllPages() throws DataBackendException;

	/*
	 * Reads all page oids
	 * @param startIndex start index
	 * @param numResults number of results to fetch
	 * @return List of page oid Strings
	 */
	public List<String> readAllPages(int startIndex, int numResults) throws DataBackendException;
	/**
	 * Single-oid form of pageExists, with no tree oid.
	 */
	public boolean pageExists(String oid) throws DataBackendException;

	/**
	 * Takes the same startIndex and numResults pair as the windowed readAllPages, but returns
	 * content-and-theme records instead of oid strings.
	 */
	public List<NavNodeContentAndThemeDB> readAllContentAndThemes(int startIndex, int numResults) throws DataBackendException;

}
