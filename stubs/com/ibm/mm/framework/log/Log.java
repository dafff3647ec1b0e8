// Stand-in for the host server's log factory: hands out LogMgr instances over java.util.logging.
package com.ibm.mm.framework.log;

public final class Log {

	private Log() {
	}

	/** A LogMgr for the class whose messages are keys of the named resource bundle. */
	public static LogMgr get(String bundleName, Class<?> clazz) {
		return new LogMgr(clazz, bundleName);
	}

	/** A LogMgr for the class whose messages are plain text. */
	public static LogMgr get(Class<?> clazz) {
		return new LogMgr(clazz, null);
	}
}
