// Stand-in for the host server's mashup API: only the members this bundle calls or implements.
package com.ibm.mashups.model;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.ac.AcResource;

public interface AcModel {

	Locator getLocator();

	/**
	 * Finds access control resources of the model.
	 */
	interface Locator {

		/**
		 * The resource linked to the given id, or null.
		 */
		AcResource findByID(ObjectID id);
	}
}
