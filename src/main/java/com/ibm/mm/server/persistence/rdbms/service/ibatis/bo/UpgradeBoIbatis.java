/*
 * Exposes upgrade-time database operations by forwarding each call to an UpgradeDao taken from the
 * base class's DAO factory when the object is built. Some calls read data sets such as pages with
 * content, a widget URL to icon map, community definitions and permissions. Others change or
 * remove data in bulk. No method adds logic or ordering of its own, so any order the upgrade steps
 * need is up to the caller.
 */
package com.ibm.mm.server.persistence.rdbms.service.ibatis.bo;

import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.dao.UpgradeDao;
import com.ibm.mm.server.persistence.rdbms.model.CommunityDefinitionDB;
import com.ibm.mm.server.persistence.rdbms.model.NavNodeContentDB;
import com.ibm.mm.server.persistence.rdbms.model.PermissionDB;

import java.util.List;
import java.util.Map;

public class UpgradeBoIbatis extends BaseBoIbatis {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, " +
	", (C) 5724-U69 Copyright Example Corp. 2008, 2010 - All Rights reserved. " +
	"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    
    /**
     * Set in the constructor after super(ctx) and used by every method.
     */
    private UpgradeDao _upgradeDao = null;
    
    public UpgradeBoIbatis(final ExecutionContext ctx) throws DataBackendException {
        super(ctx);
        _upgradeDao = getDaoFactory().getUpgradeDao();
    }
    
    public void upgradeAll() throws DataBackendException {
    	_upgradeDao.upgradeAll();
    }

    public List<String> getAllPagesWithContent() throws DataBackendException {
        return _upgradeDao.getAllPagesWithContent();
    }

    public Map<String, String> getWidgetUrlToIcon() throws DataBackendException {
		return _upgradeDao.getWidgetUrlToIcon();
    }

    public void deleteLikeCatalogEntry(String catUrl) throws DataBackendException {
    	_upgradeDao.deleteLikeCatalogEntry(catUrl);
    }
    
	public List<CommunityDefinitionDB> getAllCommunityDefinitions() throws DataBackendException{
    	return _upgradeDao.getAllCommunityDefinitions();
    }
    
    public List<PermissionDB> getAllPermissions() throws DataBackendException{
    	return _upgradeDao.getAllPermissions();
    }
    
    /**
     * Takes no arguments and forwards straight to the DAO; nothing in this method limits what is
     * removed.
     */
    public void deleteAllResources() throws DataBackendException{
    	_upgradeDao.deleteAllResources();
    }
    
	public void updateNodeContent(NavNodeContentDB nodeContent)
			throws DataBackendException {
		_upgradeDao.updateNodeContent(nodeContent);
	} 
	public void updateCategoryKeys() throws DataBackendException{
		_upgradeDao.updateCategoryKeys();
	}
}
