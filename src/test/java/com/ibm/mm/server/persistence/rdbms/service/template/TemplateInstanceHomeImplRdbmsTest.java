/*
 * Tests the relational template home against a shared test database. The store helper creates a
 * USER template with an owner, content and titles given as locale/title pairs, then stores it. The
 * tests find, list, update and delete templates, and check that a failed store leaves no template
 * behind.
 */
package com.ibm.mm.server.persistence.rdbms.service.template;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.template.TemplateType;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.framework.persistence.template.TemplateInstance;
import com.ibm.mm.server.persistence.rdbms.ObjectIDImplRdbms;
import com.ibm.mm.server.persistence.rdbms.TestDatabase;
import com.ibm.mm.server.persistence.rdbms.service.navigation.ModelTestSupport;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

public class TemplateInstanceHomeImplRdbmsTest {

	private static TemplateInstanceHomeImplRdbms home;

	@BeforeClass
	public static void database() throws Exception {
		TestDatabase.create();
		home = (TemplateInstanceHomeImplRdbms) TestDatabase.home("template");
	}

	/**
	 * For ("en", "Title", "de", "Titel") this adds two locales, with descriptions "about Title"
	 * and "about Titel". It returns the id the home assigned on create.
	 */
	private static ObjectID store(String owner, byte[] content, String... titles) throws Exception {
		TemplateInstanceImplRdbms t = (TemplateInstanceImplRdbms) home.create();
		t.setOwnerID(owner);
		t.setTemplateType(TemplateType.USER);
		t.setContent(content);
		for (int i = 0; i < titles.length; i += 2)
			t.addLocale(new Locale(titles[i]), titles[i + 1], "about " + titles[i + 1]);
		t.store();
		return t.getObjectID();
	}

	@Test
	public void createsATemplateAndFindsIt() throws Exception {
		ObjectID id = store("owner1", new byte[] { 1, 2, 3 }, "en", "Title", "de", "Titel");
		TemplateInstanceImplRdbms found = (TemplateInstanceImplRdbms) home.find(id);
		assertEquals("owner1", found.getOwnerID());
		assertEquals(TemplateType.USER, found.getTemplateType());
		assertEquals("Titel", found.getTitle(Locale.GERMAN));
		assertEquals("about Title", found.getDescription(Locale.ENGLISH));
		assertEquals(2, found.getTitles().size());
		assertArrayEquals(new byte[] { 1, 2, 3 }, found.getContent());
		// An unknown id gives null.
		assertNull(home.find(new ObjectIDImplRdbms("no-such-template")));
	}

	@Test
	public void listsTheStoredTemplates() throws Exception {
		ObjectID a = store("lister", new byte[] { 4 }, "en", "A");
		ObjectID b = store(null, new byte[] { 5 }, "en", "B", "fr", "B fr");
		Set<String> ids = new HashSet<String>();
		// A null owner lists templates of every owner, including b, which has none. Other tests'
		// templates may be present too, so only membership is checked.
		for (Iterator<TemplateInstance> it = home.getAllTemplateInstancesByOwner(null, null); it.hasNext();) {
			TemplateInstance t = it.next();
			ids.add(t.getObjectID().getIdentifier());
			if (t.getObjectID().equals(b))
				assertEquals(2, t.getTitles().size());
		}
		assertTrue(ids.contains(a.getIdentifier()) && ids.contains(b.getIdentifier()));

		// Given a user, only that owner's templates are listed; lister owns exactly a.
		Iterator<TemplateInstance> owned = home.getAllTemplateInstancesByOwner(ModelTestSupport.user("lister"), null);
		assertEquals(a, owned.next().getObjectID());
		assertFalse(owned.hasNext());
	}

	@Test
	public void storesChangesOfTitlesMetadataAndContent() throws Exception {
		ObjectID id = store("before", new byte[] { 1 }, "en", "Old", "de", "Alt");
		TemplateInstanceImplRdbms t = (TemplateInstanceImplRdbms) home.find(id);
		t.setTitle(Locale.ENGLISH, "New");
		// Removes German and adds French before a single store; the reread must drop German and
		// keep the new French title.
		t.removeLocale(Locale.GERMAN);
		t.addLocale(Locale.FRENCH, "Neuf", "nouveau");
		t.setOwnerID("after");
		t.setTemplateType(TemplateType.SYSTEM);
		t.setContent(new byte[] { 9, 8 });
		t.store();
		TemplateInstanceImplRdbms found = (TemplateInstanceImplRdbms) home.find(id);
		assertEquals("after", found.getOwnerID());
		assertEquals(TemplateType.SYSTEM, found.getTemplateType());
		assertEquals("New", found.getTitle(Locale.ENGLISH));
		assertEquals("Neuf", found.getTitle(Locale.FRENCH));
		assertFalse(found.supportsLocale(Locale.GERMAN));
		assertArrayEquals(new byte[] { 9, 8 }, found.getContent());
	}

	@Test
	public void deletesATemplateWithItsTitles() throws Exception {
		ObjectID id = store("gone", new byte[] { 7 }, "en", "Gone");
		assertTrue(home.exists(id));
		home.delete(id);
		assertFalse(home.exists(id));
		// The second delete targets a missing id and must not throw.
		home.delete(id); // a missing template is no error
		// Counts TEMPLATE_LOD rows directly so titles left behind by the delete would show up.
		try (java.sql.Connection c = TestDatabase.connect(); java.sql.ResultSet rs = c.createStatement()
				.executeQuery("SELECT COUNT(*) FROM MASHUPS.TEMPLATE_LOD WHERE RESOURCE_OID = '" + id.getIdentifier() + "'")) {
			rs.next();
			assertEquals(0, rs.getInt(1));
		}
	}

	@Test
	public void aFailedStoreLeavesNoPartialTemplate() throws Exception {
		TemplateInstance t = home.create();
		t.setContent(new byte[] { 1 });
		// Builds a locale whose variant is 80 characters long; store is expected to reject it with
		// DataBackendException. The next assertion also requires that the template row is not left
		// behind.
		t.addLocale(new Locale("en", "US", "v".repeat(80)), "x", "y");
		assertThrows(DataBackendException.class, t::store);
		assertFalse(home.exists(t.getObjectID()));
	}
}
