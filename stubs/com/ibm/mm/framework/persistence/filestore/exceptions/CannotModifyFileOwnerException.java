// Stand-in for the host server's file store API: a file (not a directory) cannot get an owner.
package com.ibm.mm.framework.persistence.filestore.exceptions;

public class CannotModifyFileOwnerException extends FileStoreException {

	private static final long serialVersionUID = 1L;

	public CannotModifyFileOwnerException(String path) {
		super(path, null);
	}
}
