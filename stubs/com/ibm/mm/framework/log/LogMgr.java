// Stand-in for the host server's logger: writes through a java.util.logging.Logger named after the class.
// Messages are keys of the resource bundle given to Log.get (the text itself where the bundle
// lacks the key, or no bundle was found); parameters fill {0}, {1}, ... as in MessageFormat.
// Entry/exit tracing logs at FINER, debug at FINE, warnings at WARNING, errors and fatal at SEVERE.
package com.ibm.mm.framework.log;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class LogMgr {

	private final Logger logger;
	private final String className;
	private final ResourceBundle bundle;

	LogMgr(Class<?> clazz, String bundleName) {
		className = clazz.getName();
		logger = Logger.getLogger(className);
		bundle = loadBundle(bundleName, clazz.getClassLoader());
	}

	private static ResourceBundle loadBundle(String bundleName, ClassLoader loader) {
		if (bundleName == null) {
			return null;
		}
		try {
			return ResourceBundle.getBundle(bundleName, java.util.Locale.getDefault(),
					loader != null ? loader : ClassLoader.getSystemClassLoader());
		} catch (MissingResourceException e) {
			return null;
		}
	}

	public boolean isTraceEntryExitEnabled() {
		return logger.isLoggable(Level.FINER);
	}

	public boolean isTraceDebugEnabled() {
		return logger.isLoggable(Level.FINE);
	}

	public boolean isWarnEnabled() {
		return logger.isLoggable(Level.WARNING);
	}

	public boolean isErrorEnabled() {
		return logger.isLoggable(Level.SEVERE);
	}

	public void traceEntry(String methodName, Object... params) {
		logger.entering(className, methodName, params);
	}

	public void traceExit(String methodName) {
		logger.exiting(className, methodName);
	}

	public void traceExit(String methodName, Object result) {
		logger.exiting(className, methodName, result);
	}

	public void traceDebug(String methodName, String message) {
		log(Level.FINE, methodName, message, null, null);
	}

	public void traceDebug(String methodName, String message, Object[] params) {
		log(Level.FINE, methodName, message, params, null);
	}

	public void warn(String methodName, String message) {
		log(Level.WARNING, methodName, message, null, null);
	}

	public void warn(String methodName, String message, Object[] params) {
		log(Level.WARNING, methodName, message, params, null);
	}

	public void error(String methodName, String message) {
		log(Level.SEVERE, methodName, message, null, null);
	}

	public void error(String methodName, String message, Object[] params) {
		log(Level.SEVERE, methodName, message, params, null);
	}

	public void error(String methodName, String message, Object[] params, Throwable thrown) {
		log(Level.SEVERE, methodName, message, params, thrown);
	}

	public void fatal(String methodName, String message, Object[] params) {
		log(Level.SEVERE, methodName, message, params, null);
	}

	private void log(Level level, String methodName, String message, Object[] params, Throwable thrown) {
		if (!logger.isLoggable(level)) {
			return;
		}
		LogRecord record = new LogRecord(level, message);
		record.setLoggerName(logger.getName());
		record.setSourceClassName(className);
		record.setSourceMethodName(methodName);
		record.setParameters(params);
		record.setThrown(thrown);
		if (bundle != null) {
			record.setResourceBundle(bundle);
			record.setResourceBundleName(bundle.getBaseBundleName());
		}
		logger.log(record);
	}
}
