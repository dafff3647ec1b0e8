// Stand-in for the host server's persistence API: only the members this bundle calls or implements.
package com.ibm.mm.framework.persistence;

import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.persistence.exceptions.ConcurrentModificationException;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;

public interface Resource {

	ObjectID getObjectID();

	void setObjectID(ObjectID objectID);

	ObjectID getUser();

	void setUser(ObjectID user);

	void store() throws DataBackendException, ConcurrentModificationException;

	void delete() throws DataBackendException, ConcurrentModificationException;
}
