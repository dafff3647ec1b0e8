/*
 * Drives the space home together with the navigation and access-control homes that
 * ModelTestSupport sets up. Each space gets a root page stored through the navigation home. Spaces
 * and pages are then shared through access-control roles, limited by propagation and inheritance
 * blocks. The tests check who can find each space or page and which permissions a page reports.
 * The three homes are static and shared by both tests, which use separate user and page ids.
 */
package com.ibm.mm.server.persistence.rdbms.service.space;

import static com.ibm.mm.server.persistence.rdbms.service.navigation.ModelTestSupport.AC;
import static com.ibm.mm.server.persistence.rdbms.service.navigation.ModelTestSupport.NAVIGATION;
import static com.ibm.mm.server.persistence.rdbms.service.navigation.ModelTestSupport.SPACE;
import static com.ibm.mm.server.persistence.rdbms.service.navigation.ModelTestSupport.admin;
import static com.ibm.mm.server.persistence.rdbms.service.navigation.ModelTestSupport.group;
import static com.ibm.mm.server.persistence.rdbms.service.navigation.ModelTestSupport.count;
import static com.ibm.mm.server.persistence.rdbms.TestDatabase.home;
import static com.ibm.mm.server.persistence.rdbms.service.navigation.ModelTestSupport.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.ResourceType;
import com.ibm.mashups.ac.AcBlockType;
import com.ibm.mashups.ac.AcPermission;
import com.ibm.mashups.user.Group;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.persistence.ac.AcInstance;
import com.ibm.mm.framework.persistence.ac.RoleInstance;
import com.ibm.mm.framework.persistence.navigation.PageInstance;
import com.ibm.mm.framework.persistence.navigation.SpacePageInstance;
import com.ibm.mm.framework.persistence.space.SpaceInstance;
import com.ibm.mm.server.persistence.ObjectIDImpl;
import com.ibm.mm.server.persistence.TypedObjectIDImpl;
import com.ibm.mm.server.persistence.rdbms.service.ac.AcInstanceHomeImplRdbms;
import com.ibm.mm.server.persistence.rdbms.service.navigation.ModelTestSupport;
import com.ibm.mm.server.persistence.rdbms.service.navigation.NavigationHomeImplRdbms;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpaceInstanceHomeTest {

	/**
	 * Passed for a user who belongs to no groups.
	 */
	private static final List<Group> NO_GROUPS = Collections.emptyList();

	private static SpaceInstanceHomeImplRdbms spaces;
	private static NavigationHomeImplRdbms pages;
	private static AcInstanceHomeImplRdbms acs;

	@BeforeClass
	public static void setUp() throws Exception {
		ModelTestSupport.setUp();
		spaces = (SpaceInstanceHomeImplRdbms) home(SPACE);
		pages = (NavigationHomeImplRdbms) home(NAVIGATION);
		acs = (AcInstanceHomeImplRdbms) home(AC);
	}

	@Test
	public void createsFindsListsStoresAndDeletesASpaceWithItsPagesAndAccessControl() throws Exception {
		User owner = user("spaceOwner");
		// create assigns the space id; it is read here because the root page stored below must
		// carry it.
		SpaceInstanceImplRdbms space = (SpaceInstanceImplRdbms) spaces.create(owner, null);
		ObjectID id = space.getObjectID();
		space.setOwnerID("spaceOwner");
		space.addLocale(Locale.ENGLISH, "Space", "A space");
		space.addLocale(Locale.GERMAN, "Raum", "Ein Raum");
		// A metadata entry with an empty value; the reread below checks that it is kept.
		space.setMetaData("kept", "");
		space.setMetaData("dropped", "x");
		// The root page is stored before the space so the space can point at its id.
		space.setRootNavigationID(storeSpacePage(owner, "spaceRootPage", null, id).getObjectID());
		space.store();

		SpaceInstanceImplRdbms found = (SpaceInstanceImplRdbms) spaces.find(owner, null, id);
		assertEquals("Raum", found.getTitle(Locale.GERMAN));
		assertEquals("", found.getMetaData().get("kept"));
		assertEquals("spaceRootPage", found.getRootNavigationID().getIdentifier());
		assertTrue(ids(spaces.getAllSpaceInstancesByOwner(owner, NO_GROUPS)).contains(id.getIdentifier()));
		// For a plain owner getAllSystemSpaces gives null, while an admin gets an iterator. With 1
		// as the last argument the admin gets exactly one space, so that argument bounds the
		// number returned.
		assertNull(spaces.getAllSystemSpaces(owner, null, 0, 10));
		assertTrue(ids(spaces.getAllSystemSpaces(admin("spaceAdmin"), null, 0, 1000)).contains(id.getIdentifier()));
		assertEquals(1, ids(spaces.getAllSystemSpaces(admin("spaceAdmin"), null, 0, 1)).size());

		found.setTitle(Locale.ENGLISH, "Renamed");
		found.removeMetaData("dropped");
		found.setTemplateID(new ObjectIDImpl("template1", null));
		// The second store updates the existing space: the English title changes, the German one
		// stays, "dropped" goes and a template id is added.
		found.store();
		SpaceInstanceImplRdbms reread = (SpaceInstanceImplRdbms) spaces.find(owner, null, id);
		assertEquals("Renamed", reread.getTitle(Locale.ENGLISH));
		assertEquals("Ein Raum", reread.getDescription(Locale.GERMAN));
		assertEquals(Collections.singleton("kept"), reread.getMetaData().keySet());
		assertEquals("template1", reread.getTemplateId().getIdentifier());

		// Deleting the space also removes its root page and every access-control resource row for
		// its id, which the three checks below confirm.
		reread.delete();
		assertNull(spaces.find(owner, null, id));
		assertNull(pages.find(owner, null, new ObjectIDImpl("spaceRootPage", null)));
		assertEquals(0, count("SELECT COUNT(*) FROM MASHUPS.AC_RESOURCE WHERE RESOURCE_OID = '" + id.getIdentifier() + "'"));
	}

	@Test
	public void spacePagesTakeTheirAccessFromTheSpaceAndTheBlocks() throws Exception {
		User owner = user("blockOwner");
		User member = user("blockMember");
		List<Group> teams = Arrays.asList(group("team"));
		SpaceInstance space = spaces.create(owner, null);
		space.setOwnerID("blockOwner");
		PageInstance root = storeSpacePage(owner, "blockRoot", null, space.getObjectID());
		PageInstance child = storeSpacePage(owner, "blockChild", root.getObjectID(), space.getObjectID());
		space.setRootNavigationID(root.getObjectID());
		space.store();
		// Before any sharing, neither the member nor its group can find the space or the child
		// page.
		assertNull(spaces.find(member, teams, space.getObjectID()));
		assertNull(pages.find(member, teams, child.getObjectID()));

		// the space is shared with a group of the member
		share(space.getObjectID(), ResourceType.SPACE, "team", true, AcPermission.USER);
		assertNotNull(spaces.find(member, teams, space.getObjectID()));
		// The member owns nothing, yet the space is listed through the group role.
		assertEquals(Arrays.asList(space.getObjectID().getIdentifier()), ids(spaces.getAllSpaceInstancesByOwner(member, teams)));
		// The child page reports USER, which it inherits from the space role, though nothing was
		// granted on the page itself.
		assertEquals(EnumSet.of(AcPermission.USER), access(member, teams, child));

		// EDITOR on the root page reaches its child, unless the root blocks its propagation
		AcInstance rootAc = share(root.getObjectID(), ResourceType.PAGE, "blockMember", false, AcPermission.EDITOR);
		assertEquals(EnumSet.of(AcPermission.USER, AcPermission.EDITOR), access(member, teams, child));
		// A PROPAGATION block for EDITOR on the root stops EDITOR from reaching the child, while
		// USER from the space still passes, so access drops back to USER alone.
		rootAc.createRoleBlock(AcBlockType.PROPAGATION, AcPermission.EDITOR);
		rootAc.store();
		assertEquals(EnumSet.of(AcPermission.USER), access(member, teams, child));

		// the child blocks the inherited USER: nothing is left, so the member no longer finds it
		AcInstance childAc = acs.find(owner, null, new TypedObjectIDImpl("blockChild", null, ResourceType.PAGE));
		// An INHERITANCE block for USER on the child removes its last permission. The member then
		// gets null from find, while the owner still sees a non-empty set.
		childAc.createRoleBlock(AcBlockType.INHERITANCE, AcPermission.USER);
		childAc.store();
		assertNull(pages.find(member, teams, child.getObjectID()));
		assertFalse(pages.find(owner, null, child.getObjectID()).getAllowedAccess().isEmpty());
	}

	/**
	 * Creates a page through the navigation home with the given fixed id, ties it to the space and
	 * gives it an English title equal to its id. Without a parent it goes under the owner's
	 * navigation root.
	 */
	private static PageInstance storeSpacePage(User owner, String id, ObjectID parent, ObjectID spaceId) throws Exception {
		PageInstance page = pages.create(owner, null, 3);
		page.setObjectID(new ObjectIDImpl(id, null));
		((SpacePageInstance) page).setSpaceID(spaceId);
		page.setUser(owner.getObjectID());
		page.addLocale(Locale.ENGLISH, id, "");
		page.setParentObjectID(parent != null ? parent : pages.getRootByOwner(owner, null).getObjectID());
		page.store();
		return page;
	}

	/**
	 * Loads the resource's access control as blockOwner and adds a role named from the member id
	 * and the permission, e.g. "teamUSER" for the group team with USER. The role has that one
	 * member. The stored instance is returned so callers can add blocks to it.
	 */
	private static AcInstance share(ObjectID id, ResourceType type, String memberId, boolean isGroup, AcPermission permission)
			throws Exception {
		AcInstance ac = acs.find(user("blockOwner"), null, new TypedObjectIDImpl(id.getIdentifier(), null, type));
		RoleInstance role = ac.createRole(memberId + permission);
		role.addMember(memberId, isGroup);
		role.addPermission(permission);
		ac.store();
		return ac;
	}

	private static EnumSet<AcPermission> access(User user, List<Group> groups, PageInstance page) throws Exception {
		// copyOf makes the result compare equal to EnumSet.of(...). It throws when the page has no
		// allowed access, and a null from find gives NullPointerException.
		return EnumSet.copyOf(pages.find(user, groups, page.getObjectID()).getAllowedAccess());
	}

	/**
	 * Drains the iterator into a list of identifiers, keeping the order.
	 */
	private static List<String> ids(Iterator<SpaceInstance> it) {
		List<String> ids = new ArrayList<String>();
		while (it.hasNext())
			ids.add(it.next().getObjectID().getIdentifier());
		return ids;
	}
}
