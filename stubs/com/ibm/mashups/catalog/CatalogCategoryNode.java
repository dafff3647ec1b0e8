// Stand-in for the host server's mashup API: only the members this bundle calls or implements.
package com.ibm.mashups.catalog;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;

public interface CatalogCategoryNode {

	Collection<Locale> getLocales();

	String getTitle(Locale locale);

	String getDescription(Locale locale);

	Map<String, String> getIncludeList();
}
