// Stand-in for the host server's persistence API: only the members this bundle calls or implements.
package com.ibm.mm.framework.persistence.template;

import java.util.Locale;
import java.util.Map;

import com.ibm.mashups.template.TemplateType;
import com.ibm.mm.framework.persistence.Resource;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;

public interface TemplateInstance extends Resource {

	String getOwnerID();

	void setOwnerID(String ownerID);

	void setTemplateType(TemplateType templateType);

	byte[] getContent() throws DataBackendException;

	void setContent(byte[] content);

	Map<Locale, String> getTitles();

	void addLocale(Locale locale, String title, String description);
}
