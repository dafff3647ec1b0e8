// Stand-in for the host server's mashup API: only the members this bundle calls or implements.
package com.ibm.mashups.ac;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

/**
 * Access permissions from the weakest to the strongest; each one implies those declared before it.
 */
public enum AcPermission {
	USER, EDITOR, MANAGER, ADMIN;

	/**
	 * The constant whose name is the given one (the form toString() stores), or null.
	 */
	public static AcPermission getByName(String name) {
		for (AcPermission permission : values()) {
			if (permission.name().equals(name)) {
				return permission;
			}
		}
		return null;
	}

	/**
	 * The given permission and all those it implies.
	 */
	public static Collection<AcPermission> getImplicitPermissions(AcPermission permission) {
		return EnumSet.range(USER, permission);
	}

	/**
	 * The given permissions and all those they imply; empty for null.
	 */
	public static Collection<AcPermission> getImplicitPermissions(Collection<AcPermission> permissions) {
		Set<AcPermission> result = EnumSet.noneOf(AcPermission.class);
		if (permissions != null) {
			for (AcPermission permission : permissions) {
				result.addAll(getImplicitPermissions(permission));
			}
		}
		return result;
	}
}
