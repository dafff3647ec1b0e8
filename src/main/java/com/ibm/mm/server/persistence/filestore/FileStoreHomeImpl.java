package com.ibm.mm.server.persistence.filestore;

import com.ibm.mm.framework.persistence.filestore.AbstractFileStoreInstanceHome;
import com.ibm.mm.framework.persistence.filestore.FileStoreInstance;
import com.ibm.mm.framework.persistence.filestore.FileStoreInstanceHome;
import com.ibm.mm.framework.persistence.filestore.exceptions.FileNotFoundException;
import com.ibm.mm.framework.persistence.filestore.exceptions.FileStoreException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Read access to a file store kept as files and folders under a root directory: store path
 * "/a/b" is the file root/a/b. Like the database store, it hides access-control.xml files and
 * the names starting with "_SYSTEM" from callers that do not ask for all files.
 */
class FileStoreHomeImpl implements FileStoreInstanceHome {

	private static final String AC_FILE = "access-control.xml"; //$NON-NLS-1$

	private static final String SYSTEM_PREFIX = "_SYSTEM"; //$NON-NLS-1$

	private final Path root;

	FileStoreHomeImpl(File rootDirectory) {
		this.root = rootDirectory.toPath().toAbsolutePath().normalize();
	}

	/**
	 * @throws FileNotFoundException if nothing is at the path, or it is a hidden
	 *         access-control.xml and showAll is not set
	 */
	public FileStoreInstance find(URI uri, boolean showAll) throws FileStoreException {
		String path = normalize(AbstractFileStoreInstanceHome.getPathFromURI(uri));
		File file = toFile(path);
		if (!showAll && file.getName().endsWith(AC_FILE)) {
			throw new FileNotFoundException(path, null);
		}
		if (!file.exists()) {
			throw new FileNotFoundException(path, null);
		}
		return new FileStoreInstanceImpl(path, file);
	}

	/**
	 * The files and folders in the folder at uri, by name; none for a file.
	 */
	public Iterator<FileStoreInstance> getChildren(URI uri, boolean showAll) throws FileStoreException {
		String path = normalize(AbstractFileStoreInstanceHome.getPathFromURI(uri));
		File dir = toFile(path);
		File[] files = dir.isFile() ? new File[0] : dir.listFiles();
		if (files == null) {
			throw new FileStoreException("CANNOT_FIND_CHILDREN_1", new Object[] { path }); //$NON-NLS-1$
		}
		Arrays.sort(files);
		String prefix = path.equals("/") ? "/" : path + "/"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		List<FileStoreInstance> children = new ArrayList<FileStoreInstance>(files.length);
		for (File file : files) {
			String name = file.getName();
			boolean hidden = name.startsWith(SYSTEM_PREFIX) || name.endsWith(AC_FILE);
			if (showAll || !hidden) {
				children.add(new FileStoreInstanceImpl(prefix + name, file));
			}
		}
		return children.iterator();
	}

	/**
	 * The content of the file at uri; empty for a hidden access-control.xml when showAll is not
	 * set.
	 */
	public InputStream getFileContents(URI uri, boolean showAll) throws FileStoreException {
		String path = normalize(AbstractFileStoreInstanceHome.getPathFromURI(uri));
		File file = toFile(path);
		if (!showAll && file.getName().endsWith(AC_FILE)) {
			return new ByteArrayInputStream(new byte[0]);
		}
		if (!file.isFile()) {
			throw new FileNotFoundException(path, null);
		}
		try {
			return new BufferedInputStream(new FileInputStream(file));
		} catch (IOException e) {
			throw new FileNotFoundException(path, e);
		}
	}

	/** "/" for an empty path; else the path with a leading and without a trailing '/'. */
	private static String normalize(String path) {
		String p = path == null ? "" : path.replace('\\', '/').trim(); //$NON-NLS-1$
		while (p.contains("//")) { //$NON-NLS-1$
			p = p.replace("//", "/"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (!p.startsWith("/")) { //$NON-NLS-1$
			p = "/" + p; //$NON-NLS-1$
		}
		if (p.length() > 1 && p.endsWith("/")) { //$NON-NLS-1$
			p = p.substring(0, p.length() - 1);
		}
		return p;
	}

	/** The file of a store path; paths that lead out of the root are not found. */
	private File toFile(String path) throws FileNotFoundException {
		Path file = root.resolve(path.substring(1)).normalize();
		if (!file.startsWith(root)) {
			throw new FileNotFoundException(path, null);
		}
		return file.toFile();
	}
}
