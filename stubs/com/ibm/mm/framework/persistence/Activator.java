// Stand-in for the host server's persistence bundle activator, as this bundle sees it: the
// identification service and the persistence provider registered for a model.
package com.ibm.mm.framework.persistence;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.ibm.mashups.service.IdentificationService;
import com.ibm.mm.framework.Platform;
import com.ibm.mm.server.persistence.PersistenceIdentificationServiceImpl;

public class Activator {

	/** The extension point under which plugin.xml registers persistence providers. */
	private static final String PROVIDER_EXTENSION_POINT = "com.ibm.mm.framework.persistence.provider";

	/** When set (by the stand-alone drivers), returned by getIdentificationService(). */
	public static IdentificationService MOCK_ID_SERVICE;

	private static IdentificationService defaultIdService;

	private static Map<String, String> providerClasses;

	private static final Map<String, PersistenceProvider> PROVIDERS = new HashMap<String, PersistenceProvider>();

	public static synchronized IdentificationService getIdentificationService() {
		if (MOCK_ID_SERVICE != null) {
			return MOCK_ID_SERVICE;
		}
		if (defaultIdService == null) {
			defaultIdService = new PersistenceIdentificationServiceImpl();
		}
		return defaultIdService;
	}

	/**
	 * The provider whose id is the setting for modelKey (for example
	 * "com.ibm.mm.framework.model.navigation" = "rdbms.persistence.navigation"), created from the
	 * class that plugin.xml registers under that id; one instance per id.
	 *
	 * @throws IllegalStateException if the setting is missing, no provider has that id, or its
	 *             class cannot be instantiated
	 */
	public static synchronized PersistenceProvider getPersistenceHandlerProvider(String modelKey) {
		String id = Platform.getInstance().getConfigService().getString(modelKey, "");
		if (id == null || id.length() == 0) {
			throw new IllegalStateException("No persistence provider is set for " + modelKey);
		}
		PersistenceProvider provider = PROVIDERS.get(id);
		if (provider == null) {
			String className = getProviderClasses().get(id);
			if (className == null) {
				throw new IllegalStateException("No persistence provider is registered under the id " + id
						+ " (set for " + modelKey + ")");
			}
			try {
				Class<?> c = Class.forName(className, true, Activator.class.getClassLoader());
				provider = (PersistenceProvider) c.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException | ClassCastException e) {
				throw new IllegalStateException("Cannot create the persistence provider " + className, e);
			}
			PROVIDERS.put(id, provider);
		}
		return provider;
	}

	/** Provider id to class name, from every plugin.xml on the class path. */
	private static Map<String, String> getProviderClasses() {
		if (providerClasses == null) {
			Map<String, String> classes = new HashMap<String, String>();
			try {
				Enumeration<URL> urls = Activator.class.getClassLoader().getResources("plugin.xml");
				while (urls.hasMoreElements()) {
					readProviders(urls.nextElement(), classes);
				}
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read plugin.xml", e);
			}
			providerClasses = classes;
		}
		return providerClasses;
	}

	private static void readProviders(URL url, Map<String, String> classes) throws IOException {
		NodeList extensions;
		try (InputStream in = url.openStream()) {
			extensions = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
					.getElementsByTagName("extension");
		} catch (javax.xml.parsers.ParserConfigurationException | org.xml.sax.SAXException e) {
			throw new IOException("Cannot parse " + url, e);
		}
		for (int i = 0; i < extensions.getLength(); i++) {
			Element extension = (Element) extensions.item(i);
			if (!PROVIDER_EXTENSION_POINT.equals(extension.getAttribute("point"))) {
				continue;
			}
			NodeList providers = extension.getElementsByTagName("provider");
			for (int j = 0; j < providers.getLength(); j++) {
				Element provider = (Element) providers.item(j);
				classes.put(provider.getAttribute("id"), provider.getAttribute("class"));
			}
		}
	}
}
