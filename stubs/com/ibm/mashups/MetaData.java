// Stand-in for the host server's mashup API: only the members this bundle calls or implements.
package com.ibm.mashups;

import java.util.Collection;

public interface MetaData {

	Collection<String> getNames();

	String getValue(String name);

	Collection<String> values();
}
