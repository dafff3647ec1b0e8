/*
 * Contract for a file upgrade step, run through start(), which may throw IOException.
 */
package com.ibm.mm.server.persistence.rdbms.service.upgrade;

import java.io.IOException;

public interface FileUpgrader {
	public void start() throws IOException;

}
