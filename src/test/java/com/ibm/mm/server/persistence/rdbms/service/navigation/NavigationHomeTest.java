/*
 * Exercises the relational navigation home: pages stored in a user's tree under that user's root,
 * with titles, descriptions, ordinals, themes and metadata; a content and theme listing of every
 * page; and sharing a page with another user through access control. Setup selects this bundle's
 * navigation, space and access-control providers and sets a default theme id. Some steps write
 * through NavigationBoIbatis inside an ExecutionContext, or count rows with SQL, to check storage
 * directly.
 */
package com.ibm.mm.server.persistence.rdbms.service.navigation;

import static com.ibm.mm.server.persistence.rdbms.service.navigation.ModelTestSupport.AC;
import static com.ibm.mm.server.persistence.rdbms.service.navigation.ModelTestSupport.NAVIGATION;
import static com.ibm.mm.server.persistence.rdbms.service.navigation.ModelTestSupport.count;
import static com.ibm.mm.server.persistence.rdbms.TestDatabase.home;
import static com.ibm.mm.server.persistence.rdbms.service.navigation.ModelTestSupport.storePage;
import static com.ibm.mm.server.persistence.rdbms.service.navigation.ModelTestSupport.user;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.mashups.ResourceType;
import com.ibm.mashups.ac.AcPermission;
import com.ibm.mashups.user.Group;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.persistence.ac.AcInstance;
import com.ibm.mm.framework.persistence.ac.RoleInstance;
import com.ibm.mm.framework.persistence.navigation.PageContentAndThemeInstance;
import com.ibm.mm.framework.persistence.navigation.PageInstance;
import com.ibm.mm.server.persistence.ObjectIDImpl;
import com.ibm.mm.server.persistence.TypedObjectIDImpl;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.RdbmsConsts;
import com.ibm.mm.server.persistence.rdbms.model.FragmentDB;
import com.ibm.mm.server.persistence.rdbms.service.ac.AcInstanceHomeImplRdbms;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.NavigationBoIbatis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

public class NavigationHomeTest {

	private static NavigationHomeImplRdbms home;

	@BeforeClass
	public static void setUp() throws Exception {
		ModelTestSupport.setUp();
		System.setProperty("com.ibm.mashups.theme.defaultThemeId", "defaultTheme");
		home = (NavigationHomeImplRdbms) home(NAVIGATION);
	}

	@Test
	public void createsFindsStoresAndDeletesPagesInAUsersTree() throws Exception {
		User owner = user("navOwner");
		PageInstance root = home.getRootByOwner(owner, null);
		// storePage sets the English title to the id, which is why the title check expects
		// navPage.
		PageInstance page = storePage(home, owner, "navPage", root.getObjectID(), 1);
		storePage(home, owner, "navChild", page.getObjectID(), 1);

		NavigationNodeImplRdbms found = (NavigationNodeImplRdbms) home.find(owner, null, page.getObjectID());
		assertEquals("navPage", found.getTitle(Locale.ENGLISH));
		assertEquals(1, found.getNumChildren());
		assertEquals("navPage", home.findParent(owner, null, new ObjectIDImpl("navChild", null)).getObjectID().getIdentifier());
		assertEquals(Arrays.asList("navChild"), ids(home.findContentChildren(owner, null, found)));
		// The user's root lists USER_NAVTREE_OPTOUT_OID beside the stored page; comparing sets
		// keeps the check independent of order.
		assertEquals(new HashSet<String>(Arrays.asList("navPage", RdbmsConsts.USER_NAVTREE_OPTOUT_OID)),
				new HashSet<String>(ids(home.findContentChildren(owner, null, root))));

		found.setTitle(Locale.GERMAN, "Seite");
		found.setDescription(Locale.ENGLISH, "changed");
		found.setOrdinal(4);
		found.setThemeObjectID(new ObjectIDImpl("7", "theme7"));
		found.store();
		// page metadata is written through the page's fragment
		ExecutionContext ctx = new ExecutionContext();
		// open, begin, commit and close run in that order; close sits in finally so the context is
		// closed even if an update throws.
		ctx.open();
		try {
			ctx.begin();
			NavigationBoIbatis bo = new NavigationBoIbatis(ctx);
			FragmentDB fragment = bo.findPageFragment("navPage");
			fragment.addMetaData("color", "blue");
			bo.updateMetadata(fragment);
			ctx.commit();
		} finally {
			ctx.close();
		}

		NavigationNodeImplRdbms reread = (NavigationNodeImplRdbms) home.find(owner, null, page.getObjectID());
		assertEquals("Seite", reread.getTitle(Locale.GERMAN));
		assertEquals("changed", reread.getDescription(Locale.ENGLISH));
		assertEquals(4, reread.getOrdinal());
		assertEquals("theme7", reread.getThemeObjectID().getUniqueName());
		assertEquals("blue", reread.getMetaData().get("color"));

		// the subtree goes with the page
		reread.delete();
		assertNull(home.find(owner, null, page.getObjectID()));
		assertFalse(home.existsInDB("navChild"));
		// The localized text rows of the deleted page must be gone as well.
		assertEquals(0, count("SELECT COUNT(*) FROM MASHUPS.NAVNODE_LOD WHERE RESOURCE_OID = 'navPage'"));
	}

	@Test
	public void readsEveryPageWithItsContentAndTheme() throws Exception {
		User owner = user("contentOwner");
		storePage(home, owner, "contentPage", home.getRootByOwner(owner, null).getObjectID(), 1);
		ExecutionContext ctx = new ExecutionContext();
		ctx.open();
		try {
			ctx.begin();
			FragmentDB fragment = new FragmentDB();
			fragment.setOid("contentPage");
			fragment.setContent("<div/>".getBytes("UTF-8"));
			// Writes page content straight through the business object, so the listing below has
			// content to return.
			new NavigationBoIbatis(ctx).updatePageContent(fragment);
			ctx.commit();
		} finally {
			ctx.close();
		}

		List<String> pages = home.readAllPages();
		assertTrue(pages.contains("contentPage"));
		// the user roots have one row per user, but every page is listed once
		assertEquals(new HashSet<String>(pages).size(), pages.size());
		NavigationContentAndThemeNodeImplRdbms entry = null;
		// Picks this test's page out of the full listing by page id.
		for (PageContentAndThemeInstance i : new NavigationContentAndThemeHomeImplRdbms().readAllContentAndThemes(0, 1000))
			if ("contentPage".equals(((NavigationContentAndThemeNodeImplRdbms) i).getPageID()))
				entry = (NavigationContentAndThemeNodeImplRdbms) i;
		assertArrayEquals("<div/>".getBytes("UTF-8"), entry.getContent());
		// The page was stored without a theme, so the default theme id set in setUp is expected.
		assertEquals("defaultTheme", entry.getThemeName());
	}

	@Test
	public void sharedPagesFollowTheAccessControlAndDanglingTreeEntriesAreClipped() throws Exception {
		User owner = user("shareOwner");
		User reader = user("shareReader");
		PageInstance page = storePage(home, owner, "sharedPage", home.getRootByOwner(owner, null).getObjectID(), 1);
		// Before any access control is set, another user cannot see the page.
		assertNull(home.find(reader, null, page.getObjectID()));

		AcInstance ac = ((AcInstanceHomeImplRdbms) home(AC)).find(owner, null,
				new TypedObjectIDImpl("sharedPage", null, ResourceType.PAGE));
		// A role granting USER permission to the reader is added to the page's access control and
		// stored through the AC home.
		RoleInstance role = ac.createRole("readers");
		role.addMember("shareReader", false);
		role.addPermission(AcPermission.USER);
		ac.store();

		// The reader now has exactly USER access, while a user outside the role still sees
		// nothing.
		assertEquals(EnumSet.of(AcPermission.USER), EnumSet.copyOf(home.find(reader, null, page.getObjectID()).getAllowedAccess()));
		assertNull(home.find(user("stranger"), null, page.getObjectID()));
		PageInstance readerRoot = home.getRootByOwner(reader, null);
		List<Group> noGroups = Collections.emptyList();
		// No groups are passed, so only the reader's direct membership can make the page show up
		// under the shared root.
		PageInstance sharedRoot = home.getSharedRootByOwner(reader, noGroups);
		assertEquals(Arrays.asList("sharedPage"), ids(home.findContentChildren(reader, noGroups, sharedRoot)));

		// the reader takes the page into his tree; deleting it there removes only his entry
		takeIntoTree(reader, page, readerRoot);
		assertTrue(ids(home.findContentChildren(reader, null, readerRoot)).contains("sharedPage"));
		// Once the page is in the reader's tree, it no longer appears under the shared root.
		assertEquals(Collections.emptyList(), ids(home.findContentChildren(reader, noGroups, sharedRoot)));
		home.find(reader, null, page.getObjectID()).delete();
		assertEquals(Arrays.asList("sharedPage"), ids(home.findContentChildren(reader, noGroups, sharedRoot)));
		assertTrue(home.existsInDB("sharedPage"));
		takeIntoTree(reader, page, readerRoot);

		// once the owner deletes the page, the reader's entry is clipped from his tree
		home.find(owner, null, page.getObjectID()).delete();
		assertFalse(ids(home.findContentChildren(reader, null, readerRoot)).contains("sharedPage"));
		// No NAV_TREE row refers to the page afterwards, so the reader's entry went with it.
		assertEquals(0, count("SELECT COUNT(*) FROM MASHUPS.NAV_TREE WHERE PAGE_OID = 'sharedPage'"));
	}

	/**
	 * Stores the page as the reader sees it, with the reader as user and his root as parent; the
	 * owner can still find and delete the page afterwards.
	 */
	private static void takeIntoTree(User reader, PageInstance page, PageInstance readerRoot) throws Exception {
		PageInstance shared = home.find(reader, null, page.getObjectID());
		shared.setUser(reader.getObjectID());
		shared.setParentObjectID(readerRoot.getObjectID());
		shared.store();
	}

	/**
	 * Keeps the order of the given list.
	 */
	private static List<String> ids(List<PageInstance> pages) {
		List<String> ids = new ArrayList<String>();
		for (PageInstance page : pages)
			ids.add(page.getObjectID().getIdentifier());
		return ids;
	}
}
