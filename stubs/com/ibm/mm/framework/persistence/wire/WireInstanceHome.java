// Stand-in for the host server's persistence API: only the members this bundle calls or implements.
package com.ibm.mm.framework.persistence.wire;

import com.ibm.mm.framework.persistence.ResourceHome;

public interface WireInstanceHome extends ResourceHome {
}
