// Stand-in for the host server's file store API: a file (not a directory) cannot get roles.
package com.ibm.mm.framework.persistence.filestore.exceptions;

public class CannotModifyFileRolesException extends FileStoreException {

	private static final long serialVersionUID = 1L;

	public CannotModifyFileRolesException(String path) {
		super(path, null);
	}
}
