package com.ibm.mm.server.persistence.catalog;

import com.ibm.mm.framework.Platform;
import com.ibm.mm.framework.persistence.PersistenceProvider;
import com.ibm.mm.framework.persistence.ResourceHome;

import java.io.File;

/**
 * Persistence provider for the file-system catalogs: the XML files in the "cat" folder of the
 * public directory (the space root directory joined with the setting
 * "com.ibm.mashups.directory.public").
 */
public class CatalogPersistenceProviderImpl implements PersistenceProvider {

	/** Folder of the public directory that holds the catalog files. */
	public static final String CATALOG_FOLDER = "cat";

	private CatalogHomeImpl home;

	public synchronized ResourceHome getResourceHome() {
		if (home == null) {
			String publicDirPath = Platform.getInstance().getSpaceRootDir()
				+ File.separator
				+ Platform.getInstance().getConfigService().getString("com.ibm.mashups.directory.public"); //$NON-NLS-1$
			home = new CatalogHomeImpl(new File(publicDirPath, CATALOG_FOLDER));
		}
		return home;
	}
}
