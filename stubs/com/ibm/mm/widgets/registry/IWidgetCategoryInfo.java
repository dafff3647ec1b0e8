// Stand-in for the host server's widget registry category: only the members this bundle calls.
package com.ibm.mm.widgets.registry;

import com.ibm.mashups.catalog.CatalogCategoryNode;

public interface IWidgetCategoryInfo {

	String getId();

	CatalogCategoryNode getCatalogCategoryNode();
}
