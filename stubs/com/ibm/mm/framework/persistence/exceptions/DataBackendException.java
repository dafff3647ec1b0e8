// Stand-in for the host server's persistence API: the back-end failure this bundle throws.
package com.ibm.mm.framework.persistence.exceptions;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class DataBackendException extends Exception {

	private static final long serialVersionUID = 1L;

	private final Object[] args;

	private final String bundleName;

	private final transient ClassLoader loader;

	public DataBackendException(String message) {
		this(message, null, null, null, null);
	}

	public DataBackendException(String key, Object[] args) {
		this(key, args, null, null, null);
	}

	public DataBackendException(String key, Object[] args, Throwable cause) {
		this(key, args, cause, null, null);
	}

	public DataBackendException(String key, String bundleName, ClassLoader loader) {
		this(key, null, null, bundleName, loader);
	}

	public DataBackendException(String key, Object[] args, String bundleName, ClassLoader loader) {
		this(key, args, null, bundleName, loader);
	}

	public DataBackendException(String key, Object[] args, Throwable cause, String bundleName, ClassLoader loader) {
		super(key, cause);
		this.args = args;
		this.bundleName = bundleName;
		this.loader = loader;
	}

	/**
	 * The text for the key from the named bundle, formatted with the arguments; the key itself
	 * when there is no bundle or the bundle lacks the key.
	 */
	@Override
	public String getMessage() {
		String key = super.getMessage();
		if (key == null || bundleName == null) {
			return key;
		}
		try {
			ResourceBundle bundle = loader == null ? ResourceBundle.getBundle(bundleName)
					: ResourceBundle.getBundle(bundleName, Locale.getDefault(), loader);
			if (!bundle.containsKey(key)) {
				return key;
			}
			return MessageFormat.format(bundle.getString(key), args == null ? new Object[0] : args);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
