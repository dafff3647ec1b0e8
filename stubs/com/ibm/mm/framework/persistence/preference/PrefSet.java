// Stand-in for the host server's persistence API: only the members this bundle calls or implements.
package com.ibm.mm.framework.persistence.preference;

import java.util.Set;

import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.persistence.Resource;

public interface PrefSet extends Resource {

	ObjectID getParentObjectID();

	int getLevel();

	Set<String> getKeys();

	String getStringValue(String key);
}
