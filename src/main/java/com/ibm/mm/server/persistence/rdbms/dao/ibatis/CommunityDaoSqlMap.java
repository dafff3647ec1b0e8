/*
 * Maps community and permission operations onto named iBATIS mapped statements, run through the
 * executor that BaseDao provides for the DaoManager given at construction. Every data method has
 * the same shape: an optional trace-entry record, then one executor call with either a single key
 * or a small HashMap of named parameters, then an optional trace-exit record before returning. A
 * SQLException is logged under a statement label and rethrown as DataBackendException. That
 * exception carries a message key, the shared Messages bundle name and, except in
 * insertCommunityDefinition, the identifying values of the call. The class holds no mutable state
 * of its own.
 */
package com.ibm.mm.server.persistence.rdbms.dao.ibatis;

import com.ibatis.dao.client.DaoManager;
import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.dao.CommunityDao;
import com.ibm.mm.server.persistence.rdbms.model.CommunityDefinitionDB;
import com.ibm.mm.server.persistence.rdbms.model.PermissionDB;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Translates each CommunityDao call into exactly one mapped-statement call; nothing is kept
 * between calls.
 */
public class CommunityDaoSqlMap extends BaseDao implements CommunityDao {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, "
			+ ", (C) 5724-U69 "
			+ "Copyright Example Corp. 2008, 2010 - All Rights reserved. "
			+ "US Government Users Restricted Rights - Use, duplication or disclosure "
			+ "restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Bound to the same Messages bundle name that each DataBackendException below passes; each
	 * trace call is guarded by isTraceEntryExitEnabled, so nothing is traced when that level is
	 * off.
	 */
	private static final LogMgr LOGGER = Log.get(
			"com.ibm.mm.server.persistence.rdbms.resources.Messages",
			CommunityDaoSqlMap.class);

	/**
	 * The DaoManager goes straight to BaseDao; this class stores nothing of its own.
	 */
	public CommunityDaoSqlMap(DaoManager daoManager) {
		super(daoManager);
	}

	public void insertPermission(PermissionDB permissionEntry)
			throws DataBackendException {
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceEntry("insertPermission(PermissionDB)");
		}
		try {
			// The whole PermissionDB is the parameter object, so the insertPermission statement
			// reads its properties directly and no key map is built here.
			getSqlMapExecutor().insert("insertPermission", permissionEntry);
		} catch (SQLException e) {
			logSqlException(e, "insertPermission");
			// Only SQLException is caught and translated; any other exception leaves the method as
			// it is, and like this path it skips the exit trace. The message arguments are
			// community oid, participant uid and permissions, taken from the same entry.
			throw new DataBackendException(
					"RDBMS_PERMISSION_INSERT_ERROR_3", new Object[] {
							permissionEntry.getCommunityOid(),
							permissionEntry.getParticipantUid(),
							permissionEntry.getPermissions() },
					"com.ibm.mm.server.persistence.rdbms.resources.Messages",
					this.getClass().getClassLoader());
		}
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceExit("insertPermission(PermissionDB)");
		}
	}

	public PermissionDB readPermission(String participantUid, String communityOid)
			throws DataBackendException {
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceEntry("readPermission(participantUid,communityOid)");
		}
		PermissionDB rv = null;
		try {
			// Capacity 2 matches the two keys; the key strings must equal the parameter names in
			// the readPermission statement, since a map parameter is matched by name.
			HashMap<String, Object> clause = new HashMap<String, Object>(2);
			clause.put("participantUid", participantUid);
			clause.put("communityOid", communityOid);

			// The cast assumes the statement's result maps to PermissionDB; rv starts as null and
			// is returned exactly as the executor gives it.
			rv = (PermissionDB)getSqlMapExecutor().queryForObject(
					"readPermission", clause);
		} catch (SQLException e) {
			logSqlException(e, "readPermission");
			throw new DataBackendException("RDBMS_PERMISSION_READ_ERROR_2",
					new Object[] { participantUid, communityOid },
					"com.ibm.mm.server.persistence.rdbms.resources.Messages",
					this.getClass().getClassLoader());
		}
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceExit("readPermission(participantUid,communityOid)");
		}
		return rv;
	}

	public List<PermissionDB> readPermissionForUserAndGroups(
			String participantUid, String communityOid, List<String> groupIdList)
			throws DataBackendException {
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER
					.traceEntry("readPermissionForUserAndGroups(participantUid, String communityOid, groupIdList)");
		}

		List<PermissionDB> rv = null;
		try {
			// Capacity 3 covers participantUid, communityOid and groupIdList.
			HashMap<String, Object> clause = new HashMap<String, Object>(3);
			clause.put("participantUid", participantUid);
			clause.put("communityOid", communityOid);
			// the query expects at least one group id
			if (groupIdList.size() == 0) {
				// The placeholder goes into a separate one-element list. The caller's list must be
				// non-null, but it is not modified, so it may also be unmodifiable or shared.
				groupIdList = Collections.singletonList("");
			}
			// Example: a user in no groups arrives with an empty list, so the map holds the
			// one-element placeholder list; a user in groups g1 and g2 has their list passed as
			// given.
			clause.put("groupIdList", groupIdList);

			// queryForList yields a raw List, so this assignment is unchecked; a row of another
			// type would only fail when a caller reads it.
			rv = getSqlMapExecutor().queryForList(
					"readPermissionForUserAndGroups", clause);
		} catch (SQLException e) {
			logSqlException(e, "readPermissionsForUserAndGroups");
			// Only the participant uid goes into the message, so the failure report does not show
			// the community or the groups.
			throw new DataBackendException(
					"RDBMS_PERMISSION_READ_BYPARTIC_ERROR_1", new Object[] {
							participantUid },
					"com.ibm.mm.server.persistence.rdbms.resources.Messages",
					this.getClass().getClassLoader());
		}
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER
					.traceExit("readPermissionForUserAndGroups(participantUid, String communityOid, groupIdList)");
		}
		return rv;
	}

	public void deletePermission(String participantUid, String communityOid)
			throws DataBackendException {
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceEntry("deletePermission(participantUid,communityOid)");
		}
		try {
			HashMap<String, Object> clause = new HashMap<String, Object>(2);
			clause.put("participantUid", participantUid);
			clause.put("communityOid", communityOid);

			// Deletes by both keys; the executor's result is not checked, so the method returns
			// the same way whether or not a row matched.
			getSqlMapExecutor().delete("deletePermission", clause);
		} catch (SQLException e) {
			logSqlException(e, "deletePermission");
			throw new DataBackendException("RDBMS_PERMISSION_DELETE_ERROR_2",
					new Object[] { participantUid, communityOid },
					"com.ibm.mm.server.persistence.rdbms.resources.Messages",
					this.getClass().getClassLoader());
		}
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceExit("deletePermission(participantUid,communityOid)");
		}
	}

	public List<PermissionDB> readCommunityPermissions(String communityOid)
			throws DataBackendException {
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceEntry("readCommunityPermissions(communityOid)");
		}
		List<PermissionDB> rv = null;
		try {
			// Here the plain communityOid string is the parameter object, unlike the map used by
			// the two-key read.
			rv = getSqlMapExecutor().queryForList(
					"readCommunityPermissions", communityOid);
		} catch (SQLException e) {
			logSqlException(e, "readCommunityPermissions");
			throw new DataBackendException(
					"RDBMS_PERMISSION_READ_BYCOMMUNITY_ERROR_1",
					new Object[] { communityOid },
					"com.ibm.mm.server.persistence.rdbms.resources.Messages",
					this.getClass().getClassLoader());
		}
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceExit("readCommunityPermissions(communityOid)");
		}
		return rv;
	}

	public void deleteCommunityPermissions(String communityOid)
			throws DataBackendException {
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceEntry("deleteCommunityPermissions(communityOid)");
		}
		try {
			// Removes by community alone, whereas deletePermission needs both participant and
			// community.
			getSqlMapExecutor().delete("deleteCommunityPermissions", communityOid);
		} catch (SQLException e) {
			logSqlException(e, "deleteCommunityPermissions");
			throw new DataBackendException(
					"RDBMS_PERMISSION_DELETE_BYCOMMUNITY_ERROR_1",
					new Object[] { communityOid },
					"com.ibm.mm.server.persistence.rdbms.resources.Messages",
					this.getClass().getClassLoader());
		}
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceExit("deleteCommunityPermissions(communityOid)");
		}
	}

	public List<PermissionDB> readPermissions(String participantUid)
			throws DataBackendException {
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceEntry("readPermissions(participantUid)");
		}
		List<PermissionDB> rv = null;
		try {
			// Reads by participant alone; a failure reports the same message key as
			// readPermissionForUserAndGroups.
			rv = getSqlMapExecutor().queryForList("readPermissions",
					participantUid);
		} catch (SQLException e) {
			logSqlException(e, "readPermissions");
			throw new DataBackendException(
					"RDBMS_PERMISSION_READ_BYPARTIC_ERROR_1", new Object[] {
							participantUid },
					"com.ibm.mm.server.persistence.rdbms.resources.Messages",
					this.getClass().getClassLoader());
		}
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceExit("readPermissions(participantUid)");
		}
		return rv;
	}

	public void deletePermissions(String participantUid)
			throws DataBackendException {
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceEntry("deletePermissions(participantUid)");
		}

		try {
			// Removes every row the deletePermissions statement matches for this participant, with
			// the uid string as the parameter.
			getSqlMapExecutor().delete("deletePermissions", participantUid);
		} catch (SQLException e) {
			logSqlException(e, "deletePermissions");
			throw new DataBackendException(
					"RDBMS_PERMISSION_DELETE_BYPARTIC_ERROR_1", new Object[] {
							participantUid },
					"com.ibm.mm.server.persistence.rdbms.resources.Messages",
					this.getClass().getClassLoader());
		}
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceExit("deletePermissions(participantUid)");
		}
	}

	public CommunityDefinitionDB readCommunityDefinitionByResource(
			String resourceOid) throws DataBackendException {
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceEntry("readCommunityDefinitionByResource(resourceOid)");
		}
		CommunityDefinitionDB rv = null;
		try {
			// Looks up by resource oid, the same value that updatePagesCommunity sends as pageID.
			rv = (CommunityDefinitionDB)getSqlMapExecutor().queryForObject(
					"readCommunityByResource", resourceOid);
		} catch (SQLException e) {
			logSqlException(e, "readCommunityByResource");
			throw new DataBackendException("RDBMS_COMMDEF_READ_BYRSC_ERROR_1",
					new Object[] { resourceOid },
					"com.ibm.mm.server.persistence.rdbms.resources.Messages",
					this.getClass().getClassLoader());
		}
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceExit("readCommunityDefinitionByResource(resourceOid)");
		}
		return rv;
	}

	public CommunityDefinitionDB readCommunityDefinitionByOid(
			String communityOid) throws DataBackendException {
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceEntry("readCommunityDefinitionByOid(communityOid)");
		}
		CommunityDefinitionDB rv = null;
		try {
			// The cast assumes the readCommunityByOid result maps to CommunityDefinitionDB; rv is
			// returned as the executor gives it.
			rv = (CommunityDefinitionDB)getSqlMapExecutor().queryForObject(
					"readCommunityByOid", communityOid);
		} catch (SQLException e) {
			logSqlException(e, "readCommunityByOid");
			throw new DataBackendException("RDBMS_COMMDEF_READ_BYCOMM_1",
					new Object[] { communityOid },
					"com.ibm.mm.server.persistence.rdbms.resources.Messages",
					this.getClass().getClassLoader());
		}
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceExit("readCommunityDefinitionByOid(communityOid)");
		}
		return rv;
	}

	public List<CommunityDefinitionDB> readCommunityDefinitionsByOwner(
			String ownerUid) throws DataBackendException {
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceEntry("readCommunityDefinitionsByOwner(ownerUid)");
		}
		List<CommunityDefinitionDB> rv = null;
		try {
			// Unchecked assignment from the raw list, as in the other list reads.
			rv = getSqlMapExecutor().queryForList("readCommunitiesByOwner",
					ownerUid);
		} catch (SQLException e) {
			logSqlException(e, "readCommunitiesByOwner");
			throw new DataBackendException("RDBMS_COMMDEF_READ_BYOWNER_1",
					new Object[] { ownerUid },
					"com.ibm.mm.server.persistence.rdbms.resources.Messages",
					this.getClass().getClassLoader());
		}
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceExit("readCommunityDefinitionsByOwner(ownerUid)");
		}
		return rv;
	}

	public void insertCommunityDefinition(CommunityDefinitionDB communityDbEntry)
			throws DataBackendException {
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceEntry("insertCommunityDefinition(CommunityDefinitionDB)");
		}
		try {
			getSqlMapExecutor().insert("insertCommunity", communityDbEntry);
		} catch (SQLException e) {
			logSqlException(e, "insertCommunityEntry");
			// This constructor form takes no argument array, so the message carries no value from
			// the entry.
			throw new DataBackendException("RDBMS_COMMDEF_INSERT",
					"com.ibm.mm.server.persistence.rdbms.resources.Messages",
					this.getClass().getClassLoader());
		}
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceExit("insertCommunityDefinition(CommunityDefinitionDB)");
		}
	}

	public void updateCommunityDefinition(CommunityDefinitionDB communityDbEntry)
			throws DataBackendException {
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceEntry("updateCommunityDefinition(CommunityDefinitionDB)");
		}
		try {
			// Runs the updateCommunity statement through the executor's insert call, with the
			// whole entry as the parameter; a failure names the entry's oid.
			getSqlMapExecutor().insert("updateCommunity", communityDbEntry);
		} catch (SQLException e) {
			logSqlException(e, "updateCommunity");
			throw new DataBackendException("RDBMS_COMMDEF_UPDATE_1",
					new Object[] {communityDbEntry.getOid() },
					"com.ibm.mm.server.persistence.rdbms.resources.Messages",
					this.getClass().getClassLoader());
		}
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceExit("updateCommunityDefinition(CommunityDefinitionDB)");
		}
	}

	public void updatePagesCommunity(CommunityDefinitionDB communityDbEntry)
			throws DataBackendException {
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceEntry("updatePagesCommunity(CommunityDefinitionDB)");
		}
		
		try {
			// The map is built from the entry: its oid under communityOid and its resource oid
			// under pageID. Example: an entry with oid C and resource oid P sends {communityOid=C,
			// pageID=P}.
			HashMap<String, Object> clause = new HashMap<String, Object>(2);
			clause.put("communityOid", communityDbEntry.getOid());
			clause.put("pageID", communityDbEntry.getResourceOid());

			getSqlMapExecutor().insert("updatePagesCommunity", clause);
		} catch (SQLException e) {
			logSqlException(e, "updatePagesCommunity");
			// The message names the resource oid, not the community oid.
			throw new DataBackendException("RDBMS_COMMDEF_PAGE_UPDATE_1",
					new Object[] {communityDbEntry.getResourceOid() },
					"com.ibm.mm.server.persistence.rdbms.resources.Messages",
					this.getClass().getClassLoader());
		}
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceExit("updatePagesCommunity(CommunityDefinitionDB)");
		}
	}

	public void deleteCommunityDefinition(String communityOid)
			throws DataBackendException {
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceEntry("deleteCommunityDefinition(communityOid)");
		}
		try {
			// Deletes by community oid through the deleteCommunityByOid statement.
			getSqlMapExecutor().delete("deleteCommunityByOid", communityOid);
		} catch (SQLException e) {
			logSqlException(e, "deleteCommunityByOid");
			throw new DataBackendException("RDBMS_COMMDEF_DELETE_1",
					new Object[] { communityOid },
					"com.ibm.mm.server.persistence.rdbms.resources.Messages",
					this.getClass().getClassLoader());
		}
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceExit("deleteCommunityDefinition(communityOid)");
		}
	}

	public List<ObjectID> readResourceIdsViaAclForParticipant(String participantId)
			throws DataBackendException {
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceEntry("readResourceIdsViaAclForParticipant(participantId)");
		}
		List<ObjectID> rv = null;
		try {
			// The list is typed List<ObjectID> only by an unchecked assignment; the element type
			// depends on the statement's result mapping.
			rv = getSqlMapExecutor().queryForList(
					"readResourcesViaAclForParticipant", participantId);
		} catch (SQLException e) {
			logSqlException(e, "readResourcesViaAclForParticipant");
			throw new DataBackendException(
					"RDBMS_COMMDEF_READ_RSRCBYPARTIC_1",
					new Object[] { participantId },
					"com.ibm.mm.server.persistence.rdbms.resources.Messages",
					this.getClass().getClassLoader());
		}
		if (LOGGER.isTraceEntryExitEnabled()) {
			LOGGER.traceExit("readResourceIdsViaAclForParticipant(participantId)");
		}
		return rv;
	}
}
