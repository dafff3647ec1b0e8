// Stand-in for the host server's persistence API: only the members this bundle calls or implements.
package com.ibm.mm.framework.persistence.fragment;

import java.util.Map;

public interface FragmentInstance extends FragmentNode {

	Map<String, String> getMetaData();

	void setMetaData(String name, String value);
}
