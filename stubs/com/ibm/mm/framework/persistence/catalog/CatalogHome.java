// Stand-in for the host server's persistence API: only the members this bundle calls or implements.
package com.ibm.mm.framework.persistence.catalog;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.persistence.ResourceHome;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;

public interface CatalogHome extends ResourceHome {

	boolean exists(ObjectID oid) throws DataBackendException;

	Catalog findByUser(User user) throws DataBackendException;

	Catalog getIncludeCatalog(String uri, User user) throws DataBackendException;
}
