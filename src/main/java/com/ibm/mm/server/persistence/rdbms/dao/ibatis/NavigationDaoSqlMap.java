/*
 * Stores and reads navigation pages, their locale and metadata descriptors, and the topology
 * descriptors that place pages in per-owner trees, by mapping each operation onto named iBatis
 * mapped statements run through the executor that BaseDao supplies. Each SQLException caught here
 * is passed to logSqlException and rethrown as a DataBackendException, usually carrying a message
 * key plus the owner and page ids involved. Page lookups go through findPageSet or findPageByTD,
 * which then call addMetadata, so a page list costs one page query and one metadata query. The
 * only shared state is the static logger.
 */
package com.ibm.mm.server.persistence.rdbms.dao.ibatis;

import com.ibatis.dao.client.DaoManager;
import com.ibatis.sqlmap.client.SqlMapExecutor;
import com.ibm.mashups.user.Group;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.Platform;
import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.dao.NavigationDao;
import com.ibm.mm.server.persistence.rdbms.model.FragmentDB;
import com.ibm.mm.server.persistence.rdbms.model.LocaleOwnerDescriptorDB;
import com.ibm.mm.server.persistence.rdbms.model.MetadataOwnerDescriptorDB;
import com.ibm.mm.server.persistence.rdbms.model.NavNodeContentAndThemeDB;
import com.ibm.mm.server.persistence.rdbms.model.NavNodeState;
import com.ibm.mm.server.persistence.rdbms.model.NavigationNodeDB;
import com.ibm.mm.server.persistence.rdbms.model.PageNavDataDB;
import com.ibm.mm.server.persistence.rdbms.model.TopologyDescriptorDB;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * DAO implementation for access to data for Navigation resources in the RDBMS database.
 */
public class NavigationDaoSqlMap extends BaseDao implements NavigationDao {
	
	private static final String COPYRIGHT = "Licensed Materials - Property of Acme, , "
		+ "(C) 5724-U69 Copyright Acme Ltd. 2008, 2010 - All Rights reserved. "
		+ "US Government Users Restricted Rights - Use, duplication or disclosure "
		+ "restricted by GSA ADP Schedule Contract with Acme Ltd.";


    /**
     * Trace and debug output for every method goes through this logger, and each call is guarded
     * by an isTrace...Enabled check so the argument arrays and strings are only built when tracing
     * is on.
     */
    private static final LogMgr LOGGER = Log.get("com.ibm.mm.server.persistence.rdbms.resources.Messages",NavigationDaoSqlMap.class);

	/**
	 * The DaoManager is handed to BaseDao, which owns access to the SQL map executor used by every
	 * method here.
	 */
	public NavigationDaoSqlMap(DaoManager daoManager) {
		super(daoManager);
	}

	/**
	 * @see com.ibm.mm.server.persistence.rdbms.dao.NavigationDao#insertPage(com.ibm.mm.server.persistence.rdbms.model.NavigationNodeDB)
	 */
	public NavigationNodeDB insertPage(NavigationNodeDB  navigationNodeDB) throws DataBackendException {
		// Entry tracing records the owner id and oid, so navigationNodeDB must not be null even
		// before the database is touched.
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceEntry("insertPage", new Object[] {navigationNodeDB.getOwnerId(), navigationNodeDB.getOid()} );
		
		try {
			SqlMapExecutor sqlMap = this.getSqlMapExecutor();
			// Statements issued after startBatch are queued and only sent when executeBatch runs,
			// so a page with three locales is sent as one page insert followed by three locale
			// inserts in one round.
			sqlMap.startBatch(); //start batch
			this.getSqlMapExecutor().insert("insertPage",navigationNodeDB);
			// A null locale array means only the page row is written; an empty array behaves the
			// same because the loop body never runs.
			LocaleOwnerDescriptorDB[] locale = navigationNodeDB.getLocales();
			if( locale != null ){
				for( int idx = 0; idx < locale.length; idx++ ){
					sqlMap.insert("insertNavNodeLocaleDescriptor", locale[idx]);	
				}
			}
			
			
			// If executeBatch throws, the SQLException is turned into RDBMS_PAGE_INSERT_ERROR_2
			// below; the passed-in node is returned unchanged on success.
			sqlMap.executeBatch(); //execute all batched statements at once
						
		} catch (SQLException e) {
			this.logSqlException(e, "insertPage");
			// The error carries getPageOid while the entry trace used getOid, so both accessors
			// are read from the same node during a failing insert.
			throw new DataBackendException("RDBMS_PAGE_INSERT_ERROR_2", new Object[] {navigationNodeDB.getOwnerId(),navigationNodeDB.getPageOid()} ,"com.ibm.mm.server.persistence.rdbms.resources.Messages",this.getClass().getClassLoader());
		}
		
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceExit("insertPage");
		return navigationNodeDB;
	}

	/**
	 * @see com.ibm.mm.server.persistence.rdbms.dao.NavigationDao#updatePage(com.ibm.mm.server.persistence.rdbms.model.NavNodeState, com.ibm.mm.server.persistence.rdbms.model.NavigationNodeDB)
	 */
	public NavigationNodeDB updatePage(NavNodeState navNodeState, NavigationNodeDB navigationNodeDB)
			throws DataBackendException {
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceEntry("updatePage");
		
		try {
			SqlMapExecutor sqlMap = this.getSqlMapExecutor();
			
 			// The page row is rewritten only when the body or content was marked modified; a state
 			// with neither flag and no locale flag causes no write at all and the node is returned
 			// as given.
 			if( navNodeState.isModified("p_body") || navNodeState.isModified("p_content") )
				this.getSqlMapExecutor().update("updatePage",navigationNodeDB);
 			
			// Locales are replaced wholesale rather than merged: every locale row for this oid and
			// owner is deleted, then each current locale is inserted again. For example, a node
			// with locales en and de and only p_locale modified produces one delete and two
			// inserts, and no page update.
			if( navNodeState.isModified("p_locale")){
				
				String ownerOid = navigationNodeDB.getOwnerId();
				HashMap parameter = new HashMap(2);
				parameter.put("oid", navigationNodeDB.getOid() );
				parameter.put("ownerOid", ownerOid);
				// The delete runs before the inserts so a locale that was dropped from the node
				// does not survive, and a re-added one does not collide with its old row.
				sqlMap.delete("deleteNavNodeLocaleDescriptor", parameter);

				LocaleOwnerDescriptorDB[] locale = navigationNodeDB.getLocales();
				if( locale != null ){
					// Each descriptor is stamped with the node's owner id before insert, so the
					// inserted rows always match the owner used by the delete above; a null array
					// leaves the page with no locale rows.
					for( LocaleOwnerDescriptorDB loc:locale ){
						loc.setOwnerOid( ownerOid );
						sqlMap.insert("insertNavNodeLocaleDescriptor", loc);
					}	
				}
			}
		} catch (SQLException e) {
			this.logSqlException(e, "updatePage");
			throw new DataBackendException("RDBMS_PAGE_UPDATE_ERROR_2", new Object[] {navigationNodeDB.getOwnerId(),navigationNodeDB.getPageOid()},"com.ibm.mm.server.persistence.rdbms.resources.Messages",this.getClass().getClassLoader());
		}
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceExit("updatePage");
		return navigationNodeDB;
	}

	/**
	 * @see com.ibm.mm.server.persistence.rdbms.dao.NavigationDao#updatePageContent(com.ibm.mm.server.persistence.rdbms.model.FragmentDB)
	 */
	public void updatePageContent(FragmentDB navigationNodeDB) throws DataBackendException {
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceEntry("updatePageContent()");
		
		try {
			SqlMapExecutor sqlMap = this.getSqlMapExecutor();
			// Only the statement named updatePageContent runs; locales and metadata of the
			// fragment are not touched here (updateMetadata handles metadata).
			sqlMap.update("updatePageContent",navigationNodeDB);
		} catch (SQLException e) {
			this.logSqlException(e, "updateNode");
			throw new DataBackendException("RDBMS_PAGE_UPDATE_ERROR_2", new Object[] {navigationNodeDB.getOwnerId(),navigationNodeDB.getPageOid()},"com.ibm.mm.server.persistence.rdbms.resources.Messages",this.getClass().getClassLoader());
		}
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceExit("updatePageContent()");
		
	}

	/**
	 * @see com.ibm.mm.server.persistence.rdbms.dao.NavigationDao#findPage(java.lang.String)
	 */
	public NavigationNodeDB findPage(String pageId ) throws DataBackendException {
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceEntry("findPage(pageOid)");
		NavigationNodeDB navigationNodeDB = null;
		try {
			// The findNode statement may return several rows for one page, which
			// buildNavigationNodeDB folds into a single node object.
			List navNodeList = this.getSqlMapExecutor().queryForList("findNode", pageId);
			// When no rows are found the built node can be null, in which case addMetadata returns
			// at once and this method returns null.
			navigationNodeDB = NavigationNodeDB.buildNavigationNodeDB(navNodeList);
			
			// Get all the MetaData in one go for the Page.
			addMetadata(navigationNodeDB);	
		} catch (SQLException e) {
			this.logSqlException(e, "findPage");
			throw new DataBackendException("RDBMS_PAGE_FINDBYID_ERROR_1", new Object[] {pageId} ,"com.ibm.mm.server.persistence.rdbms.resources.Messages",this.getClass().getClassLoader());
		}
		
		
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceExit("findPage(pageOid)");
		return navigationNodeDB;
	}

	/**
	 * @see com.ibm.mm.server.persistence.rdbms.dao.NavigationDao#findPageFragment(java.lang.String)
	 */
	public FragmentDB findPageFragment(String pageId) throws DataBackendException {
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceEntry("findPageFragment(pageOid)");
		FragmentDB fragmentDB = null;
		try {
			// Lookup by page id alone, with no owner filter; buildFragment turns the row list into
			// one FragmentDB, cast because the builder's declared type is wider.
			List fragmentList = this.getSqlMapExecutor().queryForList("findPageFragment", pageId);
			fragmentDB = (FragmentDB)FragmentDB.buildFragment(fragmentList);
		} catch (SQLException e) {
			this.logSqlException(e, "findPageFragment");
			throw new DataBackendException("RDBMS_PAGE_FINDBYID_ERROR_1", new Object[] {pageId} ,"com.ibm.mm.server.persistence.rdbms.resources.Messages",this.getClass().getClassLoader());
		}
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceExit("findPageFragment(pageOid)");
		return fragmentDB;
	}

	/*
	 * Looks up a page fragment that is owned by the given user.
	 */
	public FragmentDB findPageFragment(String pageId, User user) throws DataBackendException {
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceEntry("findPageFragment(pageOid, User)");
		FragmentDB fragmentDB = null;
		try {
			SqlMapExecutor executor =  this.getSqlMapExecutor() ;
			HashMap paramMap = new HashMap(2);
			// The owner filter is the identifier of the user's object ID, so a page owned by
			// someone else yields no rows and the built fragment reflects that empty list.
			paramMap.put("ownerId",user.getObjectID().getIdentifier());
			paramMap.put("pageId",pageId);

			List fragmentList = executor.queryForList("findPageFragmentWithOwner", paramMap);	
			fragmentDB = (FragmentDB)FragmentDB.buildFragment(fragmentList);
		} catch (SQLException e) {
			this.logSqlException(e, "findPageFragment, User");
			throw new DataBackendException("RDBMS_PAGE_FINDBYID_ERROR_1", new Object[] {pageId} ,"com.ibm.mm.server.persistence.rdbms.resources.Messages",this.getClass().getClassLoader());
		}
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceExit("findPageFragment(pageOid, User)");
		return fragmentDB;
	}
	
	/**
	 * @see com.ibm.mm.server.persistence.rdbms.dao.NavigationDao#findContent(java.lang.String)
	 */
	public byte[] findContent(String pageId ) throws DataBackendException {
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceEntry("findContent(pageId)");
		FragmentDB fragmentDB = null;
		try {
			// findContent maps at most one row; queryForObject returns null when the page does not
			// exist.
			fragmentDB = (FragmentDB)this.getSqlMapExecutor().queryForObject("findContent", pageId);
		} catch (SQLException e) {
			this.logSqlException(e, "findContent");
			throw new DataBackendException("RDBMS_PAGEWITHCONTENT_FINDBYID_ERROR_1", new Object[] {pageId} ,"com.ibm.mm.server.persistence.rdbms.resources.Messages",this.getClass().getClassLoader());
		}

		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceExit("findContent(pageOid,boolean)");
		// A missing page gives null rather than an empty array, so callers must check before
		// reading the bytes.
		return fragmentDB != null ? fragmentDB.getContent() : null;
	}	
	
	/**
	 * @see com.ibm.mm.server.persistence.rdbms.dao.NavigationDao#findPageSet(java.util.List)
	 */
	public List <NavigationNodeDB> findPageSet( List <String>  idSet ) throws DataBackendException {
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceEntry("findPageSet(idSet)");
		List <NavigationNodeDB> navigationNodeDBList = null;
		// A null or empty id list skips the query entirely and returns null, not an empty list;
		// findPagesViaCommunities and readSharedPages avoid calling this with no ids.
		if( idSet != null && !idSet.isEmpty() ) {
			try {
				HashMap parameter = new HashMap();
				parameter.put("oidList", idSet);
				// The id list is passed under the key oidList, which the mapped statement iterates
				// to build its set of ids; the raw rows are then regrouped by
				// buildNavigationNodeDBList into one node per page.
				navigationNodeDBList = (List<NavigationNodeDB>)this.getSqlMapExecutor().queryForList("findPageSet", parameter);
				// After regrouping, one batched metadata read fills every node, instead of one
				// metadata query per page.
				navigationNodeDBList = NavigationNodeDB.buildNavigationNodeDBList(navigationNodeDBList);

				// get all the metadata for the listed pages in one call
				if ( navigationNodeDBList != null && !navigationNodeDBList.isEmpty())
					addMetadata(navigationNodeDBList);
			} catch (SQLException e) {
				this.logSqlException(e, "findPageSet");
				throw new DataBackendException("RDBMS_PAGESET_FIND_ERROR_0" ,"com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass().getClassLoader());
			}
		}	
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceExit("findPageSet(idSet)");
		return navigationNodeDBList;
	}

	/**
	 * @see com.ibm.mm.server.persistence.rdbms.dao.NavigationDao#findPage(java.lang.String, java.lang.String)
	 */
	public NavigationNodeDB findPage(String ownerId, String pageId ) throws DataBackendException {
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceEntry("findPage(ownerId,pageId)");
		// A throwaway TopologyDescriptorDB carries just the owner and page ids so this overload
		// can reuse findPageByTD, including its metadata loading.
		TopologyDescriptorDB topologyDescriptorDB = new TopologyDescriptorDB();
		topologyDescriptorDB.setOwnerOid(ownerId);
		topologyDescriptorDB.setPageOid(pageId);
		NavigationNodeDB navigationNodeDB = findPageByTD(topologyDescriptorDB);
		
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceExit("findPage(ownerId,pageId)");
		return navigationNodeDB;
	}

	/**
	 * @see com.ibm.mm.server.persistence.rdbms.dao.NavigationDao#pageExists(java.lang.String, java.lang.String)
	 */
	public boolean pageExists(String ownerId, String pageId) throws DataBackendException {
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceEntry("pageExists(ownerId,pageId)");
		boolean idFound = false;
		try {
			HashMap parameter = new HashMap(2);
			parameter.put("ownerId",ownerId);
			parameter.put("pageId",pageId);
			// checkForPage returns the matching id or null, so existence is decided purely by a
			// non-null result for the given owner and page pair.
			String id = (String) this.getSqlMapExecutor().queryForObject("checkForPage", parameter);
			if( id != null )
				idFound = true;
		} catch (SQLException e) {
			this.logSqlException(e, "pageExists");
			throw new DataBackendException("RDBMS_PAGE_EXISTENCECHECK_ERROR_2", new Object[] {ownerId, pageId} ,"com.ibm.mm.server.persistence.rdbms.resources.Messages",this.getClass().getClassLoader());
		}
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceExit("pageExists(ownerId,pageId)");
		return idFound;
	}
	
	/**
	 * @see com.ibm.mm.server.persistence.rdbms.dao.NavigationDao#readPageOwner(java.lang.String)
	 */
	public String readPageOwner(String pageId) throws DataBackendException {
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceEntry("readPageOwner");
		String ownerId = null;
		try {
			// The owner id is read by page id alone; null is returned when the page does not
			// exist.
			ownerId = (String)this.getSqlMapExecutor().queryForObject("readPageOwner",pageId);
		} catch (SQLException e) {
			this.logSqlException(e, "findPageByTD");
			throw new DataBackendException("RDBMS_PAGE_FIND_OWNER_1", new Object[] {pageId} ,"com.ibm.mm.server.persistence.rdbms.resources.Messages",this.getClass().getClassLoader());
		}
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceExit("findPageByTD(TopologyDescriptorDB)");
		return ownerId;
	}
	

	/**
	 * @see com.ibm.mm.server.persistence.rdbms.dao.NavigationDao#findPageByTD(com.ibm.mm.server.persistence.rdbms.model.TopologyDescriptorDB)
	 */
	public NavigationNodeDB findPageByTD(TopologyDescriptorDB topologyDescriptorDB) throws DataBackendException {
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceEntry("findPageByTD(TopologyDescriptorDB)");
		NavigationNodeDB navigationNodeDB = null;
		List navNodeList = null;
		try {
			// Only the query sits inside the try, so a failure here becomes
			// RDBMS_PAGE_FIND_ERROR_2, while a failure while reading metadata below surfaces as
			// addMetadata's own RDBMS_METADATA_READ_ERROR_1.
			navNodeList = this.getSqlMapExecutor().queryForList("findPage", topologyDescriptorDB);
		} catch (SQLException e) {
			this.logSqlException(e, "findPageByTD");
			throw new DataBackendException("RDBMS_PAGE_FIND_ERROR_2", new Object[] {topologyDescriptorDB.getOwnerOid(), topologyDescriptorDB.getPageOid()} ,"com.ibm.mm.server.persistence.rdbms.resources.Messages",this.getClass().getClassLoader());
		}
		// Multiple rows for the same page are merged into one node; an empty result builds a null
		// node and addMetadata then does nothing.
		navigationNodeDB = NavigationNodeDB.buildNavigationNodeDB(navNodeList);
		
		// Get all the MetaData in one go for the Page.
		addMetadata(navigationNodeDB);
		
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceExit("findPageByTD(TopologyDescriptorDB)");
		return navigationNodeDB;
	}

	/**
	 * @see com.ibm.mm.server.persistence.rdbms.dao.NavigationDao#findTreePageIds(java.lang.String)
	 */
	public List<String> findTreePageIds(String treeOwnerId) throws DataBackendException {
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceEntry("findTreePageIds(treeOwnerId)");
		List<String> pageIds = null;
		try {
			// Returns the page ids found for the tree owner in whatever order the mapped statement
			// defines.
			pageIds = (List<String>) this.getSqlMapExecutor().queryForList("findTreePageIds",treeOwnerId);
		} catch (SQLException e) {
			this.logSqlException(e, "findTreePageIds");
			throw new DataBackendException("RDBMS_TREEID_FIND_ERROR_1", new Object[] {treeOwnerId} ,"com.ibm.mm.server.persistence.rdbms.resources.Messages",this.getClass().getClassLoader());
		}
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceExit("findTreePageIds(treeOwnerId)");
		return pageIds;
	}

	/**
	 * @see com.ibm.mm.server.persistence.rdbms.dao.NavigationDao#findCommunityIdsViaAclForParticipant(java.lang.String, java.util.List)
	 */
	public List<String> findCommunityIdsViaAclForParticipant(String rbacId, List<String> groupIdList) throws DataBackendException {
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceEntry("findCommunityIdsViaAclForParticipant(participantId,groupIdList)");
		List <String> communityIdList = null;
		try {
			HashMap parameter = new HashMap(2);
			parameter.put("participantId",rbacId);
			// An empty group list gets a single empty-string entry added in place, so the list
			// handed to the query always has at least one element; the caller's list object is
			// changed by this.
			if( groupIdList.size() == 0 )
				groupIdList.add("");
			parameter.put("groupIdList",groupIdList);
			// The participant id and group ids are both passed so the statement can match
			// communities by either the participant directly or any of its groups.
			communityIdList = (List<String>) this.getSqlMapExecutor().queryForList("findCommunityIdsViaParticipant",parameter);
		} catch (SQLException e) {
			this.logSqlException(e, "findCommunityIdsViaAclForParticipant");
			throw new DataBackendException("RDBMS_COMMNITIES_LOOKUP_ERROR_1", new Object[] {rbacId} ,"com.ibm.mm.server.persistence.rdbms.resources.Messages",this.getClass().getClassLoader());
		}
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceExit("findCommunityIdsViaAclForParticipant(participantId,groupIdList)");
		return communityIdList;
	}

	/**
	 * @see com.ibm.mm.server.persistence.rdbms.dao.NavigationDao#findPagesViaCommunities(java.util.List, java.util.List)
	 */
	public List<NavigationNodeDB> findPagesViaCommunities(List <String> communityIdList, List<String> pageIdFilterList)
			throws DataBackendException {
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceEntry("findPagesViaCommunities(communityIdList,pageFilterList)");
		List <NavigationNodeDB> navNodeList = null;
		try {
			HashMap parameter = new HashMap(1);
			//sets dummy in list if the list is empty
			if( communityIdList.size() == 0 )
				communityIdList.add("");
			// Both lists are padded the same way when empty, and both belong to the caller, which
			// sees the added entry afterwards.
			if( pageIdFilterList.size() == 0 )
				pageIdFilterList.add("");
			parameter.put("communityIdList",communityIdList );
			parameter.put("pageIdList",pageIdFilterList );
			// This first query returns only page ids; the full pages are then loaded through
			// findPageSet, which also attaches metadata.
			List <String> pageIdList = (List <String>)this.getSqlMapExecutor().queryForList("findPagesViaCommunity", parameter);
			// No matching ids gives a new empty list rather than null, unlike findPageSet, which
			// returns null for an empty id set.
			if( pageIdList != null && pageIdList.size() != 0 )
				navNodeList = findPageSet( pageIdList );
			else
				navNodeList = new ArrayList<NavigationNodeDB>();
		} catch (SQLException e) {
			this.logSqlException(e, "findPagesViaCommunities");
			throw new DataBackendException("RDBMS_PAGEFORCOMMUNITIES_LOOKUP_ERROR_0", "com.ibm.mm.server.persistence.rdbms.resources.Messages"  ,this.getClass().getClassLoader());
		}
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceExit("findPagesViaCommunities(communityIdList,pageFilterList)");
		return navNodeList;
	}

	
	/**
	 * Collects the pages shared with a user or with any of the given groups by building one list
	 * of entity ids and then loading the matching pages with their metadata.
	 */
	public List<NavigationNodeDB> readSharedPages( User user, List<Group> searchGroups ) throws DataBackendException {
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceEntry("readSharedPages");
		List <NavigationNodeDB> navNodeList = null;
		try {
			HashMap parameter = new HashMap(1);
			// The user's own identifier is always the first entry, so the list passed to the query
			// is never empty even when searchGroups is empty.
			ArrayList <String> entityIdList = new ArrayList<String>();
			entityIdList.add(user.getObjectID().getIdentifier());
			
			// The configured all-authenticated group id is read once per call and compared against
			// each group below.
			String allGroupId = Platform.getInstance().getConfigService().getString("com.ibm.mashups.allAuthGroupId");
			for (Group group : searchGroups) {
				if (LOGGER.isTraceDebugEnabled())
					LOGGER.traceDebug("readSharedPages", "groupIdentifier: " + group.getObjectID().getIdentifier());
				String internalMemberUidId = group.getObjectID().getIdentifier();
				// Group ids other than the all-authenticated group are translated through
				// AccountDaoSqlMap.getInternalMemberUid before use. For example, user u1 with the
				// all-authenticated group and group g2 yields the list u1, the configured id
				// unchanged, then the internal uid for g2.
				if (!allGroupId.equals(internalMemberUidId))
					internalMemberUidId = AccountDaoSqlMap.getInternalMemberUid(group.getObjectID().getIdentifier(), true);
				if (LOGGER.isTraceDebugEnabled())
					LOGGER.traceDebug("readSharedPages", "internalMemberUidId: " + internalMemberUidId);
				entityIdList.add(internalMemberUidId);
			}
			parameter.put("entityIdList", entityIdList);
			// The query returns page ids only; when ids come back, findPageSet loads the pages and
			// their metadata in two further queries.
			List <String> pageIdList = (List <String>)this.getSqlMapExecutor().queryForList("readSharedPages", parameter);
			// An empty result returns a new empty list, so callers never get null from this method
			// on success.
			if( pageIdList != null && pageIdList.size() != 0 )
				navNodeList = findPageSet( pageIdList );
			else
				navNodeList = new ArrayList<NavigationNodeDB>();
		} catch (SQLException e) {
			this.logSqlException(e, "readSharedPages");
			throw new DataBackendException("RDBMS_READ_SHARED_PAGES", new Object[] {}, "com.ibm.mm.server.persistence.rdbms.resources.Messages"  ,this.getClass().getClassLoader());
		}
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceExit("readSharedPages");
		return navNodeList;
		
	}
	
	
	
	/**
	 * @see com.ibm.mm.server.persistence.rdbms.dao.NavigationDao#deletePage(com.ibm.mm.server.persistence.rdbms.model.TopologyDescriptorDB)
	 */
	public void deletePage(TopologyDescriptorDB topologyDescriptorDB) throws DataBackendException {
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceEntry("deletePage(TopologyDescriptorDB)");
		try {
			SqlMapExecutor sqlMap = this.getSqlMapExecutor();
			// The page row is deleted first, then its metadata descriptors, both keyed by the page
			// oid and owner from the descriptor; each delete is a separate statement, not a batch.
			sqlMap.delete("deletePage",topologyDescriptorDB);
			
			HashMap parameter = new HashMap(2);
			parameter.put("oid", topologyDescriptorDB.getPageOid() );
			parameter.put("ownerOid", topologyDescriptorDB.getOwnerOid());
			// Metadata rows are removed with the same parameter shape that updateMetadata uses, so
			// both methods clear exactly the same set of rows.
			sqlMap.delete("deletePageMetadataDescriptors", parameter);
			
		} catch (SQLException e) {
			this.logSqlException(e, "deletePage");
			throw new DataBackendException("RDBMS_PAGE_DELETE_ERROR_2", new Object[] {topologyDescriptorDB.getOwnerOid(), topologyDescriptorDB.getPageOid()} ,"com.ibm.mm.server.persistence.rdbms.resources.Messages",this.getClass().getClassLoader());
		}
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceExit("deletePage(TopologyDescriptorDB)");
	}

	/**
	 * @see com.ibm.mm.server.persistence.rdbms.dao.NavigationDao#insertTopologyDescriptor(com.ibm.mm.server.persistence.rdbms.model.TopologyDescriptorDB)
	 */
	public TopologyDescriptorDB insertTopologyDescriptor(TopologyDescriptorDB topologyDescriptorDB) throws DataBackendException {
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceEntry("insertTopologyDescriptor");
		TopologyDescriptorDB retTopologyDescriptorDB = null;
		try {
			// The return value is whatever the mapped insert statement yields, cast to
			// TopologyDescriptorDB, which may be null when the statement returns no object.
			retTopologyDescriptorDB = (TopologyDescriptorDB) this.getSqlMapExecutor().insert("insertTopologyDescriptor",topologyDescriptorDB);
		} catch (SQLException e) {
			this.logSqlException(e, "insertTopologyDescriptor");
			throw new DataBackendException("RDBMS_TREE_INSERT_ERROR_3", new Object[] {topologyDescriptorDB.getOwnerOid(), topologyDescriptorDB.getPageOid(), topologyDescriptorDB.getParentOid()} ,"com.ibm.mm.server.persistence.rdbms.resources.Messages",this.getClass().getClassLoader());
		}
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceExit("insertTopologyDescriptor");
		return retTopologyDescriptorDB;
	}

	/**
	 * @see com.ibm.mm.server.persistence.rdbms.dao.NavigationDao#updateTopologyDescriptor(com.ibm.mm.server.persistence.rdbms.model.TopologyDescriptorDB)
	 */
	public void updateTopologyDescriptor(TopologyDescriptorDB topologyDescriptorDB) throws DataBackendException {
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceEntry("updateTopologyDescriptor(TopologyDescriptorDB)");
		try {
			this.getSqlMapExecutor().update("updateTopologyDescriptor",topologyDescriptorDB);
		} catch (SQLException e) {
			this.logSqlException(e, "insertTopologyDescriptor");
			throw new DataBackendException("RDBMS_TREE_UPDATE_ERROR_3", new Object[] {topologyDescriptorDB.getOwnerOid(), topologyDescriptorDB.getPageOid(), topologyDescriptorDB.getParentOid()} ,"com.ibm.mm.server.persistence.rdbms.resources.Messages",this.getClass().getClassLoader());
		}
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceExit("updateTopologyDescriptor(TopologyDescriptorDB)");
	}

	/**
	 * @see com.ibm.mm.server.persistence.rdbms.dao.NavigationDao#findChildrenTdByPageAndOwner(java.lang.String, java.lang.String)
	 */
	public List<TopologyDescriptorDB> findChildrenTdByPageAndOwner(String parentPageId,String treeOwnerId) throws DataBackendException {
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceEntry("findChildrenTdByPageAndOwner(TopologyDescriptorDB)");
		List <TopologyDescriptorDB> tdList = null;
		try {
			HashMap parameterMap = new HashMap(2);
			// A null tree owner is sent to the query as an empty string, so the parameter map
			// always contains both keys.
			parameterMap.put("pageId", parentPageId);
			//a missing tree owner is passed as empty string
			if( treeOwnerId == null )
				parameterMap.put("ownerId", "" );
			else
				parameterMap.put("ownerId", treeOwnerId);
			// Returns the topology descriptors whose parent is the given page within the given
			// owner's tree.
			tdList = (List<TopologyDescriptorDB>)this.getSqlMapExecutor().queryForList("findChildrenTDByOwnerAndPage",parameterMap);
		} catch (SQLException e) {
			this.logSqlException(e, "findChildrenTdByOwner");
			throw new DataBackendException("RDBMS_TREE_CHILDREAD_ERROR_2", new Object[] {parentPageId, treeOwnerId} ,"com.ibm.mm.server.persistence.rdbms.resources.Messages",this.getClass().getClassLoader());
		}
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceExit("findChildrenTdByPageAndOwner(TopologyDescriptorDB)");
		return tdList;
	}
	
	/**
	 * @see com.ibm.mm.server.persistence.rdbms.dao.NavigationDao#findTopologyDescByPageAndOwner(com.ibm.mm.server.persistence.rdbms.model.TopologyDescriptorDB)
	 */
	public TopologyDescriptorDB findTopologyDescByPageAndOwner(TopologyDescriptorDB td) throws DataBackendException {
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceEntry("findTopologyDescByPageAndOwner(TopologyDescriptorDB)");
		
		TopologyDescriptorDB tdDB = null;
		// A null descriptor returns null straight away, so the exit trace is not written in that
		// case.
		if( td == null )
			return null;
		try {
			//find TopologyDescriptor for Page(oid) + Owner(id) pair 
			tdDB = (TopologyDescriptorDB)this.getSqlMapExecutor().queryForObject("findTDByOwnerAndPage",td);
		} catch (SQLException e) {
			this.logSqlException(e, "findTDByOwnerAndPage");
			throw new DataBackendException("RDBMS_TREE_READ_ERROR_2", new Object[] {td.getOwnerOid(), td.getPageOid()} ,"com.ibm.mm.server.persistence.rdbms.resources.Messages",this.getClass().getClassLoader());
		}

		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceExit("findTopologyDescByPageAndOwner(TopologyDescriptorDB)");
		return tdDB;
	}
	
	/**
	 * @see com.ibm.mm.server.persistence.rdbms.dao.NavigationDao#findPageNavDataByPageAndTreeOwner(java.lang.String, java.lang.String)
	 */
	public PageNavDataDB findPageNavDataByPageAndTreeOwner(String pageId, String treeOwnerId) throws DataBackendException {
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceEntry("findPageNavDataByPageAndTreeOwner(pageId,treeOwnerId)");
		PageNavDataDB pageNavDataDB = null;
		try {
			// The two fixed root ids are answered without a database query: a PageNavDataDB is
			// built in memory with the tree owner as both page owner and tree owner.
			if( "USER_NAVTREE_ROOT_OID000000000000000".equals(pageId) || "USER_NAVTREE_OPTOUT_NODE_ROOT_OID000".equals(pageId)) { 
				pageNavDataDB = new PageNavDataDB();
				pageNavDataDB.setPageId(pageId);
				pageNavDataDB.setPageOwnerId(treeOwnerId);
				pageNavDataDB.setTreeOwnerId(treeOwnerId);
				// The main root gets the fixed all-zero string as its parent id.
				pageNavDataDB.setParentId("000000000000000000000000000000000000");
				// The opt-out root instead gets the main root id as its parent, placing it one
				// level below that root.
				if( "USER_NAVTREE_OPTOUT_NODE_ROOT_OID000".equals(pageId))
					pageNavDataDB.setParentId("USER_NAVTREE_ROOT_OID000000000000000");
			} else {
				HashMap paramMap = new HashMap(2);
				paramMap.put("pageId", pageId);
				paramMap.put("treeOwnerId", treeOwnerId);
				// Any other page is looked up by page id and tree owner; null is returned when no
				// row matches.
				pageNavDataDB = (PageNavDataDB)this.getSqlMapExecutor().queryForObject("readPageNavDataByTreeOwnerAndPageId", paramMap);
			}
		} catch (SQLException e) {
			this.logSqlException(e, "readPageNavDataByTreeOwnerAndPageId");
			throw new DataBackendException("RDBMS_NAVIGATIONDATA_READ_ERROR_2", new Object[] {treeOwnerId, pageId} ,"com.ibm.mm.server.persistence.rdbms.resources.Messages",this.getClass().getClassLoader());
		}
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceExit("findPageNavDataByPageAndTreeOwner(pageId,treeOwnerId)");
		return pageNavDataDB;
	}
	
	/**
	 * @see com.ibm.mm.server.persistence.rdbms.dao.NavigationDao#readPageNavDataChildrenByTreeOwnerAndPage(com.ibm.mm.server.persistence.rdbms.model.PageNavDataDB)
	 */
	public List <PageNavDataDB> readPageNavDataChildrenByTreeOwnerAndPage(PageNavDataDB pageNavDataDB) throws DataBackendException {
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceEntry("readPageNavDataChildrenByTreeOwnerAndPage(PageNavDataDB)");
		List <PageNavDataDB> pageData = null;
		try {
			// The passed PageNavDataDB itself is the query parameter, so its tree owner and page
			// id select the children.
			pageData = (List <PageNavDataDB>)this.getSqlMapExecutor().queryForList("readPageNavDataChildrenByTreeOwnerAndPage", pageNavDataDB);
		} catch (SQLException e) {
			this.logSqlException(e, "readPageNavDataChildrenByTreeOwnerAndPage");
			throw new DataBackendException("RDBMS_NAVIGATIONDATACHILD_READ_ERROR_2", new Object[] {pageNavDataDB.getTreeOwnerId(), pageNavDataDB.getPageId()} ,"com.ibm.mm.server.persistence.rdbms.resources.Messages",this.getClass().getClassLoader());
		}

		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceExit("readPageNavDataChildrenByTreeOwnerAndPage(PageNavDataDB)");
		return pageData;
	}
	
	/**
	 * @see com.ibm.mm.server.persistence.rdbms.dao.NavigationDao#changeNodeParent(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void changeNodeParent(String treeOwnerId,String nodeToChange, String targetParent) throws DataBackendException {
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceEntry("changeNodeParent(origTD,newParentId)");
		try {
			HashMap parameterMap = new HashMap(3);
			parameterMap.put("treeOwnerId", treeOwnerId);
			parameterMap.put("pageId", nodeToChange);
			parameterMap.put("newParentId", targetParent);
			// Only the parent pointer of one node within one owner's tree is changed; children of
			// that node keep pointing at it and so move along with it.
			this.getSqlMapExecutor().update("changeNodeParent", parameterMap);
		} catch (SQLException e) {
			this.logSqlException(e, "changeNodeParent");
			// Unlike most methods here, the failure carries only the SQL message text, with no
			// message key or ids.
			throw new DataBackendException(e.getMessage());
		}
		
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceExit("changeNodeParent(origTD,newParentId)");
	}
	
	/**
	 * @see com.ibm.mm.server.persistence.rdbms.dao.NavigationDao#deleteTreeNode(com.ibm.mm.server.persistence.rdbms.model.TopologyDescriptorDB)
	 */
	public void deleteTreeNode(TopologyDescriptorDB topologyDescriptorDB) throws DataBackendException {
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceEntry("deleteTreeNode(TopologyDescriptorDB)");
		try {
			// Removes the single tree entry identified by the descriptor; page rows and metadata
			// are not deleted here.
			this.getSqlMapExecutor().delete("deleteTreeNode", topologyDescriptorDB);
		} catch (SQLException e) {
			this.logSqlException(e, "deleteTreeNode");
			throw new DataBackendException("RDBMS_TREE_DELETE_ERROR_2", new Object[] {topologyDescriptorDB.getOwnerOid(), topologyDescriptorDB.getPageOid()}  ,"com.ibm.mm.server.persistence.rdbms.resources.Messages",this.getClass().getClassLoader());
		}
		
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceExit("deleteTreeNode(TopologyDescriptorDB)");
	}
	
	/**
	 * @see com.ibm.mm.server.persistence.rdbms.dao.NavigationDao#clipTreeNode(com.ibm.mm.server.persistence.rdbms.model.TopologyDescriptorDB)
	 */
	public void clipTreeNode(TopologyDescriptorDB origTD) throws DataBackendException {
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceEntry("clipTreeNode(TopologyDescriptorDB)");
		try {
			// Runs the clipTreeNode update with the given descriptor as its parameter; failures
			// carry only the SQL message text.
			this.getSqlMapExecutor().update("clipTreeNode", origTD);
		} catch (SQLException e) {
			this.logSqlException(e, "reparentTreeNode");
			throw new DataBackendException(e.getMessage());
		}
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceExit("clipTreeNode(TopologyDescriptorDB)");
	}
	
	/**
	 * Replaces all metadata of one page: every descriptor for the page oid and owner is deleted,
	 * then each descriptor in the fragment is inserted as given.
	 */
	public void updateMetadata(FragmentDB fragment) throws DataBackendException{
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceEntry("updateMetadata(NavigationNodeDB)");
		try {
			SqlMapExecutor sqlMap = this.getSqlMapExecutor();
			
			HashMap parameter = new HashMap(2);
			parameter.put("oid", fragment.getPageOid() );
			parameter.put("ownerOid", fragment.getOwnerId());
			// Deleting first means a null or empty metadata array leaves the page with no metadata
			// at all.
			sqlMap.delete("deletePageMetadataDescriptors", parameter);
			
			// Descriptors are inserted as they are, without setting their owner, so each must
			// already carry the page and owner it belongs to.
			MetadataOwnerDescriptorDB[] metadata = fragment.getMetadata();
			if( metadata != null ){
				for( MetadataOwnerDescriptorDB data:metadata ){
					sqlMap.insert("insertPageMetadataDescriptor", data);
				}	
			}
			
			
		} catch (SQLException e) {
			this.logSqlException(e, "updateMetadata");
			throw new DataBackendException("RDBMS_PAGE_UPDATE_ERROR_2", new Object[] {fragment.getOwnerId(),fragment.getPageOid()},"com.ibm.mm.server.persistence.rdbms.resources.Messages",this.getClass().getClassLoader());
		}
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceExit("updateMetadata(NavigationNodeDB)");
	}
	/**
	 * Add metadata (Map) to a PageDB object.
	 */
	public void addMetadata(NavigationNodeDB navigationNodeDB) throws DataBackendException {
		if (LOGGER.isTraceEntryExitEnabled())
			LOGGER.traceEntry( "addMetadata(nodeDB)");
		
		// A null node returns early, which lets callers pass the possibly null result of
		// buildNavigationNodeDB without checking; the exit trace is skipped then.
		if (navigationNodeDB == null)
			return;
		
		try {
			
			SqlMapExecutor sqlMap = this.getSqlMapExecutor();
			
			// Metadata is selected by owner id and page oid, the same pair under which
			// updateMetadata writes it.
			HashMap parameter = new HashMap(2);
			parameter.put("ownerId", navigationNodeDB.getOwnerId() );
			parameter.put("pageId", navigationNodeDB.getPageOid());
			
			List <MetadataOwnerDescriptorDB> metadataList = null;
			// An empty result still replaces the node's metadata with an empty map; only a null
			// list leaves the node unchanged.
			metadataList = sqlMap.queryForList("readPageMetadata", parameter);
			if( metadataList == null )  //if no metadata -> leave the node unchanged
				return;
			HashMap metaMap = new HashMap(metadataList.size());
			// Rows become name-to-value entries; when two rows share a name, the later one in
			// result order wins because HashMap.put overwrites.
			for( MetadataOwnerDescriptorDB data:metadataList ){
				metaMap.put(data.getName(), data.getValue());
			}
			// The node's metadata is replaced by this fresh map rather than merged with anything
			// it held before.
			navigationNodeDB.setMetadata(metaMap); 
			
		} catch (SQLException e) {
			this.logSqlException(e, "addMetadata");
			throw new DataBackendException("RDBMS_METADATA_READ_ERROR_1", new Object[] {},"com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass().getClassLoader());
		}
		
		if (LOGGER.isTraceEntryExitEnabled())
			LOGGER.traceExit("addMetadata(nodeDB)");		
	}
	
	
	/**
	 * Add metadata (Map) to each of the given DB objects, read in a single query.
	 */
	public void addMetadata(List <NavigationNodeDB> navigationNodeDBs) throws DataBackendException {
		// Reads metadata for many nodes in one query and hands each node its own name-to-value
		// map.
		if (LOGGER.isTraceEntryExitEnabled())
			LOGGER.traceEntry( "addMetadata(nodeDBs)");
		
		// A null or empty list returns early, so the batch query never runs with an empty id list.
		if( navigationNodeDBs == null || navigationNodeDBs.isEmpty())
			return;
		
		try {
			
			SqlMapExecutor sqlMap = this.getSqlMapExecutor();
			
			HashMap parameter = new HashMap();
			// Ids are taken from getOid, and the rows returned are matched back to nodes by their
			// resource oid.
			ArrayList <String> pageIdList = new ArrayList <String>(); 
			for( NavigationNodeDB navigationNodeDB:navigationNodeDBs )
				pageIdList.add(navigationNodeDB.getOid());
			parameter.put("pageIdList", pageIdList);
			
			List <MetadataOwnerDescriptorDB> metadataList = null;
			// The statement receives every page id at once under pageIdList; a null result leaves
			// all nodes unchanged.
			metadataList = sqlMap.queryForList("batchReadPageMetadata", parameter);
			if( metadataList == null )  //if no metadata -> leave the nodes unchanged
				return;
			// Every node gets an empty map up front, so a page without metadata ends up with an
			// empty map instead of keeping its old value. For nodes p1 and p2 with rows (p1,a,1)
			// and (p1,b,2), p1 gets {a=1, b=2} and p2 gets an empty map.
			HashMap batchResultMap = new HashMap();
			for( NavigationNodeDB navigationNodeDB:navigationNodeDBs )
			{
				HashMap metaMap = new HashMap();
				batchResultMap.put(navigationNodeDB.getOid(), metaMap); 
			}
			// Each row is filed under its page's map; duplicate names for one page keep the last
			// value seen.
			for( MetadataOwnerDescriptorDB data:metadataList ){
				((HashMap)batchResultMap.get(data.getResourceOid())).put(data.getName(), data.getValue()); 
			}
			// Nodes that share the same oid are given the same map object.
			for( NavigationNodeDB navigationNodeDB:navigationNodeDBs )
				navigationNodeDB.setMetadata((HashMap)batchResultMap.get(navigationNodeDB.getOid()));
			
		} catch (SQLException e) {
			this.logSqlException(e, "addMetadata");
			throw new DataBackendException("RDBMS_METADATA_READ_ERROR_1", new Object[] {},"com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass().getClassLoader());
		}
		
		if (LOGGER.isTraceEntryExitEnabled())
			LOGGER.traceExit("addMetadata(nodeDBs)");		
    }

	/**
	 * Read all page IDs.
	 */
	public List<String> readAllPages() throws DataBackendException {
		// Without skip or max, every page id matching findAllPages is loaded into memory in one
		// list.
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceEntry("readAllPages");
		List<String> pageIdList = null;
		try {
			pageIdList = this.getSqlMapExecutor().queryForList("findAllPages");
		} catch (SQLException e) {
			this.logSqlException(e, "readAllPages");
			throw new DataBackendException("RDBMS_READ_ALL_PAGES_ERROR", new Object[] {} ,"com.ibm.mm.server.persistence.rdbms.resources.Messages",this.getClass().getClassLoader());
		}
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceExit("readAllPages");
		return pageIdList;
	}
	
	
	/**
	 * Read all pages.
	 * Use this method to read all page IDs. 
	 * Either use it to read all pages at once (by specifying skip and max), or use it to read the pages in 
	 * batches (use the skip and max paremeters to step through the specified number of IDs) 
	 * 
	 * @param skip the number of pages to skip over
	 * @param max the max number of pages to return
	 * @return the page IDs.
	 * @throws DataBackendException
	 */
	public List<String> readAllPages(int skip, int max) throws DataBackendException {
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceEntry("readAllPages(skip, max)", new Object[] { String.valueOf(skip), String.valueOf(max) } );
		List<String> pageIdList = null;
		try {
			// The skip and max values are applied by iBatis to the findAllPages result: skip 100
			// with max 50 returns the 101st to 150th ids, so stepping skip by max pages through
			// all ids.
			pageIdList = this.getSqlMapExecutor().queryForList("findAllPages", skip, max);
		} catch (SQLException e) {
			this.logSqlException(e, "readAllPages(skip, max)");
			throw new DataBackendException("RDBMS_READ_ALL_PAGES_ERROR", new Object[] {} ,"com.ibm.mm.server.persistence.rdbms.resources.Messages",this.getClass().getClassLoader());
		}
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceExit("readAllPages(skip, max)");
		return pageIdList;
	}
	
	
	/**
	 * Checks for a page by id alone, regardless of owner.
	 */
	public boolean pageExists(String pageId) throws DataBackendException {
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceEntry("pageExists(pageId)");
		boolean idFound = false;
		try {
			// checkForPageByPage returns the id or null, so any non-null result counts as found.
			String id = (String) this.getSqlMapExecutor().queryForObject("checkForPageByPage", pageId);
			if( id != null )
				idFound = true;
		} catch (SQLException e) {
			this.logSqlException(e, "pageExists");
			throw new DataBackendException("RDBMS_PAGE_EXISTENCECHECK_ERROR_2", new Object[] {pageId} ,"com.ibm.mm.server.persistence.rdbms.resources.Messages",this.getClass().getClassLoader());
		}
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceExit("pageExists(pageId)");
		return idFound;
	}
	

	/**
	 * Read all content and theme entries.
	 * Either use it to read all entries at once (by specifying skip and max), or use it to read the entries in 
	 * batches (use the skip and max parameters to step through the specified number of entries) 
	 * 
	 * @param skip the number of entries to skip over
	 * @param max the max number of entries to return
	 * @return the content and theme entries.
	 * @throws DataBackendException
	 */
	public List<NavNodeContentAndThemeDB> readAllContentAndThemes(int skip, int max) throws DataBackendException {
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceEntry("readAllContentAndThemes(skip, max)", new Object[] { String.valueOf(skip), String.valueOf(max) } );
		List<NavNodeContentAndThemeDB> contentAndThemeList = null;
		try {
			// Paging works like readAllPages(skip, max): skip 0 with max 20 returns the first 20
			// entries, and the next batch starts at skip 20.
			contentAndThemeList = this.getSqlMapExecutor().queryForList("findAllContentAndThemes", skip, max);
		} catch (SQLException e) {
			this.logSqlException(e, "readAllContentAndThemes(skip, max)");
			throw new DataBackendException("RDBMS_READ_ALL_CONTENT_AND_THEME_ERROR", new Object[] {} ,"com.ibm.mm.server.persistence.rdbms.resources.Messages",this.getClass().getClassLoader());
		}
		if( LOGGER.isTraceEntryExitEnabled() )
			LOGGER.traceExit("readAllContentAndThemes(skip, max)");
		return contentAndThemeList;
	}


}
