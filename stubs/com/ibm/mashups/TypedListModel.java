// Stand-in for the host server's mashup API: only the members this bundle calls or implements.
package com.ibm.mashups;

import java.util.Iterator;

public interface TypedListModel<T> {

	int size();

	Iterator<T> iterator();
}
