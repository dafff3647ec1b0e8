/*
 * Tests wire persistence, where all the wires of a page belong to one wire instance looked up by
 * page ID and owner. Wires are added with createWire and addWire, written by store(), and read
 * back by looking the page up again. The helpers build wires whose widget and event IDs are
 * derived from the wire ID, so read-back values can be checked by name. The tests cover field
 * round-trips, how a store applies added and removed wires, and equality with the plain wire
 * classes that share an ID.
 */
package com.ibm.mm.server.persistence.rdbms.service.wire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.mm.server.persistence.ObjectIDImpl;
import com.ibm.mm.server.persistence.rdbms.IdentifiableImplRdbms;
import com.ibm.mm.server.persistence.rdbms.TestDatabase;
import com.ibm.mm.server.persistence.wire.WireInstanceImpl;
import com.ibm.mm.server.persistence.wire.WireItemImpl;

import org.junit.BeforeClass;
import org.junit.Test;

public class WireInstanceHomeImplRdbmsTest {

	private static WireInstanceHomeImplRdbms home;

	@BeforeClass
	public static void database() throws Exception {
		TestDatabase.create();
		home = (WireInstanceHomeImplRdbms) TestDatabase.home("wire");
	}

	private static WireInstanceImplRdbms page(String pageId, String owner) throws Exception {
		// The lookup returns an instance even for a page with nothing stored; page-1 starts out
		// empty and does not exist yet.
		return (WireInstanceImplRdbms) home.findWireInstance(new ObjectIDImpl(pageId, null), owner);
	}

	private static WireItemImplRdbms wire(WireInstanceImplRdbms page, String id) {
		// The wire map is keyed by ObjectID, so a new ObjectIDImpl with the same identifier must
		// find the stored wire.
		return (WireItemImplRdbms) page.getWires().get(new ObjectIDImpl(id, null));
	}

	/**
	 * For id "w1" this sets source widget "w1-sw", source event "w1-se", target widget "w1-tw" and
	 * target event "w1-te", with the page itself as source and target page. The target event name
	 * is left null to check that null round-trips.
	 */
	private static void addWire(WireInstanceImplRdbms page, String id) {
		WireItemImplRdbms wire = (WireItemImplRdbms) page.createWire(new ObjectIDImpl(id, null));
		String p = page.getObjectID().getIdentifier();
		wire.setSourceWidget(new IdentifiableImplRdbms(id + "-sw"));
		wire.setSourceEvent(new IdentifiableImplRdbms(id + "-se"));
		wire.setSourceEventName("send");
		wire.setSourcePage(new IdentifiableImplRdbms(p));
		wire.setTargetWidget(new IdentifiableImplRdbms(id + "-tw"));
		wire.setTargetEvent(new IdentifiableImplRdbms(id + "-te"));
		wire.setTargetEventName(null);
		wire.setTargetPage(new IdentifiableImplRdbms(p));
		page.addWire(wire);
	}

	@Test
	public void createsThePageWiresAndFindsThemByPageAndById() throws Exception {
		WireInstanceImplRdbms page = page("page-1", "owner");
		assertTrue(page.getWires().isEmpty());
		// A page counts as existing only after its first store.
		assertFalse(home.exists(page.getObjectID()));
		addWire(page, "w1");
		addWire(page, "w2");
		page.store();
		assertTrue(home.exists(page.getObjectID()));
		WireInstanceImplRdbms other = page("page-2", "owner");
		addWire(other, "w3");
		other.store();

		WireInstanceImplRdbms found = page("page-1", "owner");
		assertEquals("owner", found.getUser().getIdentifier());
		// Only page-1's own two wires come back; w3 belongs to page-2.
		assertEquals(2, found.getWires().size());
		WireItemImplRdbms w1 = wire(found, "w1");
		assertEquals("page-1", w1.getPageID().getIdentifier());
		assertEquals("w1-sw", w1.getSourceWidget().getObjectID().getIdentifier());
		assertEquals("w1-se", w1.getSourceEvent().getObjectID().getIdentifier());
		assertEquals("send", w1.getSourceEventName());
		assertEquals("page-1", w1.getSourcePage().getObjectID().getIdentifier());
		assertEquals("w1-tw", w1.getTargetWidget().getObjectID().getIdentifier());
		assertEquals("w1-te", w1.getTargetEvent().getObjectID().getIdentifier());
		assertNull(w1.getTargetEventName());
		assertEquals("page-1", w1.getTargetPage().getObjectID().getIdentifier());
	}

	@Test
	public void storesAddedWiresAndDeletesRemovedOnes() throws Exception {
		WireInstanceImplRdbms page = page("page-3", null);
		addWire(page, "w4");
		page.store();
		page = page("page-3", null);
		// removeWire returns true for a wire that is present. After the store only w5 remains.
		assertTrue(page.removeWire(wire(page, "w4")));
		addWire(page, "w5");
		page.store();
		page = page("page-3", null);
		assertEquals(1, page.getWires().size());
		assertEquals("w5-tw", wire(page, "w5").getTargetWidget().getObjectID().getIdentifier());
		// Adding w5 again under the same ID and storing still leaves one wire.
		addWire(page, "w5");
		page.store();
		assertEquals(1, page("page-3", null).getWires().size());
	}

	@Test
	public void equalsTheFileSystemWiresOfTheSameId() throws Exception {
		WireInstanceImplRdbms page = page("page-4", null);
		addWire(page, "w6");
		page.store();
		page = page("page-4", null);
		WireItemImplRdbms w6 = wire(page, "w6");
		// Equality goes by ID in both directions between the database and plain wire classes, and
		// the same holds for whole pages below.
		assertTrue(w6.equals(new WireItemImpl(new ObjectIDImpl("w6", null))));
		assertTrue(new WireItemImpl(new ObjectIDImpl("w6", null)).equals(w6));
		assertFalse(w6.equals(new WireItemImpl(new ObjectIDImpl("w5", null))));
		assertTrue(w6.equals(wire(page("page-4", null), "w6")));
		assertTrue(page.equals(page("page-4", null)));
		assertTrue(page.equals(new WireInstanceImpl(new ObjectIDImpl("page-4", null))));
		assertFalse(page.equals(new WireInstanceImpl(new ObjectIDImpl("page-1", null))));
	}
}
