/*
 * Contract for a database upgrade step, run through start(), which may fail with backend or
 * concurrent-modification exceptions; DBUpgrade10to11 implements it.
 */
package com.ibm.mm.server.persistence.rdbms.service.upgrade;

import com.ibm.mm.framework.persistence.exceptions.ConcurrentModificationException;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;

public interface DBUpgrader {
	public void start() throws DataBackendException, ConcurrentModificationException;
}
