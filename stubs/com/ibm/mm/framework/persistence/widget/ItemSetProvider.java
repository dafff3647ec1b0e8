// Stand-in for the host server's persistence API: only the members this bundle calls or implements.
package com.ibm.mm.framework.persistence.widget;

import java.util.List;

import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.framework.persistence.widget.itemset.ItemSet;

public interface ItemSetProvider {

	ItemSet addItemSet(String name);

	ItemSet getItemSet(String name) throws DataBackendException;

	List<ItemSet> getItemSets() throws DataBackendException;

	void removeItemSet(String name) throws DataBackendException;
}
