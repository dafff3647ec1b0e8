// Stand-in for the host server's mashup API: only the members this bundle calls or implements.
package com.ibm.mashups.ac;

public enum AcBlockType {
	INHERITANCE, PROPAGATION;

	/**
	 * The constant whose name is the given one (the form toString() stores), or null.
	 */
	public static AcBlockType getByName(String name) {
		for (AcBlockType type : values()) {
			if (type.name().equals(name)) {
				return type;
			}
		}
		return null;
	}
}
