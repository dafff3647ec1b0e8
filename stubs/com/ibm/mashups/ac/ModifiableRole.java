// Stand-in for the host server's mashup API: only the members this bundle calls or implements.
package com.ibm.mashups.ac;

import com.ibm.mashups.user.Entity;

public interface ModifiableRole extends Role {

	void addPermission(AcPermission permission);

	void addMember(Entity member);
}
