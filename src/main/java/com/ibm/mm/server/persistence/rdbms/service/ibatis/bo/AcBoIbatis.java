/*
 * Forwards access-control operations to the AcDao taken from the shared DAO factory. Each method
 * passes its argument to the DAO method of the same name and returns that method's result
 * unchanged, adding no checks or state. Resources, roles and members can be inserted and deleted,
 * and resources and roles can also be updated, but members have no update. Reads return one
 * resource by OID, or a list for a set of OIDs given together with a user and their groups.
 */
package com.ibm.mm.server.persistence.rdbms.service.ibatis.bo;

import com.ibm.mashups.user.Group;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.dao.AcDao;
import com.ibm.mm.server.persistence.rdbms.model.AcMemberDB;
import com.ibm.mm.server.persistence.rdbms.model.AcResourceDB;
import com.ibm.mm.server.persistence.rdbms.model.AcRoleDB;

import java.util.List;

public class AcBoIbatis extends BaseBoIbatis {
	
	private static final String COPYRIGHT = 
		"Licensed Materials - Property of IBM, , " + //$NON-NLS-1$
		"(C) 5724-U69 " + //$NON-NLS-1$
		"Copyright IBM Corp. 2008, 2010" + //$NON-NLS-1$
		" - All Rights reserved. US Government Users Restricted Rights - " + //$NON-NLS-1$
		"Use, duplication or disclosure restricted by GSA ADP Schedule " + //$NON-NLS-1$
		"Contract with IBM Corp."; //$NON-NLS-1$
	
    /**
     * This variable is a reference to the access control data access object.  It is used to access
     * and modify access control resources, roles and members at the data layer.
     */
    private AcDao _acDao = null;

    /**
     * Creates the access control business object.
     * 
     * @param executionContext
     * @throws DataBackendException
     */
	public AcBoIbatis(ExecutionContext executionContext) throws DataBackendException {
		super(executionContext);
		// The DAO is fetched once here and kept for the object's lifetime; getDaoFactory is
		// declared to throw DataBackendException, which then propagates out of the constructor.
		_acDao = getDaoFactory().getAcDao();
    }

	public void insertResource(AcResourceDB resourceDB) throws DataBackendException{
		_acDao.insertResource(resourceDB);
	}
	public void updateResource(AcResourceDB resourceDB) throws DataBackendException {
		_acDao.updateResource(resourceDB);
	}
	public void deleteResource(AcResourceDB resourceDB) throws DataBackendException {
		_acDao.deleteResource(resourceDB);
	}
	
	public void insertRole(AcRoleDB roleDB) throws DataBackendException{
		_acDao.insertRole(roleDB);
	}
	public void deleteRole(AcRoleDB roleDB) throws DataBackendException {
		_acDao.deleteRole(roleDB);
	}
	public void updateRole(AcRoleDB roleDB) throws DataBackendException {
		_acDao.updateRole(roleDB);
	}
	
	public void insertMember(AcMemberDB memberDB) throws DataBackendException{
		_acDao.insertMember(memberDB);
	}
	
	public void deleteMember(AcMemberDB id) throws DataBackendException {
		_acDao.deleteMember(id);
	}
	
	public AcResourceDB readFullAcByOid (String resourceOid) throws DataBackendException {
		return _acDao.readFullAcByOid(resourceOid);
	}
	
	/**
	 * The user and groups are handed to the DAO together with the OID list, unchanged; this class
	 * neither checks any of them for null nor alters the returned list.
	 */
	public List<AcResourceDB> readFullAcByOidSet(List<String> resourceOids, User user, List<Group> groups) throws DataBackendException {
		return _acDao.readFullAcByOidSet(resourceOids, user, groups);
	}
	
}
