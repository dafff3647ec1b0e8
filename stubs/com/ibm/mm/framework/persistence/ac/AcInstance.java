// Stand-in for the host server's persistence API: only the members this bundle calls or implements.
package com.ibm.mm.framework.persistence.ac;

import java.util.Collection;
import java.util.List;

import com.ibm.mashups.TypedObjectID;
import com.ibm.mashups.ac.AcBlockType;
import com.ibm.mashups.ac.AcPermission;
import com.ibm.mashups.ac.RoleBlock;
import com.ibm.mashups.user.Group;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.persistence.Resource;

public interface AcInstance extends Resource {

	RoleInstance createRole(String roleName);

	RoleBlock createRoleBlock(AcBlockType blockType, AcPermission permission);

	boolean removeRole(RoleInstance role);

	List<? extends RoleInstance> getRoles();

	/** Raw, so that the implementation's List<? extends RoleBlock> and callers' List<RoleBlock> both fit. */
	@SuppressWarnings("rawtypes")
	List getRoleBlocks();

	TypedObjectID getLinkedResourceID();

	void setLinkedResourceID(TypedObjectID linkedResourceID);

	String getOwner();

	void setOwner(String owner);

	Collection<AcPermission> getMemberAccess(User user, List<Group> groups);

	Collection<AcPermission> getMemberAccessSkipOwnership(User user, List<Group> groups);
}
