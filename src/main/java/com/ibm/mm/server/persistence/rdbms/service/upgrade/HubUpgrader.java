/*
 * Contract for a hub upgrade step, run through start(), which may throw IOException.
 */
package com.ibm.mm.server.persistence.rdbms.service.upgrade;

import java.io.IOException;

public interface HubUpgrader {
	public void start() throws IOException;

}
