package com.ibm.mm.server.persistence.filestore;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.ResourceType;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.framework.persistence.filestore.AbstractFileStoreInstanceHome;
import com.ibm.mm.framework.persistence.filestore.FileStoreInstance;
import com.ibm.mm.server.persistence.TypedObjectIDImpl;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * A file or folder of the file-system file store. Its id is its store path.
 */
class FileStoreInstanceImpl implements FileStoreInstance {

	private final String path;
	private final File file;
	private ObjectID objectID;
	private ObjectID user;

	FileStoreInstanceImpl(String path, File file) {
		this.path = path;
		this.file = file;
		this.objectID = new TypedObjectIDImpl(path, null, ResourceType.WEBDAV);
	}

	public Type getType() {
		return file.isDirectory() ? Type.DIRECTORY : Type.FILE;
	}

	public String getPath() {
		return path;
	}

	public URI getURI() {
		return AbstractFileStoreInstanceHome.createURI(path);
	}

	public ObjectID getObjectID() {
		return objectID;
	}

	public void setObjectID(ObjectID objectID) {
		this.objectID = objectID;
	}

	public ObjectID getUser() {
		return user;
	}

	public void setUser(ObjectID user) {
		this.user = user;
	}

	/**
	 * Nothing to write: the content lives in the file itself.
	 */
	public void store() {
	}

	/**
	 * Deletes the file, or the folder with everything in it.
	 */
	public void delete() throws DataBackendException {
		try (Stream<Path> paths = Files.walk(file.toPath())) {
			for (Path p : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
				Files.delete(p);
			}
		} catch (IOException e) {
			throw new DataBackendException("Cannot delete " + path, null, e); //$NON-NLS-1$
		}
	}

	public String toString() {
		return "[FileStoreInstanceImpl " + path + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
