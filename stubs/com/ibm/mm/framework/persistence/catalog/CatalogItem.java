// Stand-in for the host server's persistence API: only the members this bundle calls or implements.
package com.ibm.mm.framework.persistence.catalog;

import java.util.Locale;
import java.util.Map;

import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.persistence.Resource;

public interface CatalogItem extends Resource {

	int getOrdinal();

	void setOrdinal(int ordinal);

	String getAuthor();

	void setAuthor(String author);

	String getContent();

	void setContent(String content);

	String getDefinition();

	void setDefinition(String definition);

	String getIcon();

	void setIcon(String icon);

	String getPreview();

	void setPreview(String preview);

	Map<Locale, String> getTitles();

	void setTitle(Locale locale, String title);

	Map<Locale, String> getDescriptions();

	void setDescription(Locale locale, String description);

	Map<String, String> getMetaData();

	void setMetaData(String name, String value);

	void setCategoryOID(ObjectID categoryOID);
}
