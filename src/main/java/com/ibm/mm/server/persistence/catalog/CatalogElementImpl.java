package com.ibm.mm.server.persistence.catalog;

import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.persistence.exceptions.ConcurrentModificationException;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.ObjectIDImpl;

import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * A category or an entry of a file-system catalog: an element of the catalog's DOM, identified by
 * its id attribute. store() and delete() write the whole catalog file.
 */
abstract class CatalogElementImpl {

	static final String TITLE = "title"; //$NON-NLS-1$

	protected final CatalogImpl catalog;
	protected final Element element;
	private ObjectID user;

	CatalogElementImpl(CatalogImpl catalog, Element element) {
		this.catalog = catalog;
		this.element = element;
	}

	public ObjectID getObjectID() {
		return new ObjectIDImpl(element.getAttribute(CatalogImpl.ID), null);
	}

	public void setObjectID(ObjectID objectID) {
		element.setAttribute(CatalogImpl.ID, objectID.getIdentifier());
	}

	public ObjectID getUser() {
		return user;
	}

	public void setUser(ObjectID user) {
		this.user = user;
	}

	/** The titles by locale (a copy). */
	public Map<Locale, String> getTitles() {
		return CatalogImpl.getLocalized(element, TITLE);
	}

	public void store() throws DataBackendException, ConcurrentModificationException {
		catalog.store();
	}

	/** Removes the element (a category with its entries) from the catalog and stores the catalog. */
	public void delete() throws DataBackendException, ConcurrentModificationException {
		if (element.getParentNode() != null) {
			element.getParentNode().removeChild(element);
		}
		catalog.store();
	}
}
