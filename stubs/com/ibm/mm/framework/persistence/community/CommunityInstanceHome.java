// Stand-in for the host server's persistence API: only the members this bundle calls or implements.
package com.ibm.mm.framework.persistence.community;

import com.ibm.mm.framework.persistence.ResourceHome;

public interface CommunityInstanceHome extends ResourceHome {
}
