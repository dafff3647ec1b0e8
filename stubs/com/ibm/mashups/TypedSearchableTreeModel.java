// Stand-in for the host server's mashup API: only the members this bundle calls or implements.
package com.ibm.mashups;

import com.ibm.mashups.exceptions.ObjectNotFoundException;

public interface TypedSearchableTreeModel<K, T> {

	T getParent(T node) throws ObjectNotFoundException;

	TypedListModel<T> getChildren(T node) throws ObjectNotFoundException;
}
