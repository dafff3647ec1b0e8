// Stand-in for the host server's mashup API: only the members this bundle calls or implements.
package com.ibm.mashups.service;

import com.ibm.mashups.ObjectID;

public interface IdentificationService {

	ObjectID generateID();

	ObjectID generateID(String identifier, String uniqueName);
}
