package com.ibm.mm.server.persistence.filestore;

import com.ibm.mm.framework.Platform;
import com.ibm.mm.framework.persistence.PersistenceProvider;
import com.ibm.mm.framework.persistence.ResourceHome;

import java.io.File;

/**
 * Persistence provider for the file-system file store. The store's root "/" is the space root
 * directory, so "/public/..." is the public directory, "/_SYSTEM/..." the system folder, and so
 * on.
 */
public class FileStorePersistenceProviderImpl implements PersistenceProvider {

	private FileStoreHomeImpl home;

	public synchronized ResourceHome getResourceHome() {
		if (home == null) {
			home = new FileStoreHomeImpl(new File(Platform.getInstance().getSpaceRootDir()));
		}
		return home;
	}
}
