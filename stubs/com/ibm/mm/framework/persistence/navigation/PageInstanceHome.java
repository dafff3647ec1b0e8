// Stand-in for the host server's persistence API: only the members this bundle calls or implements.
package com.ibm.mm.framework.persistence.navigation;

import java.util.List;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.user.Group;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.persistence.ResourceHome;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;

public interface PageInstanceHome extends ResourceHome {

	PageInstance find(User user, List<Group> userGroups, ObjectID pageOid) throws DataBackendException;
}
