/*
 * Static factory that returns each upgrade step as its interface type, building a fresh v20
 * implementation on every call, so callers never name a versioned class. No state is kept between
 * calls, and arguments go straight to the constructors. The DB-upgrader and catalog-upgrader
 * methods declare checked exceptions that callers must handle.
 */
package com.ibm.mm.server.persistence.rdbms.service.upgrade;

import com.ibm.mm.framework.persistence.catalog.CatalogHome;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.CatalogUpdater20;
import com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.DBCopier20;
import com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.DBUpgrader20;
import com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.FileUpgrader20;
import com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.HubUpgrader20;

import java.io.IOException;
import java.util.List;

public class UpgradeFactory {

	public static DBUpgrader getDBUgrader() throws DataBackendException {
		return new DBUpgrader20();
	}

	public static CatalogUpgrader getCatalogUpgrader(CatalogHome home, List<String> users) throws DataBackendException, IOException {
		return new CatalogUpdater20(home, users);
	}

	public static HubUpgrader getHubUpgrader(String hubZip, String hubId) {
		return new HubUpgrader20(hubZip, hubId);
	}

	public static DBCopier getDBCopier() {
		return new DBCopier20();
	}

	public static FileUpgrader getFileUpgrader(String site) {
		return new FileUpgrader20(site);
	}
}
