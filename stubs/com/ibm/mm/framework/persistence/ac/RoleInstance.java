// Stand-in for the host server's persistence API: only the members this bundle calls or implements.
package com.ibm.mm.framework.persistence.ac;

import java.util.Collection;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.ac.AcPermission;

public interface RoleInstance {

	String getName();

	void setName(String name);

	ObjectID getResourceID();

	void addPermission(AcPermission permission);

	Collection<AcPermission> getPermissions();

	void addMember(String memberId, boolean isGroup);

	boolean removeMember(String memberId);

	Collection<? extends MemberData> getMembers();
}
