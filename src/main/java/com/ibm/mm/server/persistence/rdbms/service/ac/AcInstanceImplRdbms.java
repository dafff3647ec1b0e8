package com.ibm.mm.server.persistence.rdbms.service.ac;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.ResourceType;
import com.ibm.mashups.TypedObjectID;
import com.ibm.mashups.ac.AcBlockType;
import com.ibm.mashups.ac.AcPermission;
import com.ibm.mashups.ac.RoleBlock;
import com.ibm.mashups.service.IdentificationService;
import com.ibm.mashups.user.AdminUser;
import com.ibm.mashups.user.Group;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.persistence.Activator;
import com.ibm.mm.framework.persistence.ac.AcInstance;
import com.ibm.mm.framework.persistence.ac.MemberData;
import com.ibm.mm.framework.persistence.ac.RoleInstance;
import com.ibm.mm.framework.persistence.exceptions.ConcurrentModificationException;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.ObjectIDImpl;
import com.ibm.mm.server.persistence.TypedObjectIDImpl;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.model.AcMemberDB;
import com.ibm.mm.server.persistence.rdbms.model.AcResourceDB;
import com.ibm.mm.server.persistence.rdbms.model.AcRoleDB;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.AcBoIbatis;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * In-memory access control record for one linked resource. acDB holds the current state and
 * originalAcDB a copy of what was last loaded or stored. store() compares the two to decide which
 * rows to insert, update or delete.
 */
public class AcInstanceImplRdbms implements AcInstance {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, , (C) 5724-U69 Copyright Example Corp. 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	private AcResourceDB acDB;
	private AcResourceDB originalAcDB;
	private ObjectID requesterId = null;
	private boolean existsInDB = false;
	private boolean resourceChanged = false;

	/**
	 * The IdentificationService
	 */
	IdentificationService idService = null;

	/**
	 * This constructor will create a new, not yet stored DB object.
	 */
	public AcInstanceImplRdbms(IdentificationService idService) {
		this.idService = idService;
		acDB = new AcResourceDB();
	}

	/**
	 * The copy taken here is the baseline that the next store() compares against.
	 */
	public AcInstanceImplRdbms(AcResourceDB acDB, IdentificationService idService) {
		this.acDB = acDB;
		this.idService = idService;
		originalAcDB = cloneAcDB(acDB);
		existsInDB = true;
	}

	/**
	 * Role changes do not set resourceChanged, because store() finds them by comparing names with
	 * the original roles.
	 */
	public void addRole(RoleInstance role) {

		AcRoleDB acdb = new AcRoleDB(role);

		acDB.getRoles().add(acdb);
	}

	public RoleInstance createRole(String roleName) {

		ObjectID roleId = idService.generateID();

		AcRoleDB role = new AcRoleDB();

		role.setName(roleName);
		// A new role is tied to this AC's linked resource oid, which is what getObjectID returns.
		role.setResourceID(getObjectID());
		role.setObjectID(roleId);

		acDB.getRoles().add(role);

		return role;
	}

	public TypedObjectID getLinkedResourceID() {
		return new TypedObjectIDImpl(acDB.getResourceOid(), null,
				getLinkedResourceType());
	}

	public ResourceType getLinkedResourceType() {
		return ResourceType.getByName(acDB.getResourceType());
	}

	/**
	 * Null for an AC that has not yet been loaded or stored.
	 */
	public List<? extends RoleInstance> getOriginalRoles() {
		if (originalAcDB == null)
			return null;
		return originalAcDB.getRoles();
	}

	public String getOwner() {
		return acDB.getOwnerUid();
	}

	/**
	 * Only valid once the AC has been loaded or stored; before that there is no original copy.
	 */
	public String getOriginalOwner() {
		return originalAcDB.getOwnerUid();
	}

	public String getOwnerLoginName() {
		throw new UnsupportedOperationException();
	}

	public List<? extends RoleInstance> getRoles() {
		return acDB.getRoles();
	}

	public boolean removeRole(RoleInstance role) {
		acDB.getRoles().remove(role);
		return true;
	}

	public RoleBlock createRoleBlock(AcBlockType blocktype,
			AcPermission acPermission) {
		AcRoleBlockImpl rb = new AcRoleBlockImpl(blocktype, acPermission);

		acDB.getRoleBlockList().add(rb);

		// Marks the resource changed so that store() updates the resource row.
		resourceChanged = true;

		return rb;
	}

	public List<? extends RoleBlock> getRoleBlocks() {
		return acDB.getRoleBlockList();
	}

	public void removeRoleBlock(RoleBlock role) {
		acDB.getRoleBlockList().remove(role);
		resourceChanged = true;
	}

	public void removeRoleBlocks() {
		acDB.getRoleBlockList().clear();
		resourceChanged = true;
	}

	public void removeRoles() {
		acDB.getRoles().clear();
	}

	/**
	 * The date must not be null. Only its millisecond value is kept.
	 */
	public void setCreated(Date date) {
		acDB.setCreated(date.getTime());
		resourceChanged = true;
	}

	public void setLastModified(Date date) {
		acDB.setModified(date.getTime());
		resourceChanged = true;
	}

	public void setLinkedResourceID(TypedObjectID linkedResourceID) {
		acDB.setResourceOid(linkedResourceID.getIdentifier());
		setLinkedResourceType(linkedResourceID.getResourceType());

		resourceChanged = true;
	}

	public void setLinkedResourceType(ResourceType linkedResourceType) {
		if (linkedResourceType != null) {
			acDB.setResourceType(linkedResourceType.toString());
		} else {
			acDB.setResourceType(null);
		}
		resourceChanged = true;
	}

	public void setOwner(String owner) {
		acDB.setOwnerUid(owner);

		resourceChanged = true;
	}

	public void setOwnerLoginName(String ownerLoginName) {
		// the login name is not kept, only the owner uid is stored
	}

	public boolean existsInDB() {
		return existsInDB;
	}

	public Date getCreated() {
		return new Date(acDB.getCreated());
	}

	public Date getLastModified() {
		return new Date(acDB.getModified());
	}

	public ObjectID getUser() {
		return requesterId;
	}

	public void setObjectID(ObjectID objectID) {
		throw new UnsupportedOperationException();
	}

	public void setUser(ObjectID userId) {
		requesterId = userId;
	}

	/**
	 * The AC has no id of its own; it is identified by the linked resource's oid.
	 */
	public ObjectID getObjectID() {
		return new ObjectIDImpl(acDB.getResourceOid());
	}

	/**
	 * Will create sub-objects of any AC if not already existing.
	 * 
	 * @throws ConcurrentModificationException
	 */
	public void store() throws DataBackendException,
			ConcurrentModificationException {
		// Runs store(ec) in a transaction of its own. On DataBackendException it rolls back and
		// rethrows.
		ExecutionContext ec = new ExecutionContext();

		try {
			ec.open();
			ec.begin();

			store(ec);

			ec.commit();
		} catch (DataBackendException dbe) {
			ec.rollback();
			throw dbe;
		} finally {
			ec.close();
		}
	}

	/**
	 * Will create sub-objects of any AC if not already existing.
	 * 
	 * @param ec 
	 * @throws DataBackendException 
	 * @throws ConcurrentModificationException
	 */
	public void store(ExecutionContext ec) throws DataBackendException, ConcurrentModificationException {

		try {
			AcBoIbatis acBO = new AcBoIbatis(ec);

			// For a new AC, the resource row is inserted first, then each role followed by its
			// members.
			if (!existsInDB) {
				// insert this all!

				acBO.insertResource(acDB);
				Iterator<AcRoleDB> i1 = acDB.getRoles().iterator();
				while (i1.hasNext()) {
					AcRoleDB role = i1.next();
					acBO.insertRole(role);
					Iterator<AcMemberDB> i2 = role.getMemberList().iterator();
					while (i2.hasNext()) {
						AcMemberDB mem = i2.next();
						acBO.insertMember(mem);
					}
				}

			} else {
				if (resourceChanged) {
					// The modification time is refreshed only when a resource-level setter ran;
					// role edits alone leave it unchanged.
					acDB.setModified(System.currentTimeMillis());
					acBO.updateResource(acDB);
				}

				// Check for all the Roles deleted in AcDB
				Map<String, AcRoleDB> originalRolesMap = new HashMap<String, AcRoleDB>();
				for (AcRoleDB original : originalAcDB.getRoles()) {
					originalRolesMap.put(original.getName(), original);
				}
				Map<String, AcRoleDB> currentRolesMap = new HashMap<String, AcRoleDB>();
				for (AcRoleDB role : acDB.getRoles()) {
					currentRolesMap.put(role.getName(), role);
				}
				for (AcRoleDB original : originalAcDB.getRoles()) {
					if (currentRolesMap.get(original.getName()) == null) {
						acBO.deleteRole(original);
					}
				}

				// Check for all the Roles added in AcDB
				Iterator<AcRoleDB> i1 = acDB.getRoles().iterator();
				while (i1.hasNext()) {
					AcRoleDB role = i1.next();
					if (originalRolesMap.get(role.getName()) == null) {
						acBO.insertRole(role);
						Iterator<AcMemberDB> i2 = role.getMemberList()
								.iterator();
						while (i2.hasNext()) {
							AcMemberDB mem = i2.next();
							acBO.insertMember(mem);
						}
						// Newly inserted roles are dropped here, leaving only roles present in
						// both versions for the member pass below.
						currentRolesMap.remove(role.getName());
					}
				}

				// Check inside each Role for each member
				Iterator<AcRoleDB> i1x = currentRolesMap.values().iterator();
				while (i1x.hasNext()) {
					AcRoleDB role = i1x.next();
					// Every role left in currentRolesMap has a namesake in the original, so
					// originalRole is never null here.
					AcRoleDB originalRole = originalRolesMap.get(role.getName());
					if (originalRole.getObjectID() != role.getObjectID()) {
						// A role recreated under an existing name takes the stored row's database
						// id, so that the update targets the existing row.
						role.setDBObjectID(originalRole.getDBObjectID());
					}
					// Check whatever is changed in role data
					if (!role.sameDataAs(originalRole)) {
						acBO.updateRole(role);
					}
					Map<String, MemberData> originalMembersMap = new HashMap<String, MemberData>();
					for (MemberData original : originalRole.getMembers()) {
						originalMembersMap.put(original.getId(), original);
					}
					Map<String, MemberData> currentMembersMap = new HashMap<String, MemberData>();
					for (MemberData data : role.getMembers()) {
						originalMembersMap.put(data.getId(), data);
					}
					// Check for all the members deleted
					for (AcMemberDB original : originalRole.getMemberList()) {
						if (!currentMembersMap.containsKey(original)) {
							acBO.deleteMember(original);
						}
					}

					// Check for all the members added
					Iterator<AcMemberDB> i2 = role.getMemberList().iterator();
					while (i2.hasNext()) {
						AcMemberDB newMember = i2.next();
						if (!originalMembersMap.containsKey(newMember)) {
							acBO.insertMember(newMember);
						}
					}

				}
			}

			// Runs only when all writes succeeded. The baseline is reset to the current state, so a
			// later store() treats the AC as existing and only looks at further changes.
			existsInDB = true; // = stored
			resourceChanged = false; // synced to database
			originalAcDB = cloneAcDB(acDB);
		} catch (DataBackendException dbe) {
			throw dbe; // caught higher up
		}
	}

	/**
	 * Roles are copied one by one through AcRoleDB's copy constructor, so later edits to acDB's
	 * roles leave the baseline as it is.
	 */
	private AcResourceDB cloneAcDB(AcResourceDB original) {
		AcResourceDB clone = new AcResourceDB();
		clone.setCreated(original.getCreated());
		clone.setModified(original.getModified());
		clone.setOwnerUid(original.getOwnerUid());
		clone.setResourceOid(original.getResourceOid());
		clone.setResourceType(original.getResourceType());
		clone.setRoleBlocks(original.getRoleBlocks());

		List<AcRoleDB> newRoles = new ArrayList<AcRoleDB>();

		for (AcRoleDB role : original.getRoles()) {
			// This does a deep clone
			newRoles.add(new AcRoleDB(role));
		}

		clone.setRoles(newRoles);

		return clone;
	}

	public void delete() throws DataBackendException,
			ConcurrentModificationException {

		// Deletes the resource row in its own transaction. Afterwards the instance counts as new,
		// so store() would insert it again. The flags are reset only after a successful delete.
		ExecutionContext ec = new ExecutionContext();
		ec.open();

		try {
			AcBoIbatis acBO = new AcBoIbatis(ec);

			ec.begin();
			acBO.deleteResource(acDB);
			ec.commit();
			// was deleted
			existsInDB = false;
			resourceChanged = false;
		} catch (DataBackendException dbe) {
			ec.rollback();
			throw dbe;
		} finally {
			ec.close();
		}

	}

	public Collection<AcPermission> getMemberAccess(User user,
			List<Group> groups) {
		// Admin users get everything implied by ADMIN, and the owner everything implied by
		// MANAGER, before role membership is looked at.
		if (user instanceof AdminUser)
			return AcPermission.getImplicitPermissions(AcPermission.ADMIN);
		if (user.getObjectID().getIdentifier().equals(acDB.getOwnerUid()))
			return AcPermission.getImplicitPermissions(AcPermission.MANAGER);
		return getMemberAccessSkipOwnership(user, groups);
	}

	/**
	 * Find out what user can do in this resource
	 * 
	 * @param user
	 * @param groups
	 * @return the permissions, or null if there are none
	 */
	public Collection<AcPermission> getMemberAccessSkipOwnership(User user, List<Group> groups) {
		// Permissions of every role the user belongs to are merged, whether membership is direct
		// or through a group. Group members match by group identifier, and a null groups list
		// means no group matches.
		Set<AcPermission> permissions = new HashSet<AcPermission>();
		String userId = user.getObjectID().getIdentifier();
		Map<String, Group> map = new HashMap<String, Group>();
		if (groups != null) {
			for (Group group : groups) {
				map.put(group.getObjectID().getIdentifier(), group);
			}
		}

		// Iterate through all the roles to see if you are a member of
		// any of that role because a role can have multiple persons in it
		for (RoleInstance role : acDB.getRoles()) {
			for (MemberData member : role.getMembers()) {
				if (member.isGroup()) {
					if (null != map.get(member.getId())) {
						// Group matches. Add all the permissions of this role
						permissions.addAll(role.getPermissions());
					}
				} else if (member.getId().equals(userId)) {
					// User matches. Add all the permissions of this role
					permissions.addAll(role.getPermissions());
				}
			}
		}
		// An empty result becomes null, so callers must treat null as no access.
		return permissions.size() == 0 ? null : permissions;
	}

	/**
	 * Get the AC for the resource id
	 * 
	 * @param resourceValue
	 * @return the AC, or null if none is stored
	 */
	public static AcInstanceImplRdbms loadAcByOid(String resourceValue)
			throws DataBackendException {

		ExecutionContext ec = new ExecutionContext();
		ec.open();
		AcInstanceImplRdbms ac = null;
		try {
			AcBoIbatis acBO = new AcBoIbatis(ec);

			ec.begin();

			AcResourceDB acDB = acBO.readFullAcByOid(resourceValue);
			// The read-only transaction is committed before the early return so that finally
			// closes a finished transaction.
			if (acDB == null) {
				ec.commit();
				return null;
			}
			IdentificationService iid = Activator.getIdentificationService();
			ac = new AcInstanceImplRdbms(acDB, iid);

			ec.commit();
		} catch (DataBackendException dbe) {
			ec.rollback();
			throw dbe;
		} finally {
			ec.close();
		}

		return ac;

	}

}
