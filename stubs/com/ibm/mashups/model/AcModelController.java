// Stand-in for the host server's mashup API: only the members this bundle calls or implements.
package com.ibm.mashups.model;

import com.ibm.mashups.ac.AcCreationContext;
import com.ibm.mashups.ac.AcResource;
import com.ibm.mashups.ac.ModifiableAcResource;
import com.ibm.mashups.exceptions.ModelException;

public interface AcModelController {

	ModifiableAcResource create(Class<? extends AcResource> type, AcCreationContext context) throws ModelException;

	void insert(AcResource node, AcResource parent) throws ModelException;

	ModifiableAcResource getModifiableNode(AcResource node) throws ModelException;

	void commit() throws ModelException;
}
