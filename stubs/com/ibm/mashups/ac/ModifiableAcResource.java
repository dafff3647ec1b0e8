// Stand-in for the host server's mashup API: only the members this bundle calls or implements.
package com.ibm.mashups.ac;

import com.ibm.mashups.TypedObjectID;
import com.ibm.mashups.user.Entity;

public interface ModifiableAcResource extends AcResource {

	void setLinkedResourceID(TypedObjectID id);

	void setOwner(Entity owner);

	void removeRoles();

	ModifiableRole createRole(String name);
}
