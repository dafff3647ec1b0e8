package com.ibm.mm.server.persistence.rdbms.service.ibatis.bo;

import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.dao.CommunityDao;
import com.ibm.mm.server.persistence.rdbms.dao.NavigationDao;
import com.ibm.mm.server.persistence.rdbms.model.CommunityDefinitionDB;
import com.ibm.mm.server.persistence.rdbms.model.NavNodeState;
import com.ibm.mm.server.persistence.rdbms.model.NavigationNodeDB;
import com.ibm.mm.server.persistence.rdbms.model.PermissionDB;

import java.util.ArrayList;
import java.util.List;

/**
 * Community business object. Most methods pass straight to the CommunityDao, while deleteCommunity
 * and the definition writes also change pages.
 */
public class CommunityBoIbatis extends BaseBoIbatis {
	
	private static final String COPYRIGHT = 
		"Licensed Materials - Property of IBM, , " + //$NON-NLS-1$
		"(C) 5724-U69 " + //$NON-NLS-1$
		"Copyright IBM Corp. 2008, 2010" + //$NON-NLS-1$
		" - All Rights reserved. US Government Users Restricted Rights - " + //$NON-NLS-1$
		"Use, duplication or disclosure restricted by GSA ADP Schedule " + //$NON-NLS-1$
		"Contract with IBM Corp."; //$NON-NLS-1$

    /**
     * This variable is a reference to the community data access object.  It is used to access
     * and modify community data at the data layer.
     */
    private CommunityDao _commDao = null;
    
    /**
     * When a community is deleted, the pages which belong to that community must be update to remove
     * the homeCommunityId setting.  This reference to the navigation DAO allows that.
    */
    private NavigationDao _navDao = null;

    /**
     * Creates the community business object.
     * 
     * @param executionContext
     * @throws DataBackendException
     */
	public CommunityBoIbatis(ExecutionContext executionContext) throws DataBackendException {
		super(executionContext);
		// Only the community DAO is fetched here. The navigation DAO is fetched on the first
		// deleteCommunity call and kept for later calls.
		_commDao = getDaoFactory().getCommunityDao();
    }

	public void insertPermission(PermissionDB permissionDB) throws DataBackendException{
		_commDao.insertPermission(permissionDB);
	}
	
	/**
	 * Looks up by community and user only. Permissions that involve groups come from
	 * readPermissionForUserAndGroups.
	 */
	public PermissionDB readPermission(String communityId, String userOid)throws DataBackendException {
		return _commDao.readPermission(communityId, userOid);
	}

	@SuppressWarnings("unchecked")
	public List<PermissionDB> readPermissionForUserAndGroups(String communityId, String userOid, List<String> groups)throws DataBackendException {
		return _commDao.readPermissionForUserAndGroups(communityId, userOid, groups);
	}
	
	public void deletePermission(String communityId, String userOid) throws DataBackendException {
		_commDao.deletePermission(communityId, userOid);
	}
	
	@SuppressWarnings("unchecked")
	public List<PermissionDB> readCommunityPermissions(String communityOid) throws DataBackendException {
		return _commDao.readCommunityPermissions(communityOid);
	}
	
	/**
	 * When a community is deleted, in addition to cleaning up the permission entries
	 * of users, groups, etc, pages that belong to this community need to be updated
     * to remove the homeCommunityId set for them.  That update is handled here.
	 */
	public void deleteCommunity(String communityOid) throws DataBackendException {
		// first the permission entries
		_commDao.deleteCommunityPermissions(communityOid);
		// second the definition
		_commDao.deleteCommunityDefinition(communityOid);
				
		// get the navigation DAO used for page updates
		if (_navDao == null) {
			_navDao = getDaoFactory().getNavigationDao();
		}
		
		// get the list of pages
		List<String> communityIds = new ArrayList<String>();
		communityIds.add(communityOid);
        List<String> collectionIds = new ArrayList<String>();  // just to use the getPages call
		// The lookup takes a community list and a collection list. Only the community list carries
		// a value, so pages are found through this one community.
		List<NavigationNodeDB> pages = _navDao.findPagesViaCommunities(communityIds, collectionIds);
		// set the update parts. only want to update the home community settings
		NavNodeState stateUpdate = new NavNodeState();
		stateUpdate.setModified("p_content");
		// Each page is cleared and written on its own, and the same state object is reused for
		// every page. When no pages are found, nothing is updated.
		for (NavigationNodeDB nodeDB : pages) {
			nodeDB.setCommunityId(null);
		    // Do the update
		    _navDao.updatePage(stateUpdate, nodeDB);
		}
	}

	public List<PermissionDB> readPermissions(String userOid)throws DataBackendException {
		return _commDao.readPermissions(userOid);
	}
	
	/**
	 * Takes only the community id, unlike deletePermission, which also takes a user.
	 */
	public void deletePermissions(String communityId) throws DataBackendException {
		_commDao.deletePermissions(communityId);		
	}
	
	public void updateCommunityDefinition(CommunityDefinitionDB defDB) throws DataBackendException {
		_commDao.updateCommunityDefinition(defDB);
		// The definition is written first, and then its pages are updated through
		// updatePagesCommunity.
		_commDao.updatePagesCommunity(defDB);
	}
	
	public void insertCommunityDefinition(CommunityDefinitionDB defDB) throws DataBackendException {
		_commDao.insertCommunityDefinition(defDB);		
		// As in updateCommunityDefinition, the pages are updated only after the definition is
		// written.
		_commDao.updatePagesCommunity(defDB);
	}
	
	public CommunityDefinitionDB readCommunityDefinitionByResource (String resourceOid) throws DataBackendException {
		return _commDao.readCommunityDefinitionByResource(resourceOid);
	}
	
	public CommunityDefinitionDB readCommunityDefinitionByOid (String communityOid) throws DataBackendException { 
		return _commDao.readCommunityDefinitionByOid(communityOid);
	}
	
	@SuppressWarnings("unchecked")
	public List<CommunityDefinitionDB> readCommunityDefinitionsByOwner (String ownerOid) throws DataBackendException {
		return _commDao.readCommunityDefinitionsByOwner(ownerOid);
	}
	
	public List<ObjectID> readResourceIdsViaAclForParticipant (String userOid) throws DataBackendException {
		return _commDao.readResourceIdsViaAclForParticipant(userOid);
	}
	
}
