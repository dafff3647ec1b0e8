// Stand-in for the host server's persistence API: only the members this bundle calls or implements.
package com.ibm.mm.framework.persistence.filestore;

import java.io.InputStream;
import java.net.URI;
import java.util.Iterator;

import com.ibm.mm.framework.persistence.ResourceHome;
import com.ibm.mm.framework.persistence.filestore.exceptions.FileStoreException;

public interface FileStoreInstanceHome extends ResourceHome {

	FileStoreInstance find(URI uri, boolean showAll) throws FileStoreException;

	Iterator<FileStoreInstance> getChildren(URI uri, boolean showAll) throws FileStoreException;

	InputStream getFileContents(URI uri, boolean showAll) throws FileStoreException;
}
