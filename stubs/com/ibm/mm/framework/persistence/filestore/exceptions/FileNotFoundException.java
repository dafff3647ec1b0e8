// Stand-in for the host server's file store API: no file or directory at the path.
package com.ibm.mm.framework.persistence.filestore.exceptions;

public class FileNotFoundException extends FileStoreException {

	private static final long serialVersionUID = 1L;

	public FileNotFoundException(String path, Throwable cause) {
		super(path, null, cause);
	}
}
