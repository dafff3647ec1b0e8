/*
 * Drives the relational layout home through a page's layout tree: a root container made on demand,
 * containers and controls stored under it with ordinals and metadata, changes to a node, deletes,
 * and the page's view markup. Nodes are keyed by page and oid together, so one oid under two pages
 * stays apart. All tests share one database, and each uses its own page id. The helpers create
 * nodes through createControl or createContainer and list a container's child oids in the order
 * findChildren returns them.
 */
package com.ibm.mm.server.persistence.rdbms.service.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.persistence.layout.LayoutNodeInstance;
import com.ibm.mm.framework.persistence.navigation.PageInstance;
import com.ibm.mm.server.persistence.ObjectIDImpl;
import com.ibm.mm.server.persistence.rdbms.RdbmsConsts;
import com.ibm.mm.server.persistence.rdbms.TestDatabase;
import com.ibm.mm.server.persistence.rdbms.service.navigation.NavigationHomeImplRdbms;

import java.io.InputStream;
import java.io.Writer;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.junit.BeforeClass;
import org.junit.Test;

public class LayoutHomeRdbmsImplTest {

	private static LayoutHomeRdbmsImpl home;

	@BeforeClass
	public static void database() throws Exception {
		TestDatabase.create();
		home = (LayoutHomeRdbmsImpl) TestDatabase.home("layout");
	}

	private static ObjectID id(String s) {
		return new ObjectIDImpl(s, null);
	}

	/** A stored node under parent, made through the home as the host does. */
	private static LayoutNodeInstanceRdbmsImpl node(ObjectID page, String oid, ObjectID parent, int ordinal,
			boolean control) throws Exception {
		// The page passed here decides which page the node belongs to; oid, parent and ordinal
		// must be set before store().
		LayoutNodeInstanceRdbmsImpl n = (LayoutNodeInstanceRdbmsImpl) (control ? home.createControl(page)
				: home.createContainer(page));
		n.setObjectID(id(oid));
		n.setParentObjectID(parent);
		n.setOrdinal(ordinal);
		n.store();
		return n;
	}

	/**
	 * Looks the container up again, so the children come from stored state, not from a held
	 * instance.
	 */
	private static List<String> children(ObjectID page, ObjectID container) throws Exception {
		List<String> ids = new ArrayList<String>();
		for (LayoutNodeInstance n : home.findChildren(page,
				(LayoutContainerInstanceRdbmsImpl) home.find(page, container)))
			ids.add(n.getObjectID().getIdentifier());
		return ids;
	}

	@Test
	public void buildsAndReadsTheTreeOfAPage() throws Exception {
		ObjectID page = id("treePage");
		// getRoot creates the page's root container the first time it is asked; its oid is the
		// fixed LAYOUT_ROOT_OID.
		LayoutContainerInstanceRdbmsImpl root = (LayoutContainerInstanceRdbmsImpl) home.getRoot(page);
		assertEquals(RdbmsConsts.LAYOUT_ROOT_OID, root.getObjectID().getIdentifier());
		LayoutNodeInstanceRdbmsImpl col = node(page, "col", root.getObjectID(), 0, false);
		// Stored before the ordinal-1 node, so the child listing [w1, w2] shows ordering by
		// ordinal, not by insertion.
		LayoutControlInstanceRdbmsImpl w2 = (LayoutControlInstanceRdbmsImpl) node(page, "w2", col.getObjectID(), 2, true);
		node(page, "w1", col.getObjectID(), 1, true);
		// another page's root and a node under the same oid stay apart
		LayoutNodeInstanceRdbmsImpl other = node(id("otherPage"), "col", home.getRoot(id("otherPage")).getObjectID(), 0, true);
		// Metadata on the other page's node of the same oid must not reach this page's node, which
		// the empty-metadata check confirms.
		other.setMetaData("on", "otherPage");
		other.store();

		LayoutControlInstanceRdbmsImpl found = (LayoutControlInstanceRdbmsImpl) home.find(page, w2.getObjectID());
		assertEquals(2, found.getOrdinal());
		assertEquals(col.getObjectID(), found.getParentObjectID());
		assertEquals("[w1, w2]", children(page, col.getObjectID()).toString());
		assertEquals("[col]", children(page, root.getObjectID()).toString());
		LayoutNodeInstanceRdbmsImpl child = (LayoutNodeInstanceRdbmsImpl) home.findChildren(page, root).get(0);
		assertTrue(child instanceof LayoutContainerInstanceRdbmsImpl && child.getMetaData().isEmpty());
		assertEquals(page, child.getPageObjectID());
		assertEquals(col.getObjectID(), home.findParent(page, found).getObjectID());
		assertTrue(home.find(page, col.getObjectID()) instanceof LayoutContainerInstanceRdbmsImpl);
		// the root is made once per page
		assertEquals("UnlayeredContainer-V", ((LayoutContainerInstanceRdbmsImpl) home.getRoot(page)).getTemplateName());
		// An unknown oid gives null rather than an exception.
		assertNull(home.find(page, id("none")));
	}

	@Test
	public void storesChangesOfANode() throws Exception {
		ObjectID page = id("changePage");
		ObjectID root = home.getRoot(page).getObjectID();
		ObjectID box = node(page, "box", root, 0, false).getObjectID();
		LayoutControlInstanceRdbmsImpl w = (LayoutControlInstanceRdbmsImpl) node(page, "w", root, 1, true);
		w.setMetaData("a", "1");
		// An empty string is kept as a metadata value, as the later {a=2, empty=} shows.
		w.setMetaData("empty", "");
		w.store(); // a second store of a new instance updates it
		w = (LayoutControlInstanceRdbmsImpl) home.find(page, w.getObjectID());
		w.setSkin(id("skin1"));
		// Skin, parent, ordinal and metadata changes are all persisted by the single store() that
		// follows.
		w.setParentObjectID(box);
		w.setOrdinal(4);
		w.setMetaData("a", "2");
		w.store();

		w = (LayoutControlInstanceRdbmsImpl) home.find(page, w.getObjectID());
		assertEquals("skin1", w.getSkin().getIdentifier());
		assertEquals(box, w.getParentObjectID());
		assertEquals(4, w.getOrdinal());
		// Copied into a TreeMap so the expected string does not depend on the map's iteration
		// order.
		assertEquals("{a=2, empty=}", new TreeMap<String, String>(w.getMetaData()).toString());
		// children come with their metadata
		List<LayoutNodeInstance> inBox = home.findChildren(page, (LayoutContainerInstanceRdbmsImpl) home.find(page, box));
		assertEquals(1, inBox.size());
		assertEquals("2", ((LayoutNodeInstanceRdbmsImpl) inBox.get(0)).getMetaData().get("a"));
		// a template name changed alone is stored
		LayoutContainerInstanceRdbmsImpl c = (LayoutContainerInstanceRdbmsImpl) home.find(page, box);
		c.setTemplateName("Col-B2");
		c.store();
		assertEquals("Col-B2", ((LayoutContainerInstanceRdbmsImpl) home.find(page, box)).getTemplateName());
	}

	@Test
	public void deletingAContainerMovesItsChildrenUp() throws Exception {
		ObjectID page = id("deletePage");
		ObjectID root = home.getRoot(page).getObjectID();
		LayoutNodeInstanceRdbmsImpl col = node(page, "col", root, 0, false);
		col.setMetaData("m", "v");
		col.store();
		node(page, "child", col.getObjectID(), 0, true);
		LayoutNodeInstanceRdbmsImpl gone = node(page, "gone", root, 1, true);

		gone.delete();
		// The container goes, but its child stays; afterwards the child is reported directly under
		// the root.
		home.find(page, col.getObjectID()).delete();
		assertNull(home.find(page, col.getObjectID()));
		// the tree is clipped where the node rows are missing
		assertEquals("[child]", children(page, root).toString());
		assertEquals(root, home.find(page, id("child")).getParentObjectID());
		// A second read gives the same result, so the first read left the stored tree consistent.
		assertEquals("[child]", children(page, root).toString());
		// a node made again under a deleted oid starts without the old metadata
		node(page, "col", root, 5, false);
		assertTrue(((LayoutNodeInstanceRdbmsImpl) home.find(page, id("col"))).getMetaData().isEmpty());
	}

	@Test
	public void writesFindsRewritesAndDeletesTheViewMarkupOfAPage() throws Exception {
		// View markup belongs to a stored navigation page, so one is created; deleting it at the
		// end checks that markup and layout rows go with it.
		NavigationHomeImplRdbms pages = (NavigationHomeImplRdbms) TestDatabase.home("navigation");
		User user = new TestLayoutService().new TestUser(id("markupUser"));
		PageInstance pageInstance = pages.create(null, null, 1);
		pageInstance.setObjectID(id("markupPage"));
		pageInstance.setUser(user.getObjectID());
		pageInstance.setParentObjectID(id("markupParent"));
		pageInstance.store();
		ObjectID page = pageInstance.getObjectID();

		assertNull(home.findLayoutViewMarkupInstance(page));
		LayoutViewMarkupInstanceRdbmsImpl markup = (LayoutViewMarkupInstanceRdbmsImpl) home.createViewMarkup(page);
		try (Writer w = markup.getWriter()) {
			w.write("<div>\u00e9</div>");
		}
		LayoutViewMarkupInstanceRdbmsImpl found = (LayoutViewMarkupInstanceRdbmsImpl) home.findLayoutViewMarkupInstance(page);
		assertEquals("<div>\u00e9</div>", read(found.getInputStream()));
		assertEquals(page, found.getPageObjectID());
		long written = found.getLastModified().getTime();

		// The pause keeps the rewrite's modification time strictly later than the first write's,
		// which the date lookup assertion needs.
		Thread.sleep(5);
		found.getOutputStream().write("<p/>".getBytes("UTF-8"));
		found.getOutputStream().close();
		LayoutViewMarkupInstanceRdbmsImpl byDate = (LayoutViewMarkupInstanceRdbmsImpl) home
				.findLayoutViewMarkupInstanceForModDate(page);
		assertTrue(byDate.getLastModified().getTime() > written);
		// the lookup by date reads no content; the instance loads it when it is read
		assertEquals("<p/>", read(byDate.getInputStream()));

		// the page takes its markup and layout nodes with it
		LayoutNodeInstanceRdbmsImpl n = node(page, "n", home.getRoot(page).getObjectID(), 0, true);
		n.setMetaData("k", "v");
		n.store();
		pages.find(user, null, page).delete();
		assertNull(home.findLayoutViewMarkupInstance(page));
		assertNull(home.find(page, id(RdbmsConsts.LAYOUT_ROOT_OID)));
		// Counts the metadata rows directly to confirm that none remain for the deleted page.
		try (Connection c = TestDatabase.connect(); ResultSet rs = c.createStatement()
				.executeQuery("SELECT COUNT(*) FROM MASHUPS.LAYOUT_NODE_MD WHERE PAGE_OID = 'markupPage'")) {
			rs.next();
			assertEquals(0, rs.getInt(1));
		}
	}

	/**
	 * Reads the whole stream as UTF-8 without closing it.
	 */
	private static String read(InputStream in) throws Exception {
		return new String(in.readAllBytes(), "UTF-8");
	}
}
