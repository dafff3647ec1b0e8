package com.ibm.mm.server.persistence.catalog;

import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.persistence.catalog.CatalogItem;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * An entry of a file-system catalog: an entry element of the catalog's DOM. The setters change
 * the DOM; store() and delete() write the whole catalog file.
 */
class CatalogItemImpl extends CatalogElementImpl implements CatalogItem {

	private static final String ORDINAL = "ordinal"; //$NON-NLS-1$
	private static final String DESCRIPTION = "description"; //$NON-NLS-1$
	private static final String DEFINITION = "definition"; //$NON-NLS-1$
	private static final String CONTENT = "content"; //$NON-NLS-1$
	private static final String ICON = "icon"; //$NON-NLS-1$
	private static final String PREVIEW = "preview"; //$NON-NLS-1$
	private static final String AUTHOR = "author"; //$NON-NLS-1$
	private static final String META = "meta"; //$NON-NLS-1$
	private static final String NAME = "name"; //$NON-NLS-1$

	CatalogItemImpl(CatalogImpl catalog, Element element) {
		super(catalog, element);
	}

	/** The ordinal attribute; 0 when it is missing or not a number. */
	public int getOrdinal() {
		try {
			return Integer.parseInt(element.getAttribute(ORDINAL).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void setOrdinal(int ordinal) {
		element.setAttribute(ORDINAL, Integer.toString(ordinal));
	}

	public String getAuthor() {
		return CatalogImpl.getText(element, AUTHOR);
	}

	public void setAuthor(String author) {
		CatalogImpl.setText(element, AUTHOR, author);
	}

	public String getContent() {
		return CatalogImpl.getText(element, CONTENT);
	}

	public void setContent(String content) {
		CatalogImpl.setText(element, CONTENT, content);
	}

	public String getDefinition() {
		return CatalogImpl.getText(element, DEFINITION);
	}

	public void setDefinition(String definition) {
		CatalogImpl.setText(element, DEFINITION, definition);
	}

	public String getIcon() {
		return CatalogImpl.getText(element, ICON);
	}

	public void setIcon(String icon) {
		CatalogImpl.setText(element, ICON, icon);
	}

	public String getPreview() {
		return CatalogImpl.getText(element, PREVIEW);
	}

	public void setPreview(String preview) {
		CatalogImpl.setText(element, PREVIEW, preview);
	}

	public void setTitle(Locale locale, String title) {
		CatalogImpl.setLocalized(element, TITLE, locale, title);
	}

	/** The descriptions by locale (a copy). */
	public Map<Locale, String> getDescriptions() {
		return CatalogImpl.getLocalized(element, DESCRIPTION);
	}

	public void setDescription(Locale locale, String description) {
		CatalogImpl.setLocalized(element, DESCRIPTION, locale, description);
	}

	/** The meta data by name (a copy). */
	public Map<String, String> getMetaData() {
		Map<String, String> result = new HashMap<String, String>();
		for (Element meta : CatalogImpl.children(element, META)) {
			result.put(meta.getAttribute(NAME), meta.getTextContent());
		}
		return result;
	}

	public void setMetaData(String name, String value) {
		for (Element meta : CatalogImpl.children(element, META)) {
			if (meta.getAttribute(NAME).equals(name)) {
				meta.setTextContent(value);
				return;
			}
		}
		Element meta = element.getOwnerDocument().createElement(META);
		meta.setAttribute(NAME, name);
		meta.setTextContent(value);
		element.appendChild(meta);
	}

	/**
	 * Moves the entry to the category of the catalog with that id.
	 *
	 * @throws IllegalArgumentException if the catalog has no such category
	 */
	public void setCategoryOID(ObjectID categoryOID) {
		Element category = catalog.findCategory(categoryOID.getIdentifier());
		if (category == null) {
			throw new IllegalArgumentException("No category " + categoryOID.getIdentifier()); //$NON-NLS-1$
		}
		if (category != element.getParentNode()) {
			category.appendChild(element);
		}
	}
}
