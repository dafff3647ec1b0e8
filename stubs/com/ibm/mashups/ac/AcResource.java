// Stand-in for the host server's mashup API: only the members this bundle calls or implements.
package com.ibm.mashups.ac;

import com.ibm.mashups.user.Entity;
import java.util.List;

public interface AcResource {

	List<Role> getRoles();

	Entity getOwner();
}
