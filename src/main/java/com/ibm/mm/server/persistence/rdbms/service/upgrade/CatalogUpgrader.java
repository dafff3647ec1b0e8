/*
 * Contract for a catalog upgrade step, run once through start(), which may throw IOException.
 */
package com.ibm.mm.server.persistence.rdbms.service.upgrade;

import java.io.IOException;

public interface CatalogUpgrader {
	public void start() throws IOException;

}
