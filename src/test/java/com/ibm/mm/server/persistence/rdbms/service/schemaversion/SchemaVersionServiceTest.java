/*
 * Checks the schema version handling against the test database. The first test reads the version
 * row directly through an ExecutionContext and the business object. Both tests then run
 * SchemaVersionService.checkSchemaVersion under LogCapture and check which message keys it logs:
 * for a matching version, a different one and none at all.
 */
package com.ibm.mm.server.persistence.rdbms.service.schemaversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.LogCapture;
import com.ibm.mm.server.persistence.rdbms.RdbmsConsts;
import com.ibm.mm.server.persistence.rdbms.TestDatabase;
import com.ibm.mm.server.persistence.rdbms.model.SchemaVersion;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.SchemaVersionBoIbatis;

import org.junit.BeforeClass;
import org.junit.Test;

public class SchemaVersionServiceTest {

	@BeforeClass
	public static void database() throws Exception {
		TestDatabase.create();
	}

	@Test
	public void readsTheShippedVersionThroughTheExecutionContext() throws Exception {
		ExecutionContext ctx = new ExecutionContext();
		// Opened, then a transaction begun and committed around the read; close in finally runs
		// even when the read throws.
		ctx.open();
		try {
			ctx.begin();
			SchemaVersion version = new SchemaVersionBoIbatis(ctx).readSchemaVersion(RdbmsConsts.SCHEMA_VERSION_OID);
			ctx.commit();
			assertEquals(RdbmsConsts.DEV_VERSION, version.getVersionDev());
		} finally {
			ctx.close();
		}
		try (LogCapture log = new LogCapture()) {
			new SchemaVersionService().checkSchemaVersion();
			// With the stored dev version equal to DEV_VERSION, the success key is logged and the
			// mismatch key is not.
			assertTrue(log.keys.toString(), log.keys.contains("SCHEMA_VERSION_2"));
			assertFalse(log.keys.contains("SCHEMA_VERSION_MISMATCH_2"));
		}
	}

	@Test
	public void warnsOnAnotherVersionAndOnNone() throws Exception {
		try (LogCapture log = new LogCapture()) {
			// Changes the version and then deletes the row, so one capture sees both warnings;
			// neither case may log the error key.
			TestDatabase.execute("UPDATE MASHUPS.SCHEMA_VERSION SET VERSION_DEV = 14");
			new SchemaVersionService().checkSchemaVersion();
			TestDatabase.execute("DELETE FROM MASHUPS.SCHEMA_VERSION");
			new SchemaVersionService().checkSchemaVersion();
			assertTrue(log.keys.toString(), log.keys.contains("SCHEMA_VERSION_MISMATCH_2"));
			assertTrue(log.keys.toString(), log.keys.contains("NO_SCHEMA_VERSION"));
			assertFalse(log.keys.contains("ERROR_SCHEMA_VERSION"));
		} finally {
			// Puts a version row back in finally so later tests on this shared database still find
			// one.
			TestDatabase.execute("DELETE FROM MASHUPS.SCHEMA_VERSION");
			TestDatabase.execute("INSERT INTO MASHUPS.SCHEMA_VERSION VALUES ('" + RdbmsConsts.SCHEMA_VERSION_OID
					+ "', 2, 0, 0, 15, 0, 'schema version 15')");
		}
	}
}
