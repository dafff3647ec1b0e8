// Stand-in for the host server's mashup API: only the members this bundle calls or implements.
package com.ibm.mashups.widget;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * A widget type named by a string; one instance per name, so instances compare by identity.
 */
public final class WidgetType {

	private static final ConcurrentMap<String, WidgetType> TYPES = new ConcurrentHashMap<String, WidgetType>();

	private final String name;

	private WidgetType(String name) {
		this.name = name;
	}

	/**
	 * The type of the given name (the form toString() stores), or null for null.
	 */
	public static WidgetType getWidgetType(String name) {
		if (name == null) {
			return null;
		}
		return TYPES.computeIfAbsent(name, WidgetType::new);
	}

	public String toString() {
		return name;
	}
}
