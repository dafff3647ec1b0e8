// Stand-in for the host server's persistence API: only the members this bundle calls or implements.
package com.ibm.mm.framework.persistence.space;

import java.util.Collection;
import java.util.Locale;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.ac.AcPermission;
import com.ibm.mm.framework.persistence.Resource;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;

public interface SpaceInstance extends Resource {

	String getOwnerID();

	void setOwnerID(String ownerID);

	ObjectID getRootNavigationID();

	void setRootNavigationID(ObjectID rootNavigationID);

	void addLocale(Locale locale, String title, String description);

	void setMetaData(String name, String value);

	Collection<AcPermission> getAllowedAccess() throws DataBackendException;
}
