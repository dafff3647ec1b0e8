// Stand-in for the host server's persistence API: only the members this bundle calls or implements.
package com.ibm.mm.framework.persistence.layout;

import com.ibm.mm.framework.persistence.Resource;

public interface LayoutViewMarkupInstance extends Resource {
}
