// Stand-in for the host server's file store API: the owner and roles read from an
// access-control.xml file by AccessControlParser.
package com.ibm.mm.framework.persistence.filestore;

import java.util.Collection;

import com.ibm.mashups.ac.Role;
import com.ibm.mashups.user.User;

public class ACLResult {

	private final User owner;

	private final Collection<Role> roles;

	public ACLResult(User owner, Collection<Role> roles) {
		this.owner = owner;
		this.roles = roles;
	}

	/** The owner named in the file, or null. */
	public User getOwner() {
		return owner;
	}

	/** The roles listed in the file; empty when it lists none. */
	public Collection<Role> getRoles() {
		return roles;
	}
}
