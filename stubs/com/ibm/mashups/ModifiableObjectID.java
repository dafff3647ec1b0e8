// Stand-in for the host server's mashup API: only the members this bundle calls or implements.
package com.ibm.mashups;

import com.ibm.mashups.exceptions.CannotModifyPropertyException;

public interface ModifiableObjectID extends ObjectID {

	void setIdentifier(String identifier);

	void setUniqueName(String uniqueName) throws CannotModifyPropertyException;
}
