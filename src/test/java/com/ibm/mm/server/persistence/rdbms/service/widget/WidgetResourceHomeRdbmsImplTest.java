/*
 * Tests the widget persistence home against one test database that is built once and shared by
 * every test in the class. The helpers create definitions, instances and windows through the home,
 * give each one a freshly generated ID, and store it. The tests then read the objects back through
 * the home's finders, or through the event and item-set providers and the page-deletion queries.
 * Rows are never cleared between tests, so every test makes its own objects and uses distinct URLs
 * and widget IDs. The count helper queries the MASHUPS tables directly to show that no dependent
 * rows are left after a delete.
 */
package com.ibm.mm.server.persistence.rdbms.service.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.widget.WidgetType;
import com.ibm.mm.framework.persistence.Activator;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.framework.persistence.widget.EventProvider;
import com.ibm.mm.framework.persistence.widget.WidgetEvent;
import com.ibm.mm.framework.persistence.widget.itemset.ItemSet;
import com.ibm.mm.server.persistence.ObjectIDImpl;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.TestDatabase;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.WidgetBO;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

public class WidgetResourceHomeRdbmsImplTest {

	/**
	 * Set once in database() and used by every test and helper.
	 */
	private static WidgetResourceHomeRdbmsImpl home;

	@BeforeClass
	public static void database() throws Exception {
		// JUnit runs @BeforeClass once for the class, so rows written by earlier tests stay in the
		// tables for later ones.
		TestDatabase.create();
		home = (WidgetResourceHomeRdbmsImpl) TestDatabase.home("widget");
	}

	/**
	 * Every stored object gets a new ID, so tests that share the database never collide on keys.
	 */
	private static ObjectID newID() {
		return Activator.getIdentificationService().generateID();
	}

	/**
	 * The object ID and URL must be set before store(); aStoreWithoutKeyOrUrlIsRefused shows that
	 * store() fails without them.
	 */
	private static WidgetDefinitionInstanceRdbmsImpl definition(String url, String widgetID) throws Exception {
		WidgetDefinitionInstanceRdbmsImpl d = (WidgetDefinitionInstanceRdbmsImpl) home.createWidgetDefinition();
		d.setObjectID(newID());
		d.setDefinitionURL(url);
		d.setWidgetID(widgetID);
		d.setWidgetType(WidgetType.getWidgetType("iWidget"));
		d.store();
		return d;
	}

	/**
	 * The parent is a definition for a shared instance, or another instance for a personalized
	 * copy. A null user stores no owner, while "user1" is wrapped as an ObjectIDImpl so that
	 * getPersonalizedInstance(parent, "user1") can find it.
	 */
	private static WidgetInstanceInstanceRdbmsImpl instance(ObjectID parent, String user) throws Exception {
		WidgetInstanceInstanceRdbmsImpl i = (WidgetInstanceInstanceRdbmsImpl) home.createWidgetInstance();
		i.setObjectID(newID());
		i.setParentObjectID(parent);
		i.setUser(user == null ? null : new ObjectIDImpl(user));
		i.store();
		return i;
	}

	/**
	 * Places an instance on a page for a definition; the instance may be null, as with the pageB
	 * window in the page-deletion test.
	 */
	private static WidgetWindowInstanceRdbmsImpl window(String page, ObjectID definition, ObjectID instance) throws Exception {
		WidgetWindowInstanceRdbmsImpl w = (WidgetWindowInstanceRdbmsImpl) home.createWidgetWindow();
		w.setObjectID(newID());
		w.setPageObjectID(new ObjectIDImpl(page));
		w.setDefinitionObjectID(definition);
		w.setInstanceObjectID(instance);
		w.store();
		return w;
	}

	/**
	 * Opens its own connection and counts the rows in MASHUPS.<table> whose column equals the ID's
	 * identifier. This reaches dependent rows that the home's finders cannot see.
	 */
	private static int count(String table, String column, ObjectID id) throws Exception {
		try (Connection c = TestDatabase.connect(); ResultSet rs = c.createStatement()
				.executeQuery("SELECT COUNT(*) FROM MASHUPS." + table + " WHERE " + column + " = '" + id.getIdentifier() + "'")) {
			// COUNT(*) returns exactly one row, so a single next() is enough.
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	public void definitionsAreStoredFoundListedChangedAndDeleted() throws Exception {
		WidgetDefinitionInstanceRdbmsImpl d = definition("http://host/widgets/clock.xml", "clock");
		ObjectID id = d.getObjectID();
		WidgetDefinitionInstanceRdbmsImpl byID = (WidgetDefinitionInstanceRdbmsImpl) home.findWidgetDefinitionByID(id);
		assertEquals("http://host/widgets/clock.xml", byID.getDefinitionURL());
		assertEquals("clock", byID.getWidgetID());
		assertEquals(WidgetType.getWidgetType("iWidget"), byID.getWidgetType());
		// The same definition must be reachable by URL and by widget ID as well as by object ID.
		assertEquals(id, home.findWidgetDefinitionByURL("http://host/widgets/clock.xml").getObjectID());
		assertEquals(id, home.findWidgetDefinitionByWidgetID("clock").getObjectID());
		assertTrue(home.getWidgetDefinitions().stream().anyMatch(w -> w.getObjectID().equals(id)));

		byID.setDefinitionURL("http://host/widgets/clock2.xml");
		byID.setWidgetID("clock2");
		// Storing an existing definition updates its row in place, so the new URL and widget ID
		// resolve to the same ID and the old URL no longer resolves at all.
		byID.store();
		assertEquals(id, home.findWidgetDefinitionByURL("http://host/widgets/clock2.xml").getObjectID());
		assertEquals(id, home.findWidgetDefinitionByWidgetID("clock2").getObjectID());
		assertNull(home.findWidgetDefinitionByURL("http://host/widgets/clock.xml"));

		byID.delete();
		assertNull(home.findWidgetDefinitionByID(id));
		assertNull(home.findWidgetDefinitionByWidgetID("clock2"));
		// Deleting a definition must also remove its blob rows (by PARENT_OID) and its relation
		// rows (by OID).
		assertEquals(0, count("WIDGET_BLOB", "PARENT_OID", id));
		assertEquals(0, count("WIDGET_RELATION", "OID", id));
	}

	@Test
	public void instancesAndWindowsAreStoredFoundAndDeleted() throws Exception {
		WidgetDefinitionInstanceRdbmsImpl d = definition("http://host/widgets/feed.xml", "feed");
		// A shared instance hangs off the definition and has no user; the personalized instance
		// hangs off the shared one with user "user1".
		WidgetInstanceInstanceRdbmsImpl shared = instance(d.getObjectID(), null);
		WidgetInstanceInstanceRdbmsImpl mine = instance(shared.getObjectID(), "user1");
		assertEquals(mine.getObjectID(), home.getPersonalizedInstance(shared.getObjectID(), "user1").getObjectID());
		// The lookup matches both parent and user, so a user without a copy gets null.
		assertNull(home.getPersonalizedInstance(shared.getObjectID(), "user2"));

		WidgetInstanceInstanceRdbmsImpl found = (WidgetInstanceInstanceRdbmsImpl) home.findWidgetInstance(mine.getObjectID());
		assertEquals(shared.getObjectID(), found.getParentObjectID());
		assertEquals("user1", found.getUser().getIdentifier());
		found.setSandboxed(true);
		found.store();
		// The sandboxed flag must survive a store and a fresh find.
		assertTrue(((WidgetInstanceInstanceRdbmsImpl) home.findWidgetInstance(mine.getObjectID())).isSandboxed());

		WidgetWindowInstanceRdbmsImpl w = window("page1", d.getObjectID(), shared.getObjectID());
		WidgetWindowInstanceRdbmsImpl byWindow = (WidgetWindowInstanceRdbmsImpl) home.findWidgetWindow(w.getObjectID());
		assertEquals("page1", byWindow.getPageObjectID().getIdentifier());
		assertEquals(d.getObjectID(), byWindow.getDefinitionObjectID());
		// A window can also be found through the instance it shows.
		assertEquals(w.getObjectID(), home.getWidgetWindow(shared.getObjectID()).getObjectID());
		byWindow.setPageObjectID(new ObjectIDImpl("page2"));
		byWindow.store();
		assertEquals("page2", ((WidgetWindowInstanceRdbmsImpl) home.findWidgetWindow(w.getObjectID())).getPageObjectID().getIdentifier());

		// deleting an instance takes its window with it
		shared.delete();
		assertNull(home.findWidgetInstance(shared.getObjectID()));
		assertNull(home.findWidgetWindow(w.getObjectID()));
		// Deleting the shared parent leaves its personalized child in place.
		assertNotNull(home.findWidgetInstance(mine.getObjectID()));
		// A window can also be deleted on its own, not only through its instance.
		WidgetWindowInstanceRdbmsImpl other = window("page3", d.getObjectID(), mine.getObjectID());
		other.delete();
		assertNull(home.findWidgetWindow(other.getObjectID()));
	}

	@Test
	public void theEventProviderStoresAndReadsTheEventsOfAWidget() throws Exception {
		WidgetInstanceInstanceRdbmsImpl i = instance(null, null);
		EventProvider provider = home.getEventProvider(i);
		assertTrue(provider.getWidgetEvents().isEmpty());
		// The events are filled in on the provider and then written together by
		// storeWidgetEvents(provider).
		WidgetEvent sent = provider.addWidgetEvent("sent");
		sent.setObjectID(newID());
		sent.setAlias("s");
		sent.setPublished(true);
		sent.setPayloadType("text");
		sent.setOnNewWireHandler("onWire");
		sent.setTitle(Locale.ENGLISH, "Sent");
		sent.setTitle(Locale.GERMAN, "Gesendet");
		// "sent" gets English and German titles but only a German description, so the read-back
		// checks each localized field per locale.
		sent.setDescription(Locale.GERMAN, "wenn gesendet");
		WidgetEvent plain = provider.addWidgetEvent("plain");
		plain.setObjectID(newID());
		plain.setHandled(true);
		home.storeWidgetEvents(provider);

		EventProvider read = home.getEventProvider(i);
		assertEquals(2, read.getWidgetEvents().size());
		WidgetEvent s = read.getWidgetEvent("sent");
		assertEquals(sent.getObjectID(), s.getObjectID());
		assertEquals("s", s.getAlias());
		assertTrue(s.isPublished());
		// "sent" never had setHandled called on it, so it must read back as not handled.
		assertFalse(s.isHandled());
		assertEquals("text", s.getPayloadType());
		assertEquals("onWire", s.getOnNewWireHandler());
		assertEquals("Gesendet", s.getTitle(Locale.GERMAN));
		assertEquals("wenn gesendet", s.getDescription(Locale.GERMAN));
		assertEquals("Sent", s.getTitle(Locale.ENGLISH));
		assertTrue(read.getWidgetEvent("plain").isHandled());
		// "plain" has no titles or descriptions, so it reads back with no locales.
		assertTrue(read.getWidgetEvent("plain").getLocales().isEmpty());

		// a store replaces the stored events
		read.removeWidgetEvent("sent");
		home.storeWidgetEvents(read);
		assertEquals(Collections.singletonList("plain"), names(home.getEventProvider(i).getWidgetEvents()));
		// The localized rows of the removed event, keyed by RESOURCE_OID in WIDGET_EVENT_LOD, must
		// be gone as well.
		assertEquals(0, count("WIDGET_EVENT_LOD", "RESOURCE_OID", sent.getObjectID()));
	}

	private static List<String> names(List<WidgetEvent> events) {
		// Sorting makes the comparison independent of the order in which events are read back.
		return events.stream().map(WidgetEvent::getName).sorted().collect(java.util.stream.Collectors.toList());
	}

	@Test
	public void theItemSetProviderStoresAndReadsItemsAndTheirValues() throws Exception {
		WidgetInstanceInstanceRdbmsImpl i = instance(null, null);
		ItemSetProviderRdbmsImpl provider = (ItemSetProviderRdbmsImpl) home.getItemSetProvider(i);
		// A 3000-character value checks that long values round-trip unchanged.
		String large = "x".repeat(3000);
		ItemSet prefs = provider.addItemSet("prefs");
		prefs.setOnItemSetChanged("changed");
		prefs.setItemValue("color", "red", "en");
		prefs.setItemValue("color", "rot", "de");
		// The empty-string locale is its own key, next to the "en" and "de" values of the same
		// item.
		prefs.setItemValue("color", "default", "");
		// An empty value must come back as "" and not as null.
		prefs.setItemValue("empty", "", "en");
		prefs.setItemValue("text", large, "en");
		// Read-only is set per item; "text" is never marked, so it must read back as writable.
		prefs.setReadOnly("color", true);
		provider.addItemSet("other").setItemValue("a", "b", "en");
		home.storeItemSets(provider);

		ItemSetProviderRdbmsImpl read = (ItemSetProviderRdbmsImpl) home.getItemSetProvider(i);
		assertEquals(2, read.getItemSets().size());
		ItemSet p = read.getItemSet("prefs");
		assertEquals("changed", p.getOnItemSetChanged());
		assertEquals("rot", p.getItemValue("color", "de"));
		assertEquals("default", p.getItemValue("color", ""));
		assertEquals("", p.getItemValue("empty", "en"));
		assertEquals(large, p.getItemValue("text", "en"));
		assertTrue(p.isReadOnly("color"));
		assertFalse(p.isReadOnly("text"));

		// a store replaces what was stored before
		read.removeItemSet("other");
		// Changing a value on the read-back set and storing it again must overwrite the earlier
		// "red".
		p.setItemValue("color", "blue", "en");
		home.storeItemSets(read);
		ItemSetProviderRdbmsImpl again = (ItemSetProviderRdbmsImpl) home.getItemSetProvider(i);
		assertNull(again.getItemSet("other"));
		assertEquals("blue", again.getItemSet("prefs").getItemValue("color", "en"));
	}

	@Test
	public void anInstanceKeepsItsItemSetsAndEventsInItsBlob() throws Exception {
		// Here item sets and events are set on the instance itself and persisted by its own
		// store(), not through the home's providers.
		WidgetInstanceInstanceRdbmsImpl i = instance(null, "owner");
		ItemSet set = i.addItemSet("attributes");
		set.setItemValue("title", "Hello", "en");
		set.setReadOnly("title", true);
		WidgetEvent e = i.addWidgetEvent("select");
		e.setObjectID(newID());
		e.setPublished(true);
		e.setTitle(Locale.FRENCH, "Choisir");
		i.setSandboxed(true);
		i.store();

		WidgetInstanceInstanceRdbmsImpl found = (WidgetInstanceInstanceRdbmsImpl) home.findWidgetInstance(i.getObjectID());
		assertTrue(found.isSandboxed());
		assertEquals("Hello", found.getItemSet("attributes").getItemValue("title", "en"));
		assertTrue(found.getItemSet("attributes").isReadOnly("title"));
		WidgetEvent read = found.getWidgetEvent("select");
		assertEquals(e.getObjectID(), read.getObjectID());
		assertTrue(read.isPublished());
		assertEquals("Choisir", read.getTitle(Locale.FRENCH));
	}

	@Test
	public void backendFailuresKeepTheStoredEventsAndReachTheItemSetCallers() throws Exception {
		WidgetInstanceInstanceRdbmsImpl i = instance(null, null);
		EventProvider provider = home.getEventProvider(i);
		provider.addWidgetEvent("kept").setObjectID(newID());
		home.storeWidgetEvents(provider);
		EventProvider read = home.getEventProvider(i);
		// The new event reuses the object ID of "kept", so storing fails. Because "kept" is still
		// the only event afterwards, a failed store leaves the stored events untouched.
		read.addWidgetEvent("twin").setObjectID(read.getWidgetEvent("kept").getObjectID());
		assertThrows(DataBackendException.class, () -> home.storeWidgetEvents(read));
		assertEquals(Collections.singletonList("kept"), names(home.getEventProvider(i).getWidgetEvents()));

		// Replaces the instance's blob with bytes that item-set reading rejects, as the asserts
		// below expect. Both reading the sets and removing one must surface this as
		// DataBackendException.
		TestDatabase.execute("UPDATE MASHUPS.WIDGET_BLOB SET CONTENT = CAST(X'3c77' AS BLOB) WHERE PARENT_OID = '"
				+ i.getObjectID().getIdentifier() + "'");
		WidgetInstanceInstanceRdbmsImpl found = (WidgetInstanceInstanceRdbmsImpl) home.findWidgetInstance(i.getObjectID());
		assertThrows(DataBackendException.class, found::getItemSets);
		assertThrows(DataBackendException.class, () -> found.removeItemSet("prefs"));
	}

	@Test
	public void aStoreWithoutKeyOrUrlIsRefused() throws Exception {
		WidgetDefinitionInstanceRdbmsImpl d = (WidgetDefinitionInstanceRdbmsImpl) home.createWidgetDefinition();
		// With no object ID the store is refused.
		assertThrows(DataBackendException.class, d::store);
		d.setObjectID(newID());
		// With an ID but no definition URL the store is still refused, and no row is written.
		assertThrows(DataBackendException.class, d::store);
		assertNull(home.findWidgetDefinitionByID(d.getObjectID()));
	}

	/** What page deletion (navigation) does with the widgets of a page. */
	@Test
	public void pageDeletionFindsAndRemovesTheWidgetsOfAPage() throws Exception {
		// onlyHere is used only on pageA. shared is used on pageA and on pageB, where its window
		// has no instance.
		WidgetDefinitionInstanceRdbmsImpl onlyHere = definition("http://host/widgets/only.xml", "only");
		WidgetDefinitionInstanceRdbmsImpl shared = definition("http://host/widgets/shared.xml", "shared");
		WidgetInstanceInstanceRdbmsImpl i1 = instance(onlyHere.getObjectID(), null);
		WidgetInstanceInstanceRdbmsImpl i2 = instance(onlyHere.getObjectID(), null);
		WidgetInstanceInstanceRdbmsImpl i3 = instance(shared.getObjectID(), null);
		window("pageA", onlyHere.getObjectID(), i1.getObjectID());
		window("pageA", onlyHere.getObjectID(), i2.getObjectID());
		window("pageA", shared.getObjectID(), i3.getObjectID());
		window("pageB", shared.getObjectID(), null);

		// The BO calls run inside one transaction: open, begin, commit, and close in finally. The
		// asserts after the block only see the deletes because of the commit.
		ExecutionContext ctx = new ExecutionContext();
		ctx.open();
		try {
			WidgetBO bo = new WidgetBO(ctx);
			ctx.begin();
			assertEquals(3, bo.findWidgetWindowsByPage("pageA").size());
			// onlyHere appears on pageA alone, while shared is found on two pages.
			assertEquals(Collections.singletonList("pageA"), bo.findPagesByWidgetDefinition(onlyHere.getObjectID().getIdentifier()));
			assertEquals(2, bo.findPagesByWidgetDefinition(shared.getObjectID().getIdentifier()).size());
			// Empty ID lists must delete nothing; the window count stays at 3.
			bo.deleteWidgetRelationByIdList(Collections.<String> emptyList());
			bo.deleteWidgetWindowByInstanceIdList(Collections.<String> emptyList());
			assertEquals(3, bo.findWidgetWindowsByPage("pageA").size());
			// Windows are removed by their instance IDs, then relations for onlyHere and the three
			// instances. shared is left out because pageB still uses it.
			bo.deleteWidgetWindowByInstanceIdList(Arrays.asList(i1.getObjectID().getIdentifier(), i2.getObjectID().getIdentifier(),
					i3.getObjectID().getIdentifier()));
			bo.deleteWidgetRelationByIdList(Arrays.asList(onlyHere.getObjectID().getIdentifier(), i1.getObjectID().getIdentifier(),
					i2.getObjectID().getIdentifier(), i3.getObjectID().getIdentifier()));
			ctx.commit();
		} finally {
			ctx.close();
		}
		assertEquals(0, count("WIDGET_WINDOW", "PAGE_OID", new ObjectIDImpl("pageA")));
		assertNull(home.findWidgetDefinitionByID(onlyHere.getObjectID()));
		assertNull(home.findWidgetInstance(i1.getObjectID()));
		// i3's blob rows go even though its definition, shared, survives.
		assertEquals(0, count("WIDGET_BLOB", "PARENT_OID", i3.getObjectID()));
		assertNotNull(home.findWidgetDefinitionByID(shared.getObjectID()));
	}
}
