/*
 * Tests the admin command that removes widget personalization instances, run through the Activator
 * the way the console runs it, with a recording interpreter. insertInstances seeds matching
 * WIDGET_RELATION and WIDGET_INSTANCE rows. The test creates shared rows with no parent or user,
 * one owned row, and many personal rows parented to shared-0, plus two windows. After the command
 * runs, count checks that the personal rows, their relations and the window pointing at one of
 * them are gone, that all other rows remain, and that nothing was printed.
 */
package com.ibm.mm.server.persistence.rdbms;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

/** The admin command removeAllWidgetPersonalizationInstances, run as the console runs it. */
public class WidgetPersonalizationRemoverTest {

	@BeforeClass
	public static void database() throws Exception {
		TestDatabase.create();
	}

	/**
	 * Each instance gets a relation row with the same OID, written first, so prefix "owned-" with
	 * n = 1 gives the single OID "owned-0"; parent and user may be null.
	 */
	private static void insertInstances(Connection c, String prefix, int n, String parent, String user) throws Exception {
		try (PreparedStatement rel = c.prepareStatement("INSERT INTO MASHUPS.WIDGET_RELATION (OID) VALUES (?)");
				PreparedStatement inst = c.prepareStatement("INSERT INTO MASHUPS.WIDGET_INSTANCE "
						+ "(OID, PARENT_OID, USER_OID, SANDBOX, CREATED, MODIFIED) VALUES (?, ?, ?, 0, 0, 0)")) {
			for (int i = 0; i < n; i++) {
				rel.setString(1, prefix + i);
				rel.executeUpdate();
				inst.setString(1, prefix + i);
				inst.setString(2, parent);
				inst.setString(3, user);
				inst.executeUpdate();
			}
		}
	}

	/**
	 * The where fragment is appended after "MASHUPS.", so it must begin with a table name and may
	 * go on with a WHERE clause; the first column of the single COUNT(*) row is returned.
	 */
	private static int count(String where) throws Exception {
		try (Connection c = TestDatabase.connect();
				ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM MASHUPS." + where)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	public void removesEveryPersonalizationInstanceInBatchesAndLeavesTheRest() throws Exception {
		// Twice the fetch size plus 7 makes the removal run through two full batches and a
		// remainder of 7, for example 207 rows with a fetch size of 100.
		int personalized = 2 * WidgetPersonalizationRemover.MAX_FETCH + 7;
		try (Connection c = TestDatabase.connect()) {
			insertInstances(c, "shared-", 2, null, null);
			insertInstances(c, "owned-", 1, null, "owner");
			// Having a parent is what sets these rows apart from the "shared-" rows, which have
			// neither a parent nor a user, and the "owned-" row, which has only a user.
			insertInstances(c, "personal-", personalized, "shared-0", "user");
			// This window points at a personal instance and must go with it, while the next one
			// points at a shared instance and must stay.
			c.createStatement().executeUpdate("INSERT INTO MASHUPS.WIDGET_WINDOW VALUES ('remover-w1', 'p', NULL, 'personal-3', 0, 0)");
			c.createStatement().executeUpdate("INSERT INTO MASHUPS.WIDGET_WINDOW VALUES ('remover-w2', 'p', NULL, 'shared-1', 0, 0)");
		}
		assertEquals(personalized, count("WIDGET_INSTANCE WHERE OID LIKE 'personal-%'"));

		RecordingInterpreter ci = new RecordingInterpreter();
		new Activator()._removeAllWidgetPersonalizationInstances(ci, null, null);

		assertEquals(0, count("WIDGET_INSTANCE WHERE OID LIKE 'personal-%'"));
		assertEquals(0, count("WIDGET_RELATION WHERE OID LIKE 'personal-%'"));
		assertEquals(3, count("WIDGET_INSTANCE WHERE OID LIKE 'shared-%' OR OID LIKE 'owned-%'"));
		assertEquals(0, count("WIDGET_WINDOW WHERE OID = 'remover-w1'"));
		assertEquals(1, count("WIDGET_WINDOW WHERE OID = 'remover-w2'"));
		// The interpreter recorded no lines, so the command printed nothing on success.
		assertEquals(new ArrayList<String>(), ci.lines);

		// with nothing left to remove the command does nothing
		new Activator()._removeAllWidgetPersonalizationInstances(ci, null, null);
		assertEquals(3, count("WIDGET_INSTANCE WHERE OID LIKE 'shared-%' OR OID LIKE 'owned-%'"));
	}
}
