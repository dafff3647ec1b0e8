// Stand-in for the host server's locale helper: only the members this bundle calls.
package com.ibm.mm.util;

import java.util.Locale;

public final class LocalHelper {

	private LocalHelper() {
	}

	/**
	 * The locale that Locale.toString() wrote, e.g. "en", "en_US" or "de_DE_EURO" ("-" is taken as
	 * a separator too); null for null.
	 */
	public static Locale getLocale(String locale) {
		if (locale == null) {
			return null;
		}
		String[] parts = locale.trim().split("[_-]", 3);
		if (parts.length == 1) {
			return new Locale(parts[0]);
		}
		if (parts.length == 2) {
			return new Locale(parts[0], parts[1]);
		}
		return new Locale(parts[0], parts[1], parts[2]);
	}
}
