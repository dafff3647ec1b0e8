package com.ibm.mm.server.persistence.catalog;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.persistence.catalog.Catalog;
import com.ibm.mm.framework.persistence.catalog.CatalogHome;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Home of the file-system catalogs. Each catalog is one XML file in the catalog folder, and its
 * object id is the file name without ".xml": "catalog_default" for the default catalog,
 * "catalog_&lt;user id&gt;" for a user's catalog, and the include names of a catalog name further
 * files of the folder. A file looks like this (every element and attribute may be left out):
 *
 * <pre>
 * &lt;catalog&gt;
 *   &lt;include&gt;catalog_more.xml&lt;/include&gt;
 *   &lt;category id="..."&gt;
 *     &lt;title locale="en"&gt;...&lt;/title&gt;
 *     &lt;entry id="..." ordinal="0"&gt;
 *       &lt;title locale="en"&gt;...&lt;/title&gt;
 *       &lt;description locale="en"&gt;...&lt;/description&gt;
 *       &lt;definition&gt;...&lt;/definition&gt; &lt;content&gt;...&lt;/content&gt; &lt;icon&gt;...&lt;/icon&gt;
 *       &lt;preview&gt;...&lt;/preview&gt; &lt;author&gt;...&lt;/author&gt;
 *       &lt;meta name="..."&gt;...&lt;/meta&gt;
 *     &lt;/entry&gt;
 *   &lt;/category&gt;
 * &lt;/catalog&gt;
 * </pre>
 *
 * Storing a catalog, or one of its categories or entries, writes the whole file back; content
 * the model does not know is kept.
 */
public class CatalogHomeImpl implements CatalogHome {

	/** Object id (file name without ".xml") of the default catalog. */
	public static final String DEFAULT_CATALOG = "catalog_default"; //$NON-NLS-1$

	private static final String USER_CATALOG_PREFIX = "catalog_"; //$NON-NLS-1$

	private static final String SUFFIX = ".xml"; //$NON-NLS-1$

	private final File catalogDir;

	/**
	 * @param catalogDir the folder that holds the catalog files
	 */
	public CatalogHomeImpl(File catalogDir) {
		this.catalogDir = catalogDir;
	}

	/**
	 * The default catalog, read from catalog_default.xml.
	 */
	public Catalog getDefaultCatalog() throws DataBackendException {
		return CatalogImpl.load(getFile(DEFAULT_CATALOG));
	}

	/**
	 * The catalog that an include names: a file of the catalog folder, with or without ".xml".
	 * Includes are shared, so the user does not matter.
	 */
	public Catalog getIncludeCatalog(String uri, User user) throws DataBackendException {
		return CatalogImpl.load(getFile(uri));
	}

	/**
	 * The default catalog for no user; else the user's catalog, a new empty one (written on its
	 * first store) if the user has none yet.
	 */
	public Catalog findByUser(User user) throws DataBackendException {
		if (user == null) {
			return getDefaultCatalog();
		}
		File file = getFile(USER_CATALOG_PREFIX + encode(user.getObjectID().getIdentifier()));
		return file.isFile() ? CatalogImpl.load(file) : CatalogImpl.create(file);
	}

	public boolean exists(ObjectID oid) throws DataBackendException {
		return getFile(oid.getIdentifier()).isFile();
	}

	/**
	 * The file of the catalog folder with that name (".xml" is added when missing). Names that
	 * lead out of the folder are refused.
	 */
	File getFile(String name) throws DataBackendException {
		String fileName = name.endsWith(SUFFIX) ? name : name + SUFFIX;
		File file = new File(catalogDir, fileName);
		if (!file.toPath().normalize().startsWith(catalogDir.toPath().normalize())) {
			throw new DataBackendException("Catalog name outside of " + catalogDir + ": " + name); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return file;
	}

	private static String encode(String id) {
		try {
			return URLEncoder.encode(id, "UTF-8"); //$NON-NLS-1$
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
