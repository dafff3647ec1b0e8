package com.ibm.mm.server.persistence.rdbms;

import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;

/**
 * singleton logger used by rdbms implementation.
 *
 */
public class RdbmsImplLogger {

	private static final String COPYRIGHT = Messages.Copyright;

	/** singleton logger used by rdbms */
	private static LogMgr s_logger = Log.get(RdbmsImplLogger.class);

	/**
	 * @return LogMgr singleton for logging to default TraceService
	 */
	public static final LogMgr get() {
		// Always returns the same instance, created when the class loads.
		return s_logger;
	}
}
