// Stand-in for the host server's persistence API: only the members this bundle calls or implements.
package com.ibm.mm.framework.persistence.catalog;

import java.util.Collection;
import java.util.List;

import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.persistence.Resource;

public interface Catalog extends Resource {

	List<Category> getCategories();

	Collection<CatalogItem> getCatalogItems(ObjectID categoryId);

	List<String> getIncludes();

	void addInclude(String url);
}
