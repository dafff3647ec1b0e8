/*
 * Tests the relational preference home against a test database that is created once for the class.
 * The create helper builds a preference set from an id, a parent id, a level and alternating
 * key/value pairs, and each test stores such sets and reads them back through the home's finders.
 * valueRows counts the rows left in the value table with plain SQL, so it checks what store and
 * delete really wrote. All tests share one static home and one database, so each test uses its own
 * set ids (inst-a, inst-b, …) to avoid depending on the others or on their order.
 */
package com.ibm.mm.server.persistence.rdbms.service.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.persistence.preference.PrefSet;
import com.ibm.mm.server.persistence.ObjectIDImpl;
import com.ibm.mm.server.persistence.rdbms.RdbmsConsts;
import com.ibm.mm.server.persistence.rdbms.TestDatabase;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

public class PreferenceHomeImplRdbmsTest {

	/**
	 * Assigned once in database() before any test runs; every test and helper reads this shared
	 * instance.
	 */
	private static PreferenceHomeImplRdbms home;

	@BeforeClass
	public static void database() throws Exception {
		TestDatabase.create();
		// The cast gives the tests the rdbms type; it throws ClassCastException if the home
		// configured as "preference" is another implementation.
		home = (PreferenceHomeImplRdbms) TestDatabase.home("preference");
	}

	/**
	 * Builds a set but does not store it. keyValues is read in pairs, so ("color", "red", "blank",
	 * "") sets color=red and blank to the empty string, and an odd count throws
	 * ArrayIndexOutOfBoundsException at the last key.
	 */
	private static PreferenceSetImplRdbms create(String id, String parent, int level, String... keyValues) {
		PreferenceSetImplRdbms set = (PreferenceSetImplRdbms) home.createPreferenceSetInstance(
				new ObjectIDImpl(id), new ObjectIDImpl(parent));
		set.setLevel(level);
		for (int i = 0; i < keyValues.length; i += 2)
			set.setPreference(keyValues[i], keyValues[i + 1]);
		return set;
	}

	/**
	 * Reads the table directly instead of going through the home. The id is concatenated into the
	 * SQL, so it must not contain a quote.
	 */
	private static int valueRows(String prefOid) throws Exception {
		try (Connection c = TestDatabase.connect();
				ResultSet rs = c.createStatement().executeQuery(
						"SELECT COUNT(*) FROM MASHUPS.PREFERENCE_VALUE WHERE PREF_OID = '" + prefOid + "'")) {
			// COUNT(*) always yields exactly one row, so the result of next() need not be checked.
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	public void storesAWidgetInstanceSetAndReadsItsValuesBack() throws Exception {
		char[] big = new char[400];
		Arrays.fill(big, '\u20ac'); // 3 UTF-8 bytes each: 1200 bytes go to the large column
		// The empty value for "blank" checks that "" survives the round trip instead of being
		// dropped or read back as null.
		PreferenceSetImplRdbms set = create("inst-a", "admin-none", 1, "color", "red", "blank", "", "big", new String(big));
		set.setWdgtInstId("widget-1");
		set.setReadOnly("color", true);
		set.store();

		PreferenceSetImplRdbms found = (PreferenceSetImplRdbms) home.find(new ObjectIDImpl("inst-a"));
		// The keys are copied into a TreeSet so the comparison does not depend on the order
		// getKeys returns.
		assertEquals("[big, blank, color]", new TreeSet<String>(found.getKeys()).toString());
		assertEquals("red", found.getStringValue("color"));
		assertEquals("", found.getStringValue("blank"));
		assertEquals(new String(big), found.getStringValue("big"));
		assertTrue(found.isReadOnly("color"));
		assertFalse(found.isReadOnly("blank"));
		assertEquals(1, found.getLevel());
		assertEquals("admin-none", found.getParentObjectID().getIdentifier());
		assertEquals("widget-1", found.getWdgtInstId());
		// unset fields keep the placeholders that RdbmsConsts names
		assertEquals(RdbmsConsts.NULL_VALUE, found.getPageId());
		assertEquals(RdbmsConsts.NULL_OID, found.getUser().getIdentifier());
		// An unknown id gives null rather than an exception.
		assertNull(home.find(new ObjectIDImpl("no-such-set")));
	}

	@Test
	public void storingAgainReplacesTheValues() throws Exception {
		PreferenceSetImplRdbms set = create("inst-b", "admin-none", 1, "k1", "v1", "k2", "v2");
		set.store();
		set.deletePreference("k1");
		set.setPreference("k2", "changed");
		// The same object is stored a second time after k1 is removed and k2 changed, so the
		// stored values must be replaced, not added to.
		set.store();

		PrefSet found = (PrefSet) home.find(new ObjectIDImpl("inst-b"));
		assertEquals("[k2]", found.getKeys().toString());
		assertEquals("changed", found.getStringValue("k2"));
		// Counting rows catches an old k1 or k2 row left next to the new one, which the key check
		// above could not see.
		assertEquals(1, valueRows("inst-b"));
	}

	@Test
	public void findsTheUserSetOfAnInstanceAndTheParentSet() throws Exception {
		// Builds three levels: admin set adm-c at level 0 with no parent (NULL_OID), instance set
		// inst-c at level 1 under it, and user set user-c at level 2 under inst-c, owned by
		// account-c.
		create("adm-c", RdbmsConsts.NULL_OID, 0, "a", "1").store();
		create("inst-c", "adm-c", 1, "i", "2").store();
		PreferenceSetImplRdbms user = create("user-c", "inst-c", 2, "u", "3");
		user.setUser(new ObjectIDImpl("account-c"));
		user.store();

		PrefSet found = home.findUserPrefSetByInstanceId(new ObjectIDImpl("inst-c"), new ObjectIDImpl("account-c"));
		assertEquals("user-c", found.getObjectID().getIdentifier());
		assertEquals("3", found.getStringValue("u"));
		// The user set is found by instance id plus user id, so another user gets null for the
		// same instance.
		assertNull(home.findUserPrefSetByInstanceId(new ObjectIDImpl("inst-c"), new ObjectIDImpl("other")));

		// From user-c at level 2 the parent is the level-1 set inst-c. The admin set at level 0
		// has no parent, which gives the null below.
		PrefSet parent = home.findParentPrefSet(new ObjectIDImpl("user-c"), 2);
		assertEquals("inst-c", parent.getObjectID().getIdentifier());
		assertEquals("2", parent.getStringValue("i"));
		assertNull(home.findParentPrefSet(new ObjectIDImpl("adm-c"), 0));
		assertTrue(home.exists(new ObjectIDImpl("adm-c")));

		// user-c2 is a level-2 child of adm-c, yet the list below holds only inst-c, so a direct
		// child at another level is not returned as an instance set.
		create("user-c2", "adm-c", 2).store();
		List<PrefSet> children = home.findInstancePrefSet(new ObjectIDImpl("adm-c"));
		assertEquals(1, children.size());
		assertEquals("2", children.get(0).getStringValue("i"));
	}

	@Test
	public void readsTheAdminSetsAndTheirIds() throws Exception {
		create("adm-d1", RdbmsConsts.NULL_OID, 0, "x", "1").store();
		create("adm-d2", RdbmsConsts.NULL_OID, 0).store();
		create("inst-d", "adm-d1", 1, "y", "2").store();

		List<String> ids = new ArrayList<String>();
		for (ObjectID id : home.getAllAdminPrefSetIDs())
			ids.add(id.getIdentifier());
		// containsAll is used instead of equals because earlier tests in this class may already
		// have stored admin sets in the shared database.
		assertTrue(ids.toString(), ids.containsAll(Arrays.asList("adm-d1", "adm-d2")));
		assertFalse(ids.contains("inst-d"));
		// Both admin lookups must cover the same sets.
		assertEquals(ids.size(), home.getAllAdminPrefSets().size());

		assertEquals("1", home.getAdminPreference(new ObjectIDImpl("adm-d1")).getStringValue("x"));
		assertNull(home.getAdminPreference(new ObjectIDImpl("inst-d")));
		// inst-d is not an admin set and is left out. adm-d2, which the input lists before adm-d1,
		// comes back first.
		List<PrefSet> sets = home.getAdminPrefSet(Arrays.<ObjectID>asList(new ObjectIDImpl("inst-d"),
				new ObjectIDImpl("adm-d2"), new ObjectIDImpl("adm-d1")));
		assertEquals(2, sets.size());
		assertEquals("adm-d2", sets.get(0).getObjectID().getIdentifier());
		// adm-d2 was stored without pairs, so it exists with an empty key set.
		assertTrue(sets.get(0).getKeys().isEmpty());
		assertEquals("2", home.getInstancePrefSet(Arrays.<ObjectID>asList(new ObjectIDImpl("inst-d"))).get(0).getStringValue("y"));
		// An empty id list gives an empty list, not null or an error.
		assertTrue(home.getInstancePrefSet(Collections.<ObjectID>emptyList()).isEmpty());
	}

	@Test
	public void deletesASetWithItsValues() throws Exception {
		PreferenceSetImplRdbms set = create("inst-e", "admin-none", 1, "k", "v");
		set.store();
		// valueRows must be 0 afterwards, so the set's value rows go with it and no orphans stay
		// in the table.
		set.delete();
		assertNull(home.find(new ObjectIDImpl("inst-e")));
		assertEquals(0, valueRows("inst-e"));
	}
}
