package com.ibm.mm.server.persistence.rdbms.service.upgrade.v20;

import com.ibm.mm.framework.persistence.catalog.CatalogHome;
import com.ibm.mm.server.persistence.catalog.CatalogHomeImpl;
import com.ibm.mm.server.persistence.catalog.CatalogPersistenceProviderImpl;
import com.ibm.mm.server.persistence.rdbms.service.upgrade.FileUpgrader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Upgrades the file-system data under the public directory, as DBUpgrader20 does for the
 * database: first the page fragments, then the catalogs in the "cat" folder.
 *
 * A page fragment is a file named index.html (the fragment media of a page, "<id>/index.html")
 * anywhere under the public directory outside "cat"; the fragment's metadata, if any, is the
 * metadata.xml beside it, a document whose root holds one <metadata name="..."> element per
 * entry. Every catalog_NAME.xml in "cat" other than catalog_default.xml is the catalog of user
 * NAME.
 */
public class FileUpgrader20 implements FileUpgrader {

	private static final String CATALOG_DIR = CatalogPersistenceProviderImpl.CATALOG_FOLDER;
	private static final String CATALOG_PREFIX = "catalog_";
	private static final String CATALOG_SUFFIX = ".xml";
	private static final String DEFAULT_CATALOG = CatalogHomeImpl.DEFAULT_CATALOG + CATALOG_SUFFIX;
	private static final String FRAGMENT_FILE = "index.html";
	private static final String METADATA_FILE = "metadata.xml";

	private final File publicDir;

	public FileUpgrader20(String site) {
		publicDir = new File(site);
	}

	public void start() throws IOException {
		if (!publicDir.isDirectory()) {
			throw new FileNotFoundException(publicDir.getAbsolutePath());
		}
		List<File> fragments = new ArrayList<File>();
		findFragments(publicDir, fragments);
		for (File fragment : fragments) {
			upgradeFragment(fragment);
		}

		File catDir = new File(publicDir, CATALOG_DIR);
		if (catDir.isDirectory()) {
			CatalogHome home = (CatalogHome)new CatalogPersistenceProviderImpl().getResourceHome();
			new CatalogUpdater20(home, getCatalogUsers(catDir)).start();
		}
	}

	/** Collects the index.html files under dir, leaving out the catalog folder. */
	private void findFragments(File dir, List<File> fragments) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				if (!(dir.equals(publicDir) && file.getName().equals(CATALOG_DIR))) {
					findFragments(file, fragments);
				}
			} else if (file.getName().equalsIgnoreCase(FRAGMENT_FILE)) {
				fragments.add(file);
			}
		}
	}

	/**
	 * Rewrites one fragment (and its metadata file) when FragmentUpdater20 updates it. A file
	 * that does not parse, or whose top level is not only widget spans, is left as it is, since
	 * the updater writes back nothing but the top-level spans.
	 */
	private void upgradeFragment(File fragmentFile) throws IOException {
		String content = new String(Files.readAllBytes(fragmentFile.toPath()), StandardCharsets.UTF_8);
		if (content.trim().length() == 0) {
			return;
		}
		content = FragmentUpdater20.ROOTSTART + content + FragmentUpdater20.ROOTEND;
		Document fragmentDom = FragmentUtils.parseDOMFromHtml(content);
		if (fragmentDom == null || !isWidgetFragment(fragmentDom)) {
			System.out.println("Skipped page: " + fragmentFile.getPath());
			return;
		}

		File metadataFile = new File(fragmentFile.getParentFile(), METADATA_FILE);
		String metadata = null;
		if (metadataFile.isFile()) {
			metadata = new String(Files.readAllBytes(metadataFile.toPath()), StandardCharsets.UTF_8);
		}

		FragmentUpdater20 fixer = new FragmentUpdater20(fragmentDom, content, metadata, null);
		if (!fixer.update(Collections.<String, String>emptyMap())) {
			System.out.println("Skipped page: " + fragmentFile.getPath());
			return;
		}
		Files.write(fragmentFile.toPath(), fixer.getUpdatedXml().getBytes(StandardCharsets.UTF_8));
		if (metadata != null && !metadata.equals(fixer.getMetaData())) {
			Files.write(metadataFile.toPath(), fixer.getMetaData().getBytes(StandardCharsets.UTF_8));
		}
		System.out.println("Upgraded page: " + fragmentFile.getPath());
	}

	/** True when the root holds only span elements and one of them is a widget (has an mm_Definition link). */
	private boolean isWidgetFragment(Document doc) {
		boolean widget = false;
		for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE) {
				if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().length() > 0) {
					return false;
				}
				continue;
			}
			if (!"span".equals(n.getNodeName())) {
				return false;
			}
			for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
				if ("a".equals(c.getNodeName()) && "mm_Definition".equals(((Element)c).getAttribute("class"))) {
					widget = true;
				}
			}
		}
		return widget;
	}

	/** The users whose catalogs are in the catalog folder: NAME of each catalog_NAME.xml but the default. */
	private List<String> getCatalogUsers(File catDir) {
		List<String> users = new ArrayList<String>();
		File[] files = catDir.listFiles();
		if (files != null) {
			for (File file : files) {
				String name = file.getName();
				if (file.isFile() && name.startsWith(CATALOG_PREFIX) && name.endsWith(CATALOG_SUFFIX)
						&& !name.equalsIgnoreCase(DEFAULT_CATALOG)) {
					users.add(name.substring(CATALOG_PREFIX.length(), name.length() - CATALOG_SUFFIX.length()));
				}
			}
		}
		Collections.sort(users);
		return users;
	}
}
