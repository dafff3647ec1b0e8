// Stand-in for the host server's mashup API: only the members this bundle calls or implements.
package com.ibm.mashups;

public enum ResourceType {
	PAGE, SPACE, WEBDAV;

	/**
	 * The constant whose name is the given one (the form toString() stores), or null.
	 */
	public static ResourceType getByName(String name) {
		for (ResourceType type : values()) {
			if (type.name().equals(name)) {
				return type;
			}
		}
		return null;
	}
}
