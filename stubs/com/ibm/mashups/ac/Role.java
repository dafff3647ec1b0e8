// Stand-in for the host server's mashup API: only the members this bundle calls or implements.
package com.ibm.mashups.ac;

import com.ibm.mashups.user.Entity;
import java.util.Collection;

public interface Role {

	String getName();

	Collection<AcPermission> getPermissions();

	Collection<Entity> getMembers();
}
