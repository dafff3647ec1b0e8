// Stand-in for the host server's persistence API: only the members this bundle calls or implements.
package com.ibm.mm.framework.persistence.navigation;

import java.util.Collection;
import java.util.Locale;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.ac.AcPermission;
import com.ibm.mm.framework.persistence.Resource;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;

public interface PageInstance extends Resource {

	int getType();

	ObjectID getParentObjectID();

	void setParentObjectID(ObjectID parentObjectID);

	ObjectID getThemeObjectID();

	ObjectID getCommunityId();

	void addLocale(Locale locale, String title, String description);

	Collection<AcPermission> getAllowedAccess() throws DataBackendException;
}
