package com.ibm.mm.server.persistence.catalog;

import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.persistence.catalog.Catalog;
import com.ibm.mm.framework.persistence.catalog.CatalogItem;
import com.ibm.mm.framework.persistence.catalog.Category;
import com.ibm.mm.framework.persistence.exceptions.ConcurrentModificationException;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.GuidGenerator;
import com.ibm.mm.server.persistence.ObjectIDImpl;
import com.ibm.mm.util.LocalHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A file-system catalog: the DOM of its XML file (see CatalogHomeImpl for the format). Its
 * categories and entries read and change that DOM, and store() writes it back to the file.
 */
class CatalogImpl implements Catalog {

	static final String CATALOG = "catalog"; //$NON-NLS-1$
	static final String INCLUDE = "include"; //$NON-NLS-1$
	static final String CATEGORY = "category"; //$NON-NLS-1$
	static final String ENTRY = "entry"; //$NON-NLS-1$
	static final String ID = "id"; //$NON-NLS-1$
	static final String LOCALE = "locale"; //$NON-NLS-1$

	private final Document document;
	private File file;
	private ObjectID oid;
	private ObjectID user;

	private CatalogImpl(File file, Document document) {
		this.file = file;
		this.document = document;
		this.oid = new ObjectIDImpl(baseName(file), null);
	}

	/**
	 * Reads a catalog file. Categories and entries without an id get a new one, which the next
	 * store() writes.
	 */
	static CatalogImpl load(File file) throws DataBackendException {
		Document document;
		try {
			document = newFactory().newDocumentBuilder().parse(file);
		} catch (Exception e) {
			throw new DataBackendException("Cannot read catalog " + file, null, e); //$NON-NLS-1$
		}
		stripWhitespace(document.getDocumentElement());
		for (Element category : children(document.getDocumentElement(), CATEGORY)) {
			ensureId(category);
			for (Element entry : children(category, ENTRY)) {
				ensureId(entry);
			}
		}
		return new CatalogImpl(file, document);
	}

	/**
	 * A new, empty catalog for a file that does not exist yet.
	 */
	static CatalogImpl create(File file) throws DataBackendException {
		try {
			Document document = newFactory().newDocumentBuilder().newDocument();
			document.appendChild(document.createElement(CATALOG));
			return new CatalogImpl(file, document);
		} catch (Exception e) {
			throw new DataBackendException("Cannot create catalog " + file, null, e); //$NON-NLS-1$
		}
	}

	public ObjectID getObjectID() {
		return oid;
	}

	/**
	 * The id is the file name, so the catalog is stored under the new id from now on.
	 */
	public void setObjectID(ObjectID objectID) {
		this.oid = objectID;
		this.file = new File(file.getParentFile(), objectID.getIdentifier() + ".xml"); //$NON-NLS-1$
	}

	public ObjectID getUser() {
		return user;
	}

	public void setUser(ObjectID user) {
		this.user = user;
	}

	public List<Category> getCategories() {
		List<Category> categories = new ArrayList<Category>();
		for (Element category : children(document.getDocumentElement(), CATEGORY)) {
			categories.add(new CategoryImpl(this, category));
		}
		return categories;
	}

	/**
	 * The entries of the category with that id; none when the catalog has no such category.
	 */
	public Collection<CatalogItem> getCatalogItems(ObjectID categoryId) {
		Element category = findCategory(categoryId.getIdentifier());
		if (category == null) {
			return Collections.emptyList();
		}
		List<CatalogItem> items = new ArrayList<CatalogItem>();
		for (Element entry : children(category, ENTRY)) {
			items.add(new CatalogItemImpl(this, entry));
		}
		return items;
	}

	/**
	 * A copy: addInclude() changes the catalog, not this list.
	 */
	public List<String> getIncludes() {
		List<String> includes = new ArrayList<String>();
		for (Element include : children(document.getDocumentElement(), INCLUDE)) {
			includes.add(include.getTextContent().trim());
		}
		return includes;
	}

	public void addInclude(String url) {
		Element include = document.createElement(INCLUDE);
		include.setTextContent(url);
		Element root = document.getDocumentElement();
		List<Element> includes = children(root, INCLUDE);
		// includes stay ahead of the categories
		Node next = includes.isEmpty() ? root.getFirstChild() : includes.get(includes.size() - 1).getNextSibling();
		root.insertBefore(include, next);
	}

	/**
	 * Writes the catalog to its file, making the catalog folder if needed.
	 */
	public void store() throws DataBackendException, ConcurrentModificationException {
		synchronized (document) {
			try {
				File dir = file.getParentFile();
				if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
					throw new DataBackendException("Cannot create folder " + dir); //$NON-NLS-1$
				}
				Transformer transformer = TransformerFactory.newInstance().newTransformer();
				transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
				transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
				transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2"); //$NON-NLS-1$ //$NON-NLS-2$
				transformer.transform(new DOMSource(document), new StreamResult(file));
			} catch (DataBackendException e) {
				throw e;
			} catch (Exception e) {
				throw new DataBackendException("Cannot write catalog " + file, null, e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Deletes the catalog file.
	 */
	public void delete() throws DataBackendException, ConcurrentModificationException {
		if (file.exists() && !file.delete()) {
			throw new DataBackendException("Cannot delete catalog " + file); //$NON-NLS-1$
		}
	}

	Element findCategory(String id) {
		for (Element category : children(document.getDocumentElement(), CATEGORY)) {
			if (category.getAttribute(ID).equals(id)) {
				return category;
			}
		}
		return null;
	}

	// ----- DOM helpers shared by the catalog, its categories and entries -----

	static List<Element> children(Element parent, String name) {
		List<Element> result = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName())) {
				result.add((Element) n);
			}
		}
		return result;
	}

	/** The text of the first child element of that name; null when there is none. */
	static String getText(Element parent, String name) {
		List<Element> list = children(parent, name);
		return list.isEmpty() ? null : list.get(0).getTextContent();
	}

	/** Sets the text of the first child element of that name (made if missing); null removes it. */
	static void setText(Element parent, String name, String value) {
		List<Element> list = children(parent, name);
		if (value == null) {
			for (Element e : list) {
				parent.removeChild(e);
			}
		} else if (list.isEmpty()) {
			Element e = parent.getOwnerDocument().createElement(name);
			e.setTextContent(value);
			parent.appendChild(e);
		} else {
			list.get(0).setTextContent(value);
		}
	}

	/** The texts of the child elements of that name by their locale attribute (a copy). */
	static Map<Locale, String> getLocalized(Element parent, String name) {
		Map<Locale, String> result = new HashMap<Locale, String>();
		for (Element e : children(parent, name)) {
			Locale locale = LocalHelper.getLocale(e.getAttribute(LOCALE));
			if (locale != null && !result.containsKey(locale)) {
				result.put(locale, e.getTextContent());
			}
		}
		return result;
	}

	/** Sets the text of the child element of that name for the locale (made if missing). */
	static void setLocalized(Element parent, String name, Locale locale, String value) {
		for (Element e : children(parent, name)) {
			if (locale.equals(LocalHelper.getLocale(e.getAttribute(LOCALE)))) {
				e.setTextContent(value);
				return;
			}
		}
		Element e = parent.getOwnerDocument().createElement(name);
		e.setAttribute(LOCALE, locale.toString());
		e.setTextContent(value);
		parent.appendChild(e);
	}

	private static void ensureId(Element element) {
		if (element.getAttribute(ID).length() == 0) {
			element.setAttribute(ID, GuidGenerator.getNewGuid());
		}
	}

	/** Drops the indentation between elements, so that each store() indents afresh. */
	private static void stripWhitespace(Element element) {
		Node n = element.getFirstChild();
		// only between elements: the text of an element without child elements is kept as it is
		boolean hasElements = element.getElementsByTagName("*").getLength() > 0; //$NON-NLS-1$
		while (n != null) {
			Node next = n.getNextSibling();
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				stripWhitespace((Element) n);
			} else if (hasElements && n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().length() == 0) {
				element.removeChild(n);
			}
			n = next;
		}
	}

	private static DocumentBuilderFactory newFactory() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		return factory;
	}

	private static String baseName(File file) {
		String name = file.getName();
		return name.endsWith(".xml") ? name.substring(0, name.length() - 4) : name; //$NON-NLS-1$
	}
}
