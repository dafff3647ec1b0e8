/*
 * Declares persistence for three kinds of access-control records: resources, roles and members,
 * each passed as its own model object. Resources and roles can be inserted, updated and deleted,
 * while members can only be inserted and deleted. Reads return whole resource records, either one
 * by oid or a list for a set of oids. Every method reports failure by throwing
 * DataBackendException.
 */
package com.ibm.mm.server.persistence.rdbms.dao;

import com.ibm.mashups.user.Group;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.model.AcMemberDB;
import com.ibm.mm.server.persistence.rdbms.model.AcResourceDB;
import com.ibm.mm.server.persistence.rdbms.model.AcRoleDB;

import java.util.List;

public interface AcDao {
	
	static final String COPYRIGHT = "Licensed Materials - Property of ExampleSoft, , (C) 5724-U69 Copyright ExampleSoft Ltd. 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with ExampleSoft Ltd."; //$NON-NLS-1$

	public void insertResource(AcResourceDB pnode) throws DataBackendException;

	public void updateResource(AcResourceDB pnode) throws DataBackendException;
	
	public void deleteResource(AcResourceDB pnode) throws DataBackendException;

	public void insertRole(AcRoleDB rnode) throws DataBackendException;
	
	public void deleteRole(AcRoleDB rnode) throws DataBackendException;

	public void updateRole(AcRoleDB rnode) throws DataBackendException;

	public void insertMember(AcMemberDB mnode) throws DataBackendException;
	
	public void deleteMember(AcMemberDB mnode) throws DataBackendException;
	
	public AcResourceDB readFullAcByOid(String oid) throws DataBackendException;
	
	/**
	 * Unlike the single-oid read, this one also takes a User and a list of Group objects alongside
	 * the oids, and it returns a list instead of one record.
	 */
	public List<AcResourceDB> readFullAcByOidSet(List<String> oids, User user, List<Group> groups) throws DataBackendException;
	
}
