/*
 * Checks that the layout provider's resource home writes a page's fragment through a Writer and
 * finds it again by page id and user as UTF-8 bytes. A navigation page is stored first because the
 * fragment takes the page's object id.
 */
package com.ibm.mm.server.persistence.rdbms.service.layout;

import static org.junit.Assert.assertEquals;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.persistence.navigation.PageInstance;
import com.ibm.mm.server.persistence.ObjectIDImpl;
import com.ibm.mm.server.persistence.rdbms.TestDatabase;
import com.ibm.mm.server.persistence.rdbms.service.navigation.NavigationHomeImplRdbms;

import java.io.Writer;

import org.junit.Test;

/** The layout model's own fragment home, which plugin.xml does not register (the fragment model's is). */
public class LayoutResourceHomeImplRdbmsTest {

	@Test
	public void writesAndLoadsTheFragmentOfAPage() throws Exception {
		// Creates its own database here, since this class has no class-level setup.
		TestDatabase.create();
		User user = new TestLayoutService().new TestUser(new ObjectIDImpl("layoutFragmentUser", null));
		PageInstance page = ((NavigationHomeImplRdbms) TestDatabase.home("navigation")).create(null, null, 1);
		page.setObjectID(new ObjectIDImpl("layoutFragmentPage", null));
		page.setUser(user.getObjectID());
		page.setParentObjectID(new ObjectIDImpl("layoutFragmentParent", null));
		page.store();
		ObjectID pageId = page.getObjectID();

		LayoutResourceHomeImplRdbms home = (LayoutResourceHomeImplRdbms) new LayoutPersistenceProviderImplRdbms().getResourceHome();
		FragmentInstanceImplRdbms fragment = (FragmentInstanceImplRdbms) home.create();
		fragment.setObjectID(pageId);
		try (Writer w = fragment.getWriter()) {
			w.write("<frag/>");
		}
		// No store() is called; closing the writer is enough for find to see the content.
		fragment = (FragmentInstanceImplRdbms) home.find(pageId, user);
		assertEquals("<frag/>", new String(fragment.getInputStream().readAllBytes(), "UTF-8"));
	}
}
