// Stand-in for the host server's mashup API: only the members this bundle calls or implements.
package com.ibm.mashups.template;

public enum TemplateType {
	USER, SYSTEM;

	/**
	 * The constant whose name is the given one (the form toString() stores), or null.
	 */
	public static TemplateType getByName(String name) {
		for (TemplateType type : values()) {
			if (type.name().equals(name)) {
				return type;
			}
		}
		return null;
	}
}
