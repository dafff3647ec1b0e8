// Stand-in for the host server's file store API: a failure of a file store operation.
package com.ibm.mm.framework.persistence.filestore.exceptions;

import com.ibm.mm.framework.persistence.exceptions.DataBackendException;

public class FileStoreException extends DataBackendException {

	private static final long serialVersionUID = 1L;

	public FileStoreException(String key, Object[] args) {
		this(key, args, null);
	}

	public FileStoreException(String key, Object[] args, Throwable cause) {
		super(key, args, cause, null, null);
	}
}
