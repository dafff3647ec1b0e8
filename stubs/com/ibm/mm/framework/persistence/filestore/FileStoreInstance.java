// Stand-in for the host server's persistence API: only the members this bundle calls or implements.
package com.ibm.mm.framework.persistence.filestore;

import java.net.URI;

import com.ibm.mm.framework.persistence.Resource;

public interface FileStoreInstance extends Resource {

	enum Type {
		FILE, DIRECTORY
	}

	Type getType();

	String getPath();

	URI getURI();
}
