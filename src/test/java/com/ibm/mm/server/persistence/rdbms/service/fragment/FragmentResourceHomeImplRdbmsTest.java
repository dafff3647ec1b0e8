/*
 * Stores the fragment of a page through the fragment resource home and reads it back, first as
 * text written through a Writer, then as bytes with metadata through an OutputStream. A stored
 * navigation page is needed because the fragment takes the page's object id, and deleting that
 * page is expected to drop the fragment too.
 */
package com.ibm.mm.server.persistence.rdbms.service.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.persistence.navigation.PageInstance;
import com.ibm.mm.server.persistence.ObjectIDImpl;
import com.ibm.mm.server.persistence.rdbms.TestDatabase;
import com.ibm.mm.server.persistence.rdbms.service.navigation.NavigationHomeImplRdbms;

import java.io.BufferedReader;
import java.io.OutputStream;
import java.io.Writer;

import org.junit.BeforeClass;
import org.junit.Test;

public class FragmentResourceHomeImplRdbmsTest {

	private static FragmentResourceHomeImplRdbms fragments;
	private static NavigationHomeImplRdbms pages;
	/**
	 * A test user carrying only an id; it owns the page and is passed to every fragment lookup.
	 */
	private static final User USER = new TestLayoutService().new TestUser(new ObjectIDImpl("fragmentUser", null));

	@BeforeClass
	public static void database() throws Exception {
		TestDatabase.create();
		TestDatabase.select("navigation");
		fragments = (FragmentResourceHomeImplRdbms) TestDatabase.home("fragment");
		pages = (NavigationHomeImplRdbms) TestDatabase.home("navigation");
	}

	private static ObjectID page(String oid) throws Exception {
		PageInstance page = pages.create(null, null, 1);
		page.setObjectID(new ObjectIDImpl(oid, null));
		page.setUser(USER.getObjectID());
		page.setParentObjectID(new ObjectIDImpl("fragmentParent", null));
		page.store();
		return page.getObjectID();
	}

	/**
	 * Reads only the first line, which is enough for the single-line fragments here; the cast
	 * relies on getReader returning a BufferedReader.
	 */
	private static String read(FragmentInstanceImplRdbms fragment) throws Exception {
		try (BufferedReader r = (BufferedReader) fragment.getReader()) {
			return r.readLine();
		}
	}

	@Test(timeout = 60000)
	public void writesLoadsAndDeletesTheFragmentOfAPage() throws Exception {
		ObjectID page = page("fragmentPage");
		FragmentInstanceImplRdbms created = (FragmentInstanceImplRdbms) fragments.create();
		created.setObjectID(page);
		// No store() is called; the content has to be persisted by the time the writer is closed.
		try (Writer w = created.getWriter()) {
			// The é checks that non-ASCII text survives the round trip.
			w.write("<frag>\u00e9</frag>");
		}
		FragmentInstanceImplRdbms loaded = (FragmentInstanceImplRdbms) fragments.loadFragmentInstance(page, USER);
		assertEquals("<frag>\u00e9</frag>", read(loaded));

		try (OutputStream out = loaded.getOutputStream()) {
			out.write("<b/>".getBytes("UTF-8"));
		}
		loaded.setMetaData("k", "v");
		loaded.store();
		loaded = (FragmentInstanceImplRdbms) fragments.find(page, USER);
		assertEquals("<b/>", read(loaded));
		assertEquals("{k=v}", loaded.getMetaData().toString());
		// Called after the checks; the test only requires it not to throw.
		loaded.removeMetaData(null);

		pages.find(USER, null, page).delete();
		// Deleting the page removes its fragment, so loading it again gives null.
		assertNull(fragments.loadFragmentInstance(page, USER));
	}
}
