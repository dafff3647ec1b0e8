/*
 * Tests the community home against the shared test database. create builds a community with an
 * owner and a linked object but leaves storing to the caller. The tests add participants, each
 * with a group flag and an access level, then store, find by id or linked object, list by owner,
 * store changes and delete. participants flattens the participants into a sorted string for
 * comparison. pageCommunity reads NAVNODE directly to show that storing a community linked to a
 * page writes the community id on that page's row, and that delete clears it.
 */
package com.ibm.mm.server.persistence.rdbms.service.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.persistence.community.CommunityInstance;
import com.ibm.mm.framework.persistence.community.ParticipantData;
import com.ibm.mm.server.persistence.rdbms.ObjectIDImplRdbms;
import com.ibm.mm.server.persistence.rdbms.TestDatabase;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.BeforeClass;
import org.junit.Test;

public class CommunityInstanceHomeImplRdbmsTest {

	private static CommunityInstanceHomeImplRdbms home;

	@BeforeClass
	public static void database() throws Exception {
		TestDatabase.create();
		home = (CommunityInstanceHomeImplRdbms) TestDatabase.home("community");
	}

	/**
	 * Nothing is written until the caller calls store on the returned community.
	 */
	private static CommunityInstance create(String id, String owner, String linked) throws Exception {
		CommunityInstance community = home.create(new ObjectIDImplRdbms(id));
		community.setLinkedObjectID(new ObjectIDImplRdbms(linked));
		community.setOwnerID(owner);
		return community;
	}

	/** Participant id -> "g" or "u" and the access level. */
	private static Map<String, String> participants(CommunityInstance community) {
		// A TreeMap keeps the ids sorted so that toString is stable; group1 at level 2 becomes
		// "g2" and user2 at level 0 becomes "u0", giving "{group1=g2, user2=u0}".
		Map<String, String> result = new TreeMap<String, String>();
		for (ParticipantData p : community.getParticipants())
			result.put(p.getId(), (p.isGroup() ? "g" : "u") + p.getAccessLevel());
		return result;
	}

	/**
	 * Requires the page row to exist and returns its COMMUNITY_OID, which is null once the link is
	 * cleared.
	 */
	private static String pageCommunity(String page) throws Exception {
		try (Connection c = TestDatabase.connect();
				ResultSet rs = c.createStatement().executeQuery(
						"SELECT COMMUNITY_OID FROM MASHUPS.NAVNODE WHERE OID = '" + page + "'")) {
			assertTrue(rs.next());
			return rs.getString(1);
		}
	}

	@Test
	public void createsACommunityAndFindsItByIdAndByLinkedResource() throws Exception {
		// The page row is inserted first so that storing the community has a NAVNODE row on which
		// to record its id.
		TestDatabase.execute("INSERT INTO MASHUPS.NAVNODE (OID, OWNER_OID, BYTE_COUNT, IS_ZIPPED, CREATED, MODIFIED, STATE)"
				+ " VALUES ('cpage1', 'owner1', 0, 0, 0, 0, 1)");
		CommunityInstance community = create("comm1", "owner1", "cpage1");
		community.addParticipant("user2", false, 0);
		community.addParticipant("group1", true, 2);
		community.store();

		CommunityInstance found = (CommunityInstance) home.find(new ObjectIDImplRdbms("comm1"));
		assertEquals("owner1", found.getOwnerID());
		assertEquals("cpage1", ((CommunityInstanceImplRdbms) found).getLinkedObjectID().getIdentifier());
		assertEquals("{group1=g2, user2=u0}", participants(found).toString());
		// Looking up by the linked page id finds the same community, and the page row now holds
		// its id.
		assertEquals("comm1", home.findByLinkedOID(null, null, new ObjectIDImplRdbms("cpage1")).getObjectID().getIdentifier());
		assertEquals("comm1", pageCommunity("cpage1"));
		// A linked id or community id with nothing stored yields null, not an empty instance.
		assertNull(home.findByLinkedOID(null, null, new ObjectIDImplRdbms("nopage")));
		assertNull(home.find(new ObjectIDImplRdbms("nocomm")));
	}

	@Test
	public void listsTheCommunitiesOfAnOwnerAndThoseItTakesPartIn() throws Exception {
		// These communities link to ids with no NAVNODE row; listing does not depend on such a
		// row.
		create("own1", "lister", "space-a").store();
		create("own2", "lister", "space-b").store();
		CommunityInstance shared = create("shared1", "someoneElse", "space-c");
		shared.addParticipant("lister", false, 2);
		shared.store();

		List<String> ids = new ArrayList<String>();
		// The listing must contain both communities lister owns and shared1, where lister is only
		// a participant, in the order own1, own2, shared1.
		Iterator<CommunityInstance> it = home.getAllCommunityInstancesByOwner(
				new TestCommunityService().new TestUser(new ObjectIDImplRdbms("lister")), null);
		while (it.hasNext())
			ids.add(it.next().getObjectID().getIdentifier());
		assertEquals("[own1, own2, shared1]", ids.toString());
	}

	@Test
	public void storesChangedParticipantsPermissionsAndOwner() throws Exception {
		CommunityInstance community = create("comm2", "owner2", "space-d");
		community.addParticipant("a", false, 0);
		community.addParticipant("b", false, 0);
		community.addParticipant("c", true, 0);
		community.store();

		CommunityInstance found = (CommunityInstance) home.find(new ObjectIDImplRdbms("comm2"));
		found.store(); // nothing changed: writes nothing, so no duplicate rows
		found.removeParticipants("b");
		// Adding "a" again with level 2 replaces its level 0 entry instead of adding a second one,
		// so the result shows a=u2.
		found.addParticipant("a", false, 2);
		found.addParticipant("d", false, 0);
		found.setOwnerID("owner3");
		found.store();

		found = (CommunityInstance) home.find(new ObjectIDImplRdbms("comm2"));
		// b is gone, a has its new level, c keeps its group flag and level 0, and d is added.
		assertEquals("{a=u2, c=g0, d=u0}", participants(found).toString());
		assertEquals("owner3", found.getOwnerID());
	}

	@Test
	public void deletesACommunityWithItsPermissionsAndUnlinksItsPage() throws Exception {
		TestDatabase.execute("INSERT INTO MASHUPS.NAVNODE (OID, OWNER_OID, BYTE_COUNT, IS_ZIPPED, CREATED, MODIFIED, STATE)"
				+ " VALUES ('cpage3', 'owner4', 0, 0, 0, 0, 1)");
		CommunityInstance community = create("comm3", "owner4", "cpage3");
		community.addParticipant("e", false, 0);
		community.store();
		ObjectID id = community.getObjectID();

		// Deleting removes the community, its ACL rows and the page's link to it, and each of
		// these is checked below.
		home.delete(id);
		assertFalse(home.exists(id));
		assertNull(pageCommunity("cpage3"));
		try (Connection c = TestDatabase.connect();
				ResultSet rs = c.createStatement().executeQuery(
						"SELECT COUNT(*) FROM MASHUPS.ACL WHERE COMMUNITY_OID = 'comm3'")) {
			rs.next();
			assertEquals(0, rs.getInt(1));
		}
		home.delete(id); // deleting a missing community does nothing
	}
}
