package com.ibm.mm.server.persistence.catalog;

import com.ibm.mm.framework.persistence.catalog.Category;

import org.w3c.dom.Element;

/**
 * A category of a file-system catalog: a category element of the catalog's DOM. store() and
 * delete() write the whole catalog file.
 */
class CategoryImpl extends CatalogElementImpl implements Category {

	CategoryImpl(CatalogImpl catalog, Element element) {
		super(catalog, element);
	}
}
