// Stand-in for the host server's string helpers: only the members this bundle calls.
package com.ibm.mm.framework.util;

import java.text.MessageFormat;

public final class StringUtil {

	private StringUtil() {
	}

	/** Fills {0}, {1}, ... of the pattern with the arguments, as MessageFormat does. */
	public static String format(String pattern, Object... args) {
		return MessageFormat.format(pattern, args);
	}
}
